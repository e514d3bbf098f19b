package com.dalvirel.tuemart;

public class HomeItemDataClient {

    private String id;
    private String title;
    private String name;
    private String desc;
    private String price;
    private String profileurl;
    private String url;
    private String discountprice;
    private String datetime;
    private String cartQty;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setCartQty(String cartQty) {
        this.cartQty = cartQty;
    }
}
