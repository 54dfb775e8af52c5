/*
 * Holds a shopcar id and a remark, which starts empty so getRemark returns non-null unless
 * setRemark(null) is called.
 */
package com.valsavik.steven.unizao.entities;

public class EntityCar {
    private String shopcar_id;
    private String remark="";

    public String getShopcar_id() {
        return shopcar_id;
    }

    public void setShopcar_id(String shopcar_id) {
        this.shopcar_id = shopcar_id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
