/*
 * Pairs an int time with a thumbnail bitmap so the pair can travel in a Parcel; CREATOR rebuilds
 * it through the Parcel constructor, which must read fields in the order writeToParcel writes
 * them.
 */
package com.lge.videostudio.engine;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.lge.videostudio.util.VLog;

public class VEThumbnailData implements Parcelable {

    public static final String TAG = "VEThumbnailData";

    private int mThumbnailTime;
    private Bitmap mThumbnailBitmap;

    public static final Parcelable.Creator<VEThumbnailData> CREATOR = new Parcelable.Creator<VEThumbnailData>() {
        @Override
        public VEThumbnailData createFromParcel(Parcel source) {
            return new VEThumbnailData(source);
        }

        @Override
        public VEThumbnailData[] newArray(int size) {
            return new VEThumbnailData[size];
        }
    };

    public VEThumbnailData(Parcel source) {
        // Reads the int first and then the bitmap, matching writeToParcel; the bitmap may come
        // back null.
        mThumbnailTime = source.readInt();
        mThumbnailBitmap = source.readParcelable(null);
    }

    public VEThumbnailData(int time, Bitmap bitmap) {
        mThumbnailTime = time;
        mThumbnailBitmap = bitmap;
    }

    public int getThumbnailTime() {
        return mThumbnailTime;
    }

    public Bitmap getThumbnailBitmap() {
        return mThumbnailBitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mThumbnailTime);
        // A recycled bitmap, whose pixels are already freed, is written as null, and a null bitmap
        // is written as null too, so readers must handle a missing bitmap.
        if (mThumbnailBitmap != null && mThumbnailBitmap.isRecycled()) {
            VLog.d(TAG, "Bitmap is recycled.");
            dest.writeParcelable(null, 0);
        } else {
            dest.writeParcelable(mThumbnailBitmap, 0);
        }
    }

}
