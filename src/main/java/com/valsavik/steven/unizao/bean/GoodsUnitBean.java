/*
 * Pairs a unit name with an int selection marker and can be passed between Android components
 * through a Parcel.
 */
package com.valsavik.steven.unizao.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GoodsUnitBean implements Parcelable {
    private int mSelected;
    private String mName;

    public int getSelected() {
        return mSelected;
    }

    public void setSelected(int selected) {
        mSelected = selected;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mSelected);
        dest.writeString(this.mName);
    }

    public GoodsUnitBean() {
    }

    protected GoodsUnitBean(Parcel in) {
        this.mSelected = in.readInt();
        this.mName = in.readString();
    }

    /**
     * Static creator that Parcelable requires for rebuilding instances and arrays.
     */
    public static final Parcelable.Creator<GoodsUnitBean> CREATOR = new Parcelable.Creator<GoodsUnitBean>() {
        @Override
        public GoodsUnitBean createFromParcel(Parcel source) {
            return new GoodsUnitBean(source);
        }

        @Override
        public GoodsUnitBean[] newArray(int size) {
            return new GoodsUnitBean[size];
        }
    };
}
