/*
 * Holds one category entry: an image resource id, a label and a view-type number, all public and
 * set through the constructor.
 */
package com.dralano.vid.status.models;

public class ModelCategories {
    public int imgRes;
    public String category;
    public int viewType;

    public ModelCategories(int imgRes, String category, int viewType) {
        this.imgRes = imgRes;
        this.category = category;
        this.viewType = viewType;
    }

}
