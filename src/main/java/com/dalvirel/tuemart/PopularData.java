/*
 * Holds one entry of the popular list as eight Strings: two ids, image and profile values, a name,
 * a view count, an area and a city, each null until set.
 */
package com.dalvirel.tuemart;

public class PopularData {

    private String id;
    private String imgurl;
    private String name;
    private String profile;
    /**
     * views is text; compared as Strings, "9" sorts after "10", so parse it before ranking.
     */
    private String views;
    /**
     * uid is a separate field from id, and nothing here links the two.
     */
    private String uid;
    private String area;
    private String city;

    public void setId(String id) {
        this.id = id;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
