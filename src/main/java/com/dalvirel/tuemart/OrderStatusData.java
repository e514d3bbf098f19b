/*
 * Holds one order status entry as four Strings (id, name, datetime and statusid), each null until
 * its setter runs.
 */
package com.dalvirel.tuemart;

public class OrderStatusData {

    private String id;
    private String name;
    /**
     * Text only; no date parsing or format check happens here.
     */
    private String datetime;
    private String statusid;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getStatusid() {
        return statusid;
    }

    public void setStatusid(String statusid) {
        this.statusid = statusid;
    }
}
