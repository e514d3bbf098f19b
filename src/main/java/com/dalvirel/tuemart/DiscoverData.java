/*
 * Holds one category card: an id, the category name and four fixed picture and title pairs, all
 * Strings that stay null until set. DiscoverFirstAdapter shows imgN beside itemN for N from 1 to
 * 4, and when the card is tapped it sends id as the "categories_id" extra.
 */
package com.dalvirel.tuemart;

public class DiscoverData {

    private String id;
    /**
     * These are four numbered slots rather than a list, so a card always has room for exactly four
     * entries, and a slot never set stays null.
     */
    private String img1;
    private String item1;
    private String img2;
    private String item2;
    private String img3;
    private String item3;
    private String img4;
    private String item4;
    /**
     * Shown as the card heading and passed on as the "categories_name" extra.
     */
    private String categories_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg1() {
        return img1;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }

    public String getItem1() {
        return item1;
    }

    public void setItem1(String item1) {
        this.item1 = item1;
    }

    public String getImg2() {
        return img2;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public String getItem2() {
        return item2;
    }

    public void setItem2(String item2) {
        this.item2 = item2;
    }

    public String getImg3() {
        return img3;
    }

    public void setImg3(String img3) {
        this.img3 = img3;
    }

    public String getItem3() {
        return item3;
    }

    public void setItem3(String item3) {
        this.item3 = item3;
    }

    public String getImg4() {
        return img4;
    }

    public void setImg4(String img4) {
        this.img4 = img4;
    }

    public String getItem4() {
        return item4;
    }

    public void setItem4(String item4) {
        this.item4 = item4;
    }

    public String getCategories_name() {
        return categories_name;
    }

    public void setCategories_name(String categories_name) {
        this.categories_name = categories_name;
    }
}
