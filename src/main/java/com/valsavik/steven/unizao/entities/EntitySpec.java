/*
 * One product specification option: id, title, price kept as text, and a selection flag.
 */
package com.valsavik.steven.unizao.entities;

public class EntitySpec {
    private int spec_id;
    private String spec_title;
    /**
     * The price is a String, so any arithmetic needs parsing by the caller.
     */
    private String spec_price;
    /**
     * Selection state stored in the same object as the data; it starts as false.
     */
    private boolean ifselected;

    public int getSpec_id() {
        return spec_id;
    }

    public void setSpec_id(int spec_id) {
        this.spec_id = spec_id;
    }

    public String getSpec_title() {
        return spec_title;
    }

    public void setSpec_title(String spec_title) {
        this.spec_title = spec_title;
    }

    public String getSpec_price() {
        return spec_price;
    }

    public void setSpec_price(String spec_price) {
        this.spec_price = spec_price;
    }

    public boolean isIfselected() {
        return ifselected;
    }

    public void setIfselected(boolean ifselected) {
        this.ifselected = ifselected;
    }
}
