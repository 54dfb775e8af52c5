/*
 * Holds one bid record as plain mutable fields, each with a getter and setter that do no parsing,
 * checking or derived computation. Most values, including the budget and the two bm date fields,
 * are Strings kept exactly as set, so callers must parse them themselves. The only non-String
 * fields are the two int ids, the selected flag and the list of ProjectTypeBean entries, which
 * starts empty rather than null.
 */
package com.valsavik.steven.unizao.entities;

import com.valsavik.steven.unizao.bean.ProjectTypeBean;

import java.util.ArrayList;

/**
 * Only the implicit no-argument constructor exists, so a new instance has null Strings, id and uid
 * of 0, selected false and an empty type list until setters run.
 */
public class EntityBid {
    private String bid_name;
    private String bid_project_name;
    private int id;
    private String bid_online;
    private String bid_quick;
    private String bid_contract;
    private String bid_project_type;
    /**
     * The budget is a String and nothing here checks that it is numeric, so a value such as "abc"
     * is stored and returned unchanged.
     */
    private String bid_project_budget;
    /**
     * Neither bm date field is parsed or compared here, so any text, or null, is accepted for
     * either one.
     */
    private String bid_bm_sdate;
    private String bid_bm_edate;
    private String create_time;
    private String checked;
    private String bid_status;
    private String type_image1;
    private String type_image2;
    private String bid_introduce;
    private String bid_sponsor;
    private String bids_type;
    private String bid_project_city;
    /**
     * bid_online, bid_quick, checked and bid_status are Strings, whereas selected is a primitive
     * boolean that starts false.
     */
    private boolean selected;
    /**
     * Initialised to an empty ArrayList so getProjectTypelist returns a non-null list on a fresh
     * object; it becomes null only if setProjectTypelist(null) is called.
     */
    private ArrayList<ProjectTypeBean> projectTypelist = new ArrayList<>();
    private int uid;

    public String getBids_type() {
        return bids_type;
    }

    public void setBids_type(String bids_type) {
        this.bids_type = bids_type;
    }

    public String getBid_introduce() {
        return bid_introduce;
    }

    public void setBid_introduce(String bid_introduce) {
        this.bid_introduce = bid_introduce;
    }

    public String getBid_project_city() {
        return bid_project_city;
    }

    public void setBid_project_city(String bid_project_city) {
        this.bid_project_city = bid_project_city;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this bid's
     * list.
     */
    public ArrayList<ProjectTypeBean> getProjectTypelist() {
        return projectTypelist;
    }

    /**
     * Stores the caller's list by reference, so later changes the caller makes to that list show
     * up here.
     */
    public void setProjectTypelist(ArrayList<ProjectTypeBean> projectTypelist) {
        this.projectTypelist = projectTypelist;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getBid_sponsor() {
        return bid_sponsor;
    }

    public void setBid_sponsor(String bid_sponsor) {
        this.bid_sponsor = bid_sponsor;
    }

    /**
     * Boolean accessor with the get prefix rather than is; it returns the field directly.
     */
    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getType_image1() {
        return type_image1;
    }

    public void setType_image1(String type_image1) {
        this.type_image1 = type_image1;
    }

    public String getType_image2() {
        return type_image2;
    }

    public void setType_image2(String type_image2) {
        this.type_image2 = type_image2;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBid_name() {
        return bid_name;
    }

    public void setBid_name(String bid_name) {
        this.bid_name = bid_name;
    }


    public String getBid_project_name() {
        return bid_project_name;
    }

    public void setBid_project_name(String bid_project_name) {
        this.bid_project_name = bid_project_name;
    }

    public String getBid_online() {
        return bid_online;
    }

    public void setBid_online(String bid_online) {
        this.bid_online = bid_online;
    }

    public String getBid_quick() {
        return bid_quick;
    }

    public void setBid_quick(String bid_quick) {
        this.bid_quick = bid_quick;
    }

    public String getBid_contract() {
        return bid_contract;
    }

    public void setBid_contract(String bid_contract) {
        this.bid_contract = bid_contract;
    }

    public String getBid_project_type() {
        return bid_project_type;
    }

    public void setBid_project_type(String bid_project_type) {
        this.bid_project_type = bid_project_type;
    }

    public String getBid_project_budget() {
        return bid_project_budget;
    }

    public void setBid_project_budget(String bid_project_budget) {
        this.bid_project_budget = bid_project_budget;
    }

    public String getBid_bm_sdate() {
        return bid_bm_sdate;
    }

    public void setBid_bm_sdate(String bid_bm_sdate) {
        this.bid_bm_sdate = bid_bm_sdate;
    }

    public String getBid_bm_edate() {
        return bid_bm_edate;
    }

    public void setBid_bm_edate(String bid_bm_edate) {
        this.bid_bm_edate = bid_bm_edate;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public String getBid_status() {
        return bid_status;
    }

    public void setBid_status(String bid_status) {
        this.bid_status = bid_status;
    }
}
