/*
 * Holds one feed post: avatar url, name, post, time and content strings, a list of image strings,
 * user and post ids, comment and browse counts, an address, a vip level and a list of
 * EntityOrderItem entries. Both lists start empty rather than null. The address starts as an empty
 * string and vip at 0, while the other strings start null.
 */
package com.valsavik.steven.unizao.bean;

import com.valsavik.steven.unizao.entities.EntityOrderItem;

import java.util.ArrayList;

public class FriendCircleBean {


    private String mFriend_imgurl;
    private String mFriend_name;
    private String mFriend_post;
    private String mFriend_time;
    private String mFriend_content;
    private ArrayList<String> mImageList;
    private String userId;
    private String id;
    /**
     * Comment and browse counts are kept as strings, not numbers, so any arithmetic needs parsing
     * first.
     */
    private String comment_sum;
    private String browse;
    /**
     * These defaults mean a reader calling the getters before any setter gets an empty string, 0
     * or an empty list rather than null.
     */
    private String address = "";
    private int vip = 0;
    private ArrayList<EntityOrderItem> malllist = new ArrayList<>();

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public ArrayList<EntityOrderItem> getMalllist() {
        return malllist;
    }

    /**
     * Stores the given list itself, so later changes by the caller show through. Passing null
     * replaces the empty default with null.
     */
    public void setMalllist(ArrayList<EntityOrderItem> malllist) {
        this.malllist = malllist;
    }

    /**
     * The image list is created here, while the order list is created at its declaration. Both are
     * therefore non-null after construction.
     */
    public FriendCircleBean() {
        mImageList = new ArrayList<>();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getComment_sum() {
        return comment_sum;
    }

    public void setComment_sum(String comment_sum) {
        this.comment_sum = comment_sum;
    }

    public String getBrowse() {
        return browse;
    }

    public void setBrowse(String browse) {
        this.browse = browse;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getmFriend_imgurl() {
        return mFriend_imgurl;
    }

    public void setmFriend_imgurl(String mFriend_imgurl) {
        this.mFriend_imgurl = mFriend_imgurl;
    }

    public String getmFriend_name() {
        return mFriend_name;
    }

    public void setmFriend_name(String mFriend_name) {
        this.mFriend_name = mFriend_name;
    }

    public String getmFriend_post() {
        return mFriend_post;
    }

    public void setmFriend_post(String mFriend_post) {
        this.mFriend_post = mFriend_post;
    }

    public String getmFriend_time() {
        return mFriend_time;
    }

    public void setmFriend_time(String mFriend_time) {
        this.mFriend_time = mFriend_time;
    }

    public String getmFriend_content() {
        return mFriend_content;
    }

    public void setmFriend_content(String mFriend_content) {
        this.mFriend_content = mFriend_content;
    }

    public ArrayList<String> getmImageList() {
        return mImageList;
    }

    public void setmImageList(ArrayList<String> mImageList) {
        this.mImageList = mImageList;
    }
}
