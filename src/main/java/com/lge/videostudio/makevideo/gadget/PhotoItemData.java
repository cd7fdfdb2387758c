/*
 * Holds one selectable media item: its URI, file path, data type, engine support type, duration
 * and checked state. It can be sent through a Parcel. writeToParcel and the Parcel constructor
 * must keep the same order: URI string, data type, checked byte, support type, file path,
 * duration. Two items are equal when both URIs are null or their URI strings match ignoring case.
 */
package com.lge.videostudio.makevideo.gadget;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.lge.videostudio.util.VLog;

public class PhotoItemData implements Parcelable {
    private static final String TAG = "PhotoItemData";
    public static final int DATA_TYPE_UNKNWON = 0;
    public static final int DATA_TYPE_IMAGE = 1;
    public static final int DATA_TYPE_VIDEO = 2;
    public static final String DUMMY_PATH_FOR_ADD_BUTTON = "create_movie_add_button";
    public static final int SUPPORT_TYPE_UNKNWON = 0;
    public static final int SUPPORT_TYPE_SUPPORTED = 1;
    public static final int SUPPORT_TYPE_UNSUPPORTED = 2;

    private boolean mIsChecked;
    private Uri mPhotoUri;
    private int mDataType = DATA_TYPE_UNKNWON;
    private String mFilePath;
    private int mEngineSupportType = SUPPORT_TYPE_UNKNWON;
    /**
     * -1 remains until setDuration is called and survives a Parcel round trip.
     */
    private int mDuration = -1;

    private static final byte BYTE_TRUE = 1;
    private static final byte BYTE_FALSE = 0;

    /**
     * Data type and support type stay UNKNWON until set.
     */
    public PhotoItemData(Uri uri, String filePath) {
        super();
        mPhotoUri = uri;
        mFilePath = filePath;
    }

    public PhotoItemData(Uri uri, String filePath, int mediaSuportType) {
        mPhotoUri = uri;
        mFilePath = filePath;
        mEngineSupportType = mediaSuportType;
    }

    /**
     * A null URI string leaves mPhotoUri null, matching how writeToParcel writes a missing URI.
     */
    public PhotoItemData(Parcel parcel) {
        String uri = parcel.readString();
        if (uri != null) {
            mPhotoUri = Uri.parse(uri);
        }

        mDataType = parcel.readInt();
        byte isChecked = parcel.readByte();
        // A byte other than 0 or 1 leaves mIsChecked at its default of false.
        if (isChecked == BYTE_FALSE) {
            mIsChecked = false;
        } else if (isChecked == BYTE_TRUE) {
            mIsChecked = true;
        }

        mEngineSupportType = parcel.readInt();
        mFilePath = parcel.readString();
        mDuration = parcel.readInt();
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean isChecked) {
        mIsChecked = isChecked;
    }

    public Uri getPhotoUri() {
        return mPhotoUri;
    }

    public void setDataType(int dataType) {
        mDataType = dataType;
    }

    public int getDataType() {
        return mDataType;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setSupportType(int supportType) {
        mEngineSupportType = supportType;
    }

    public int getSupportType() {
        return mEngineSupportType;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        String uri = mPhotoUri != null ? mPhotoUri.toString() : null;
        // The flag is widened to int here and narrowed back to a byte on write.
        int isChecked = mIsChecked ? BYTE_TRUE : BYTE_FALSE;
        parcel.writeString(uri);
        parcel.writeInt(mDataType);
        parcel.writeByte((byte)isChecked);
        parcel.writeInt(mEngineSupportType);
        parcel.writeString(mFilePath);
        parcel.writeInt(mDuration);
    }

    /**
     * Parcel reads this public static field named CREATOR to rebuild instances, including arrays
     * through newArray.
     */
    public static final Parcelable.Creator<PhotoItemData> CREATOR = new Parcelable.Creator<PhotoItemData>() {

        @Override
        public PhotoItemData createFromParcel(Parcel parcel) {
            VLog.d(TAG, "createFromParcel:");
            return new PhotoItemData(parcel);
        }

        @Override
        public PhotoItemData[] newArray(int size) {
            return new PhotoItemData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Two items with null URIs are equal whatever their other fields hold.
        if (o != null && o instanceof PhotoItemData && ((PhotoItemData) o).getPhotoUri() == null
                && mPhotoUri == null) {
            return true;
        }

        if (o != null && o instanceof PhotoItemData && mPhotoUri != null
                && ((PhotoItemData) o).getPhotoUri() != null) {
            return mPhotoUri.toString().equalsIgnoreCase(((PhotoItemData) o).getPhotoUri().toString());
        }
        return false;
    }

    @Override
    public int hashCode() {
        VLog.w(TAG, "hashCode not designed");
        // A fixed value keeps hashCode consistent with the case-insensitive equals, because equal
        // items always share it.
        return 42;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

}
