/*
 * Describes one image entry with an id, cover and kind markers, a url and a local path, and can be
 * passed through a Parcel. Fields go to the Parcel in a fixed order that the Parcel constructor
 * mirrors.
 */
package com.valsavik.steven.unizao.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailImageBean implements Parcelable {

    private long mId;
    //判断是否封面图
    private int mCover;
    //判断是加号还是游戏图
    private int mFlag;
    private String mPath, mUrl;

    public DetailImageBean() {
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public int getCover() {
        return mCover;
    }

    public void setCover(int cover) {
        this.mCover = cover;
    }

    public int getFlag() {
        return mFlag;
    }

    public void setFlag(int flag) {
        this.mFlag = flag;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeInt(this.mCover);
        dest.writeInt(this.mFlag);
        dest.writeString(this.mUrl);
        dest.writeString(this.mPath);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Swapping the two string
     * reads would put the url into mPath and the path into mUrl.
     */
    protected DetailImageBean(Parcel in) {
        this.mId = in.readLong();
        this.mCover = in.readInt();
        this.mFlag = in.readInt();
        this.mUrl = in.readString();
        this.mPath = in.readString();

    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<DetailImageBean> CREATOR = new Creator<DetailImageBean>() {
        @Override
        public DetailImageBean createFromParcel(Parcel source) {
            return new DetailImageBean(source);
        }

        @Override
        public DetailImageBean[] newArray(int size) {
            return new DetailImageBean[size];
        }
    };
}
