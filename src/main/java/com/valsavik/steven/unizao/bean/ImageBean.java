/*
 * Holds an image entry with id, cover and kind markers, a url, a Base64 string and a Bitmap, and
 * can be passed through a Parcel. Unlike DetailImageBean it carries image data itself, so
 * parcelling includes the string and the bitmap.
 */
package com.valsavik.steven.unizao.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageBean implements Parcelable {
    private long mId;
    //判断是否封面图
    private int mCover;
    //判断是加号还是游戏图
    private int mFlag;
    private String mUrl;
    private String mBase64String;
    private Bitmap mBitmap;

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

    public String getBase64String() {
        return mBase64String;
    }

    public void setBase64String(String base64String) {
        mBase64String = base64String;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public static final Parcelable.Creator<ImageBean> CREATOR = new Parcelable.Creator<ImageBean>() {

        @Override
        public ImageBean createFromParcel(Parcel source) {
            return new ImageBean(source);
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };

    public ImageBean() {
    }

    /**
     * Reads id, cover, flag, url, the Base64 string and then the bitmap, matching writeToParcel.
     * The bitmap is loaded with Bitmap's class loader, and a null bitmap that was written comes
     * back as null.
     */
    protected ImageBean(Parcel in) {
        this.mId = in.readLong();
        this.mCover = in.readInt();
        this.mFlag = in.readInt();
        this.mUrl = in.readString();
        this.mBase64String = in.readString();
        this.mBitmap = in.readParcelable(Bitmap.class.getClassLoader());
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
        dest.writeString(this.mBase64String);
        // writeParcelable records the bitmap's class name before its contents. A large bitmap or
        // Base64 string makes the Parcel correspondingly large.
        dest.writeParcelable(this.mBitmap, flags);
    }
}
