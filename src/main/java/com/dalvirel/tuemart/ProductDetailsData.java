/*
 * Holds one product's details: id, description, price and discount price, a profile URL and four
 * image URLs. All are Strings that stay null until set.
 */
package com.dalvirel.tuemart;

public class ProductDetailsData {

    private String id;
    private String desc;
    /**
     * Price and discount price are text and need parsing before any arithmetic.
     */
    private String price;
    /**
     * These are four fixed image slots instead of a list; a slot never set stays null, so readers
     * must expect gaps.
     */
    private String url1;
    private String url2;
    private String url3;
    private String url4;
    private String profileurl;
    private String discountprice;

    public void setId(String id) {
        this.id = id;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUrl1() {
        return url1;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    public String getUrl3() {
        return url3;
    }

    public void setUrl3(String url3) {
        this.url3 = url3;
    }

    public String getUrl4() {
        return url4;
    }

    public void setUrl4(String url4) {
        this.url4 = url4;
    }

    public void setProfileurl(String profileurl) {
        this.profileurl = profileurl;
    }

    public void setDiscountprice(String discountprice) {
        this.discountprice = discountprice;
    }
}
