/*
 * Holds one user's profile fields and activity counters as a mutable bean with a plain getter and
 * setter for each field and no other logic. Values change only through the setters, and fields
 * that are never set keep their declared defaults.
 */
package com.valsavik.steven.unizao.entities;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so Java computes one from the class's shape, and
 * adding, removing or retyping a field changes it for any stored or exchanged serialized copies.
 */
public class EntityUser implements Serializable {
    /**
     * id is a long and reads as 0 until a caller sets it.
     */
    private long id;
    private String phone;
    private String name;
    private String address;
    private int membership;
    /**
     * registerDate is kept as plain text with no parsing or format check, so whatever string is
     * set is returned unchanged.
     */
    private String registerDate;
    private String imageUrl;
    /**
     * sex starts at 3 rather than Java's default of 0, so a user whose sex was never set reads as
     * 3.
     */
    private int sex=3;
    private String password;
    /**
     * The counters from score through ifbuy start at 0, the same value Java would give them
     * without an initializer.
     */
    private int score=0;
    private int gold=0;
    private int alreadyBuyCountl=0;
    private int friendtrend_num=0;
    private int manual_num=0;
    private int comment_num=0;
    private int answer_num=0;
    private int ifbuy=0;
    /**
     * recom_keyword starts as an empty string, so its getter returns a non-null value until a
     * caller explicitly sets null.
     */
    private String recom_keyword="";
    private int wxpayfrom=0;

    public int getWxpayfrom() {
        return wxpayfrom;
    }

    public void setWxpayfrom(int wxpayfrom) {
        this.wxpayfrom = wxpayfrom;
    }

    public String getRecom_keyword() {
        return recom_keyword;
    }

    public void setRecom_keyword(String recom_keyword) {
        this.recom_keyword = recom_keyword;
    }

    /**
     * buyerid defaults to null, and its accessors are the lowercase getbuyerid and setbuyerid, so
     * callers must use those exact names.
     */
    private String buyerid;

    public String getbuyerid() {
        return buyerid;
    }

    public void setbuyerid(String buyerid) {
        this.buyerid = buyerid;
    }

    public int getIfbuy() {
        return ifbuy;
    }

    public void setIfbuy(int ifbuy) {
        this.ifbuy = ifbuy;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getAlreadyBuyCountl() {
        return alreadyBuyCountl;
    }

    public void setAlreadyBuyCountl(int alreadyBuyCountl) {
        this.alreadyBuyCountl = alreadyBuyCountl;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getFriendtrend_num() {
        return friendtrend_num;
    }

    public void setFriendtrend_num(int friendtrend_num) {
        this.friendtrend_num = friendtrend_num;
    }

    public int getManual_num() {
        return manual_num;
    }

    public void setManual_num(int manual_num) {
        this.manual_num = manual_num;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public int getAnswer_num() {
        return answer_num;
    }

    public void setAnswer_num(int answer_num) {
        this.answer_num = answer_num;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getMembership() {
        return membership;
    }

    public void setMembership(int membership) {
        this.membership = membership;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
