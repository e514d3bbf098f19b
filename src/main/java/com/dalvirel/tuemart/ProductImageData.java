/*
 * Holds one product image as an id and an image URL, both Strings set through setters.
 */
package com.dalvirel.tuemart;

public class ProductImageData {

    private String imagesid;
    private String imagesurl;

    public void setImagesid(String imagesid) {
        this.imagesid = imagesid;
    }

    public String getImagesurl() {
        return imagesurl;
    }

    public void setImagesurl(String imagesurl) {
        this.imagesurl = imagesurl;
    }
}
