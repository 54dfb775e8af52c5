/*
 * Holds a user's personal profile, contact, bank and alipay details as mutable fields, each with a
 * bare getter and setter that do no checking. user_educate and user_sex are ints that read 0 until
 * set; every other field is a String that starts null. The field declarations are split into two
 * blocks with accessors between them, which has no effect because Java resolves fields regardless
 * of where they are declared in the class.
 */
package com.valsavik.steven.unizao.entities;

public class EntityPersonal {
    private String city;
    private String province;
    private String user_address;
    /**
     * user_educate is an int code; the class defines no mapping from values to levels, and 0
     * cannot be told apart from unset.
     */
    private int user_educate;
    /**
     * user_sfz is stored as text exactly as given; no format or length check is made here.
     */
    private String user_sfz;
    private String user_title;
    private String user_company;
    private String user_exper;
    /**
     * user_exper and user_exper2 are two separate Strings; nothing links or concatenates them.
     */
    private String user_exper2;
    /**
     * user_sex is likewise a bare int whose range is not checked, so any int, including a negative
     * one, is stored.
     */
    private int user_sex;
    private String user_web;
    private String user_picture_zs;

    public String getUser_picture_zs() {
        return user_picture_zs;
    }

    public void setUser_picture_zs(String user_picture_zs) {
        this.user_picture_zs = user_picture_zs;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getUser_educate() {
        return user_educate;
    }

    public void setUser_educate(int user_educate) {
        this.user_educate = user_educate;
    }

    public String getUser_title() {
        return user_title;
    }

    public void setUser_title(String user_title) {
        this.user_title = user_title;
    }

    public String getUser_company() {
        return user_company;
    }

    public void setUser_company(String user_company) {
        this.user_company = user_company;
    }

    public String getUser_exper() {
        return user_exper;
    }

    public void setUser_exper(String user_exper) {
        this.user_exper = user_exper;
    }

    public String getUser_exper2() {
        return user_exper2;
    }

    public void setUser_exper2(String user_exper2) {
        this.user_exper2 = user_exper2;
    }

    public int getUser_sex() {
        return user_sex;
    }

    public void setUser_sex(int user_sex) {
        this.user_sex = user_sex;
    }

    public String getUser_web() {
        return user_web;
    }

    public void setUser_web(String user_web) {
        this.user_web = user_web;
    }

    public String getUser_address() {
        return user_address;
    }

    public void setUser_address(String user_address) {
        this.user_address = user_address;
    }

    private String user_fax;
    private String user_qq;
    private String user_wechat;
    private String user_email;
    /**
     * user_bank_num and user_alipay_num are Strings, so leading zeros and long digit runs survive
     * that an int or long would lose or overflow.
     */
    private String user_bank_num;
    private String user_bank_type;
    private String user_bank_info;
    private String user_alipay_num;

    /**
     * getUser_nicename reads user_nicename, which is declared just below; this is legal because
     * the field is used inside a method body.
     */
    public String getUser_nicename() {
        return user_nicename;
    }

    public void setUser_nicename(String user_nicename) {
        this.user_nicename = user_nicename;
    }

    private String user_nicename;

    public String getUser_fax() {
        return user_fax;
    }

    public void setUser_fax(String user_fax) {
        this.user_fax = user_fax;
    }

    public String getUser_qq() {
        return user_qq;
    }

    public void setUser_qq(String user_qq) {
        this.user_qq = user_qq;
    }

    public String getUser_wechat() {
        return user_wechat;
    }

    public void setUser_wechat(String user_wechat) {
        this.user_wechat = user_wechat;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getUser_bank_num() {
        return user_bank_num;
    }

    public void setUser_bank_num(String user_bank_num) {
        this.user_bank_num = user_bank_num;
    }

    public String getUser_bank_type() {
        return user_bank_type;
    }

    public void setUser_bank_type(String user_bank_type) {
        this.user_bank_type = user_bank_type;
    }

    public String getUser_bank_info() {
        return user_bank_info;
    }

    public void setUser_bank_info(String user_bank_info) {
        this.user_bank_info = user_bank_info;
    }

    public String getUser_alipay_num() {
        return user_alipay_num;
    }

    public void setUser_alipay_num(String user_alipay_num) {
        this.user_alipay_num = user_alipay_num;
    }

    public String getUser_sfz() {
        return user_sfz;
    }

    public void setUser_sfz(String user_sfz) {
        this.user_sfz = user_sfz;
    }
}
