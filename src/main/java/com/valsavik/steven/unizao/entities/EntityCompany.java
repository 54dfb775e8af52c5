/*
 * Holds a company's profile as mutable fields, each reached through its own getter and setter with
 * no checks or conversion. company_type is the only int and reads 0 until set; every other field,
 * including company_money and company_establish, is a String that starts null.
 */
package com.valsavik.steven.unizao.entities;

public class EntityCompany {
    private String company_name;
    /**
     * A primitive int, so an unset type cannot be told apart from an explicit 0.
     */
    private int company_type;
    private String company_area;
    private String company_establish;
    private String company_corporation;
    private String company_licence;
    /**
     * company_money is held as text; no numeric parsing or currency handling happens here, so
     * callers must convert it before doing arithmetic.
     */
    private String company_money;
    private String company_barea;
    private String company_intro;
    private String company_bank;
    private String company_zj_photo;

    /**
     * Getter and setter names keep the field's underscores, so the JavaBeans property name derived
     * from them is company_zj_photo, matching the field.
     */
    public String getCompany_zj_photo() {
        return company_zj_photo;
    }

    public void setCompany_zj_photo(String company_zj_photo) {
        this.company_zj_photo = company_zj_photo;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public int getCompany_type() {
        return company_type;
    }

    public void setCompany_type(int company_type) {
        this.company_type = company_type;
    }

    public String getCompany_establish() {
        return company_establish;
    }

    public void setCompany_establish(String company_establish) {
        this.company_establish = company_establish;
    }

    public String getCompany_corporation() {
        return company_corporation;
    }

    public void setCompany_corporation(String company_corporation) {
        this.company_corporation = company_corporation;
    }

    public String getCompany_licence() {
        return company_licence;
    }

    public void setCompany_licence(String company_licence) {
        this.company_licence = company_licence;
    }

    public String getCompany_money() {
        return company_money;
    }

    public void setCompany_money(String company_money) {
        this.company_money = company_money;
    }

    public String getCompany_barea() {
        return company_barea;
    }

    public void setCompany_barea(String company_barea) {
        this.company_barea = company_barea;
    }

    public String getCompany_intro() {
        return company_intro;
    }

    public void setCompany_intro(String company_intro) {
        this.company_intro = company_intro;
    }

    public String getCompany_bank() {
        return company_bank;
    }

    public void setCompany_bank(String company_bank) {
        this.company_bank = company_bank;
    }

    public String getCompany_area() {
        return company_area;
    }

    public void setCompany_area(String company_area) {
        this.company_area = company_area;
    }
}
