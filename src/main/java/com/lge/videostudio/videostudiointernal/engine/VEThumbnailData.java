/*
 * Pairs a thumbnail bitmap with the int time it belongs to and makes the pair Parcelable. The time
 * is written first and the bitmap second, and the Parcel constructor reads them back in that
 * order.
 */
package com.lge.videostudio.videostudiointernal.engine;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.lge.videostudio.videostudiointernal.VInternalLog;

public class VEThumbnailData implements Parcelable {
    private Bitmap mThumbnailBitmap;
    private int mThumbnailTime;
    public static final String TAG = "VEThumbnailData";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mThumbnailTime);
        // A recycled bitmap is written as null, so the receiver gets the time but no bitmap.
        if (mThumbnailBitmap != null && mThumbnailBitmap.isRecycled()) {
            VInternalLog.d(TAG, "Bitmap is recycled.");
            out.writeParcelable(null, 0);
        } else {
            out.writeParcelable(mThumbnailBitmap, 0);
        }
    }

    public VEThumbnailData(Parcel in) {
        mThumbnailTime = in.readInt();
        // A null class loader is passed because the bitmap's class comes from the framework.
        mThumbnailBitmap = in.readParcelable(null);
    }

    public VEThumbnailData(int thumbnailTime, Bitmap thumbnailBitmap){
        mThumbnailTime = thumbnailTime;
        mThumbnailBitmap = thumbnailBitmap;
    }

    public int getThumbnailTime() {
        return mThumbnailTime;
    }

    public Bitmap getThumbnailBitmap() {
        // May be null when it was never set or was recycled before parcelling.
        return mThumbnailBitmap;
    }

    public static final Creator<VEThumbnailData> CREATOR = new Creator<VEThumbnailData>() {
        @Override
        public VEThumbnailData createFromParcel(Parcel in) {
            return new VEThumbnailData(in);
        }

        @Override
        public VEThumbnailData[] newArray(int size) {
            return new VEThumbnailData[size];
        }
    };
}
