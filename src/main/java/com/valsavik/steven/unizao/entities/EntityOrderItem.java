/*
 * Holds one item with the same product fields as EntityMall plus classify_code, desc,
 * material_code and a nested list of further EntityOrderItem objects. Each field has a plain
 * getter and setter with no checks or conversion. Because the class is Serializable, an item is
 * written together with its whole sortlist, so every item in that tree is serialized recursively.
 */
package com.valsavik.steven.unizao.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * As in EntityMall, no serialVersionUID is declared, so the computed one changes when fields
 * change and previously serialized items stop deserializing.
 */
public class EntityOrderItem implements Serializable {
    private String title;
    private String from;
    private String imgurl;
    private String sellnum;
    /**
     * price and sellnum are Strings, so multiplying price by shopcar_number needs the caller to
     * parse price first.
     */
    private String price;
    private String seennum;
    private int product_id;
    private String product_brand;
    private String product_unit;
    private String product_biaoqian;
    /**
     * type and the int status fields store whatever code is set and read 0 before that; their
     * meanings are not defined in this class.
     */
    private int type;
    private int shangxiajiastatus;
    private int kucun;
    private int carid;
    private int spec_id;
    /**
     * spec_title and remark start as empty strings, so reading them before any set yields an empty
     * string rather than null.
     */
    private String spec_title="";
    private int shopcar_number;
    private int order_judgement;
    private int intervene_status;
    private String remark="";
    /**
     * selected defaults to false and is read through isSelected.
     */
    private boolean selected=false;
    private int order_remind;
    private int deal_status;
    /**
     * classify_code, desc and material_code are Strings that stay null until set; no lookup or
     * formatting is done here.
     */
    private String classify_code;
    /**
     * Starts as an empty ArrayList, so getSortlist is non-null on a fresh item. Because the
     * elements are of this same type, items can nest to any depth, and a list passed to
     * setSortlist must itself be serializable for the item to serialize.
     */
    private List<EntityOrderItem> sortlist=new ArrayList<>();
    private String desc;
    private String material_code;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getMaterial_code() {
        return material_code;
    }

    public void setMaterial_code(String material_code) {
        this.material_code = material_code;
    }

    /**
     * Returns the live list, so adding to the result changes this item's children without calling
     * setSortlist.
     */
    public List<EntityOrderItem> getSortlist() {
        return sortlist;
    }

    /**
     * Keeps the caller's list by reference rather than copying it; passing null makes getSortlist
     * return null afterwards.
     */
    public void setSortlist(List<EntityOrderItem> sortlist) {
        this.sortlist = sortlist;
    }

    public String getClassify_code() {
        return classify_code;
    }

    public void setClassify_code(String classify_code) {
        this.classify_code = classify_code;
    }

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

    public String getProduct_unit() {
        return product_unit;
    }

    public void setProduct_unit(String product_unit) {
        this.product_unit = product_unit;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getOrder_remind() {
        return order_remind;
    }

    public void setOrder_remind(int order_remind) {
        this.order_remind = order_remind;
    }

    public int getDeal_status() {
        return deal_status;
    }

    public void setDeal_status(int deal_status) {
        this.deal_status = deal_status;
    }

    public int getIntervene_status() {
        return intervene_status;
    }

    public void setIntervene_status(int intervene_status) {
        this.intervene_status = intervene_status;
    }

    public int getOrder_judgement() {
        return order_judgement;
    }

    public void setOrder_judgement(int order_judgement) {
        this.order_judgement = order_judgement;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getShopcar_number() {
        return shopcar_number;
    }

    public void setShopcar_number(int shopcar_number) {
        this.shopcar_number = shopcar_number;
    }

    public int getKucun() {
        return kucun;
    }

    public void setKucun(int kucun) {
        this.kucun = kucun;
    }

    public int getShangxiajiastatus() {
        return shangxiajiastatus;
    }

    public void setShangxiajiastatus(int shangxiajiastatus) {
        this.shangxiajiastatus = shangxiajiastatus;
    }

    public int getCarid() {
        return carid;
    }

    public void setCarid(int carid) {
        this.carid = carid;
    }

    public String getProduct_brand() {
        return product_brand;
    }

    public void setProduct_brand(String product_brand) {
        this.product_brand = product_brand;
    }

    public String getProduct_biaoqian() {
        return product_biaoqian;
    }

    public void setProduct_biaoqian(String product_biaoqian) {
        this.product_biaoqian = product_biaoqian;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setSellnum(String sellnum) {
        this.sellnum = sellnum;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setSeennum(String seennum) {
        this.seennum = seennum;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getFrom() {
        return from;
    }

    public String getSellnum() {
        return sellnum;
    }

    public String getPrice() {
        return price;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getSeennum() {
        return seennum;
    }

    public int getType() {
        return type;
    }
}
