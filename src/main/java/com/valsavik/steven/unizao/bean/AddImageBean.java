/*
 * Holds one image slot, made of an int state and a file path, and passes it between Android
 * components as a Parcelable.
 */
package com.valsavik.steven.unizao.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AddImageBean implements Parcelable {

    //判断是加号还是游戏图
    private int mState;
    private String mPath;


    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mState);
        dest.writeString(this.mPath);
    }

    public AddImageBean() {
    }

    protected AddImageBean(Parcel in) {
        this.mState = in.readInt();
        this.mPath = in.readString();
    }

    /**
     * Android looks up this static field to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<AddImageBean> CREATOR = new Parcelable.Creator<AddImageBean>() {
        @Override
        public AddImageBean createFromParcel(Parcel source) {
            return new AddImageBean(source);
        }

        @Override
        public AddImageBean[] newArray(int size) {
            return new AddImageBean[size];
        }
    };
}
