/*
 * Holds one product row: id, title and name, price and discount price, image URLs, cart quantity,
 * a timestamp and location fields, all Strings that stay null until set. HomeItemDataClient
 * extends this class without adding anything, so any change here reaches both classes.
 */
package com.dalvirel.tuemart;

public class HomeItemData {

    private String id;
    private String title;
    private String name;
    private String desc;
    /**
     * price is public as well as reachable through getPrice/setPrice, so code can write it
     * directly and skip the setter.
     */
    public String price;
    private String profileurl;
    private String url;
    /**
     * Both prices are text, so parse them before comparing or subtracting.
     */
    private String discountprice;
    /**
     * datetime is also public and can be written without calling setDatetime.
     */
    public String datetime;
    /**
     * The cart quantity is a String, not a number.
     */
    private String cartQty;
    private String area;
    /**
     * area, city and pincode are independent fields, and nothing here checks that they agree.
     */
    private String city;
    private String pincode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProfileurl() {
        return profileurl;
    }

    public void setProfileurl(String profileurl) {
        this.profileurl = profileurl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDiscountprice() {
        return discountprice;
    }

    public void setDiscountprice(String discountprice) {
        this.discountprice = discountprice;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getCartQty() {
        return cartQty;
    }

    public void setCartQty(String cartQty) {
        this.cartQty = cartQty;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }
}
