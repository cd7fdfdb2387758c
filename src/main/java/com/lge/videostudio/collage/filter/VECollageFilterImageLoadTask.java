/*
 * Describes one thumbnail job: a source path or bitmap, a LUT id and whether the original image
 * must be decoded, with the color effect looked up once at construction. Tasks are equal by mId
 * alone, which lets the queue and the loader spot repeat requests.
 */
package com.lge.videostudio.collage.filter;

import android.graphics.Bitmap;

import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexColorEffect;

public class VECollageFilterImageLoadTask {
    private static final String TAG = "VECollageFilterImageLoadTask";
    public String mFilePath;
    public Bitmap mOriginalBitmap;
    public String mLutId;
    public nexColorEffect mEffect;
    public String mId;
    public boolean mIsOriginalImage;

    public VECollageFilterImageLoadTask(String filePath, Bitmap bitmap, String lutPath, boolean isOrigin) {
        this.mFilePath = filePath;
        this.mOriginalBitmap = bitmap;
        this.mLutId = lutPath;
        // Serves as both cache key and identity; for example, path "/x.jpg" with LUT "original"
        // gives "/x.jpg_original", and a null LUT gives the suffix "_null".
        this.mId = this.mFilePath + "_" + this.mLutId;
        this.mIsOriginalImage = isOrigin;

        if(this.mLutId != null) {
            mEffect = nexColorEffect.getLutColorEffect(this.mLutId);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || this.mId == null) {
            return false;
        } else {
            return this.mId.equals(((VECollageFilterImageLoadTask)o).mId);
        }
    }

    @Override
    public int hashCode() {
        VLog.w(TAG, "hashCode not designed");
        return 42;
    }
}
