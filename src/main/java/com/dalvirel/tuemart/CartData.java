/*
 * Holds one cart line as nine String fields with getter and setter pairs and no validation or
 * defaults, so every field is null until its setter runs.
 */
package com.dalvirel.tuemart;

public class CartData {

    private String id;
    private String title;
    /**
     * Prices, quantity, delivery charge and amount payable are all text, so any sum or comparison
     * needs the caller to parse them first.
     */
    private String oldprice;
    private String newprice;
    private String quantity;
    private String deliveryCharges;
    /**
     * productimg is held as a plain String and is not checked here.
     */
    private String productimg;
    private String amtpayable;
    /**
     * The cod value is a String, and this class places no limit on what it holds.
     */
    private String cod;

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

    public String getOldprice() {
        return oldprice;
    }

    public void setOldprice(String oldprice) {
        this.oldprice = oldprice;
    }

    public String getNewprice() {
        return newprice;
    }

    public void setNewprice(String newprice) {
        this.newprice = newprice;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getDeliveryCharges() {
        return deliveryCharges;
    }

    public void setDeliveryCharges(String deliveryCharges) {
        this.deliveryCharges = deliveryCharges;
    }

    public String getProductimg() {
        return productimg;
    }

    public void setProductimg(String productimg) {
        this.productimg = productimg;
    }

    public String getAmtpayable() {
        return amtpayable;
    }

    public void setAmtpayable(String amtpayable) {
        this.amtpayable = amtpayable;
    }

    public String getCod() {
        return cod;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }
}
