/*
 * Holds one order entry: id, image URL, name, status and its title, order item id and datetime.
 * All are Strings that stay null until set, and no value is checked.
 */
package com.dalvirel.tuemart;

public class OrderListData {

    private String id;
    private String img;
    private String name;
    /**
     * status and status_title are stored separately, and nothing here keeps them in step.
     */
    private String status;
    private String status_title;
    private String orderitemid;
    private String datetime;

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_title() {
        return status_title;
    }

    public void setStatus_title(String status_title) {
        this.status_title = status_title;
    }

    public String getOrderitemid() {
        return orderitemid;
    }

    public void setOrderitemid(String orderitemid) {
        this.orderitemid = orderitemid;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
