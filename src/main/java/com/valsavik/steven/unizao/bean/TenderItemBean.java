/*
 * Plain mutable record for one tender list item: a long id plus name, project name, check, tender
 * style, contract style, category style and time strings.
 */
package com.valsavik.steven.unizao.bean;

public class TenderItemBean {
    /**
     * The id defaults to 0 and every string to null until it is set. The check value is kept as a
     * string rather than a boolean, and the class implements no parcelling.
     */
    private long mId;
    private String mName, mProjectName, mCheck, mTenderStyle, mContractStyle, mCategoryStyle,mTime;

    public TenderItemBean() {
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getProjectName() {
        return mProjectName;
    }

    public void setProjectName(String projectName) {
        mProjectName = projectName;
    }

    public String getCheck() {
        return mCheck;
    }

    public void setCheck(String check) {
        mCheck = check;
    }

    public String getTenderStyle() {
        return mTenderStyle;
    }

    public void setTenderStyle(String tenderStyle) {
        mTenderStyle = tenderStyle;
    }

    public String getContractStyle() {
        return mContractStyle;
    }

    public void setContractStyle(String contractStyle) {
        mContractStyle = contractStyle;
    }

    public String getCategoryStyle() {
        return mCategoryStyle;
    }

    public void setCategoryStyle(String categoryStyle) {
        mCategoryStyle = categoryStyle;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }
}
