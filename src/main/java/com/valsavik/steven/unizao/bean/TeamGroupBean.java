/*
 * Holds one team group record: an id card number, a name, a work type and a list of AddImageBean
 * entries.
 */
package com.valsavik.steven.unizao.bean;

import java.util.ArrayList;

public class TeamGroupBean {
    String idCardNo;


    String name;
    String workType;
    /**
     * Starts empty, so the getter returns a list rather than null unless a caller sets null. The
     * setter stores the given list itself, not a copy.
     */
    ArrayList<AddImageBean> pictureBitmapList = new ArrayList<>();

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getName() {
        return name;
    }

    public String getWorkType() {
        return workType;
    }

    public ArrayList<AddImageBean> getPictureBitmapList() {
        return pictureBitmapList;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public void setPictureBitmapList(ArrayList<AddImageBean> pictureBitmapList) {
        this.pictureBitmapList = pictureBitmapList;
    }


}
