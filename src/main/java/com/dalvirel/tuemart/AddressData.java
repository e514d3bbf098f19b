/*
 * Plain holder for one address record, with every field kept as a String exactly as received.
 * AddressList.showStores fills one instance for each element of the server's "ids" array through
 * the setters, and the adapters read it back through the getters. The class does no parsing or
 * validation of its own, and every field stays null until its setter is called.
 */
package com.dalvirel.tuemart;

public class AddressData {

    /**
     * Each field mirrors the JSON key of the same name read in AddressList.showStores. Because the
     * values are Strings, numeric-looking data such as spin or the mobile numbers is kept as text,
     * never range-checked, and keeps any leading zeros.
     */
    private String emailid;
    private String scity;
    private String slocality;
    private String sstate;
    private String spin;
    private String sname;
    private String sflatno;
    private String smobilenumber;
    private String saltermobilenumber;
    private String addresstype;
    private String id;
    /**
     * showStores sets every field except datetime, so getDatetime returns null for entries built
     * there.
     */
    private String datetime;
    /**
     * Stored as the raw text of the server's "selected" key; nothing here converts it to a
     * boolean, so compare it as a string.
     */
    private String selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmailid() {
        return emailid;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
    }

    public String getScity() {
        return scity;
    }

    public void setScity(String scity) {
        this.scity = scity;
    }

    public String getSlocality() {
        return slocality;
    }

    public void setSlocality(String slocality) {
        this.slocality = slocality;
    }

    public String getSstate() {
        return sstate;
    }

    public void setSstate(String sstate) {
        this.sstate = sstate;
    }

    public String getSpin() {
        return spin;
    }

    public void setSpin(String spin) {
        this.spin = spin;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getSmobilenumber() {
        return smobilenumber;
    }

    public void setSmobilenumber(String smobilenumber) {
        this.smobilenumber = smobilenumber;
    }

    public String getSaltermobilenumber() {
        return saltermobilenumber;
    }

    public void setSaltermobilenumber(String saltermobilenumber) {
        this.saltermobilenumber = saltermobilenumber;
    }

    public String getAddresstype() {
        return addresstype;
    }

    public void setAddresstype(String addresstype) {
        this.addresstype = addresstype;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getSflatno() {
        return sflatno;
    }

    public void setSflatno(String sflatno) {
        this.sflatno = sflatno;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }
}
