/*
 * One comment: its author, text, creation time and optional reply target. It also holds a nested
 * list of comments of the same type, so replies form a tree.
 */
package com.valsavik.steven.unizao.entities;

import java.util.ArrayList;

public class EntityComment {
    private int id;
    private int user_id;
    private String user_nicename;
    private String user_img;
    private String content;
    private String create_time;
    /**
     * The reply target's id is a String, while the author's user_id is an int.
     */
    private String to_user_id;
    private String to_user_name;
    /**
     * Kept separately from listcomment; nothing in this class keeps the flag and the list
     * consistent with each other.
     */
    private boolean nextcomment;
    /**
     * Null until set, because unlike the lists in EntityProvince and EntityCity it has no initial
     * value.
     */
    private ArrayList<EntityComment> listcomment;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_nicename() {
        return user_nicename;
    }

    public void setUser_nicename(String user_nicename) {
        this.user_nicename = user_nicename;
    }

    public String getUser_img() {
        return user_img;
    }

    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getTo_user_id() {
        return to_user_id;
    }

    public void setTo_user_id(String to_user_id) {
        this.to_user_id = to_user_id;
    }

    public String getTo_user_name() {
        return to_user_name;
    }

    public void setTo_user_name(String to_user_name) {
        this.to_user_name = to_user_name;
    }

    public boolean isNextcomment() {
        return nextcomment;
    }

    public void setNextcomment(boolean nextcomment) {
        this.nextcomment = nextcomment;
    }

    public ArrayList<EntityComment> getListcomment() {
        return listcomment;
    }

    public void setListcomment(ArrayList<EntityComment> listcomment) {
        this.listcomment = listcomment;
    }
}
