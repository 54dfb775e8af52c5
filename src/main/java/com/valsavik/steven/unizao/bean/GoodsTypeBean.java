/*
 * Models a three-level goods category tree: the root holds first-level types, each first-level
 * type holds second-level types, and each of those holds third-level types. Every level below the
 * root is Parcelable. Parcelling a first-level type writes its whole subtree through nested typed
 * lists, so a full branch travels as one object. The root itself is not Parcelable and only wraps
 * the top list.
 */
package com.valsavik.steven.unizao.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GoodsTypeBean {

    /**
     * Starts as an empty list, so a fresh bean returns no first-level types instead of null.
     */
    private List<FirstGoodsType> mFirstGoodsTypeList = new ArrayList<>();

    public List<FirstGoodsType> getFirstGoodsTypeList() {
        return mFirstGoodsTypeList;
    }

    public void setFirstGoodsTypeList(List<FirstGoodsType> firstGoodsTypeList) {
        mFirstGoodsTypeList = firstGoodsTypeList;
    }


    /**
     * First level of the tree. In the Parcel its id and name are followed by the typed list of its
     * second-level children.
     */
    public static class FirstGoodsType implements Parcelable {
        private String mFirstTypeId;
        private String mFirstTypeName;
        private List<SecondGoodsType> mSecondGoodsTypeList = new ArrayList<>();

        public FirstGoodsType() {
        }

        /**
         * The read order must match writeToParcel: id, name, then the child list.
         * createTypedArrayList builds each element with SecondGoodsType.CREATOR, so that class's
         * own read order must also stay in step.
         */
        protected FirstGoodsType(Parcel in) {
            this.mFirstTypeId = in.readString();
            this.mFirstTypeName = in.readString();
            this.mSecondGoodsTypeList = in.createTypedArrayList(SecondGoodsType.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mFirstTypeId);
            dest.writeString(this.mFirstTypeName);
            // writeTypedList calls writeToParcel on each child, and each child writes its own
            // third-level list, so the whole branch is serialised. A null list is recorded as null
            // and read back as null rather than as an empty list.
            dest.writeTypedList(this.mSecondGoodsTypeList);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<FirstGoodsType> CREATOR = new Creator<FirstGoodsType>() {
            @Override
            public FirstGoodsType createFromParcel(Parcel in) {
                return new FirstGoodsType(in);
            }

            @Override
            public FirstGoodsType[] newArray(int size) {
                return new FirstGoodsType[size];
            }
        };

        public String getFirstTypeId() {
            return mFirstTypeId;
        }

        public String getFirstTypeName() {
            return mFirstTypeName;
        }

        public void setFirstTypeId(String firstTypeId) {
            mFirstTypeId = firstTypeId;
        }

        public void setFirstTypeName(String firstTypeName) {
            mFirstTypeName = firstTypeName;
        }

        public List<SecondGoodsType> getSecondGoodsTypeList() {
            return mSecondGoodsTypeList;
        }

        public void setSecondGoodsTypeList(List<SecondGoodsType> secondGoodsTypeList) {
            mSecondGoodsTypeList = secondGoodsTypeList;
        }
    }

    /**
     * Middle level, with the same layout as the first level; its children are third-level types.
     */
    public static class SecondGoodsType implements Parcelable {
        private String mSecondTypeId;
        private String mSecondTypeName;
        private List<ThirdGoodsType> mThirdGoodsTypeList = new ArrayList<>();

        public SecondGoodsType() {
        }

        protected SecondGoodsType(Parcel in) {
            this.mSecondTypeId = in.readString();
            this.mSecondTypeName = in.readString();
            // Mirrors writeToParcel below: id, name, then the third-level list built through
            // ThirdGoodsType.CREATOR.
            this.mThirdGoodsTypeList = in.createTypedArrayList(ThirdGoodsType.CREATOR);
        }

        public String getSecondTypeId() {
            return mSecondTypeId;
        }

        public String getSecondTypeName() {
            return mSecondTypeName;
        }

        public List<ThirdGoodsType> getThirdGoodsTypeList() {
            return mThirdGoodsTypeList;
        }

        public void setSecondTypeId(String secondTypeId) {
            mSecondTypeId = secondTypeId;
        }

        public void setSecondTypeName(String secondTypeName) {
            mSecondTypeName = secondTypeName;
        }

        public void setThirdGoodsTypeList(List<ThirdGoodsType> thirdGoodsTypeList) {
            mThirdGoodsTypeList = thirdGoodsTypeList;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mSecondTypeId);
            dest.writeString(this.mSecondTypeName);
            dest.writeTypedList(this.mThirdGoodsTypeList);
        }

        public static final Creator<SecondGoodsType> CREATOR = new Creator<SecondGoodsType>() {
            @Override
            public SecondGoodsType createFromParcel(Parcel in) {
                return new SecondGoodsType(in);
            }

            @Override
            public SecondGoodsType[] newArray(int size) {
                return new SecondGoodsType[size];
            }
        };

    }

    /**
     * Leaf level holding just an id and a name. Having no child list is what ends the nested
     * parcelling.
     */
    public static class ThirdGoodsType implements Parcelable {

        private String mThirdTypeId;
        private String mThirdTypeName;

        public ThirdGoodsType() {
        }

        public String getThirdTypeId() {
            return mThirdTypeId;
        }

        public String getThirdTypeName() {
            return mThirdTypeName;
        }

        public void setThirdTypeId(String thirdTypeId) {
            mThirdTypeId = thirdTypeId;
        }

        public void setThirdTypeName(String thirdTypeName) {
            mThirdTypeName = thirdTypeName;
        }

        /**
         * Reads the id and then the name, the same order that writeToParcel uses.
         */
        protected ThirdGoodsType(Parcel in) {
            this.mThirdTypeId = in.readString();
            this.mThirdTypeName = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mThirdTypeId);
            dest.writeString(this.mThirdTypeName);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ThirdGoodsType> CREATOR = new Creator<ThirdGoodsType>() {
            @Override
            public ThirdGoodsType createFromParcel(Parcel in) {
                return new ThirdGoodsType(in);
            }

            @Override
            public ThirdGoodsType[] newArray(int size) {
                return new ThirdGoodsType[size];
            }
        };
    }


}
