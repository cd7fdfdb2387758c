/*
 * Carries one media item's database id, mime type and a start/end time pair across process
 * boundaries as a Parcelable. The public constructor builds it directly, while CREATOR rebuilds it
 * through the protected Parcel constructor, which hands off to readFromParcel. Only the end time
 * can change after construction.
 */
package com.lge.pickmeinterface.parceldata;

import android.os.Parcel;
import android.os.Parcelable;

public class IHighlightInfo implements Parcelable
{
    private int mMediaDBID;
    private String mMimeType;
    private long mStartTime;
    private long mEndTime;

    public IHighlightInfo(int mediaDBID, String mimeType, long startTime, long endTime)
    {
        super();
        mMediaDBID = mediaDBID;
        mMimeType = mimeType;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    protected IHighlightInfo(Parcel in)
    {
        readFromParcel(in);
    }

    public int getMediaDBID()
    {
        return mMediaDBID;
    }

    public String getMimeType()
    {
        return mMimeType;
    }

    public long getStartTime()
    {
        return mStartTime;
    }

    public long getEndTime()
    {
        return mEndTime;
    }

    public void setEndTime(long endTime)
    {
        mEndTime = endTime;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Fields are written as int, String, long, long. readFromParcel must read them in exactly
        // this order, or every value after the first mismatch lands in the wrong field.
        dest.writeInt(mMediaDBID);
        dest.writeString(mMimeType);
        dest.writeLong(mStartTime);
        dest.writeLong(mEndTime);
    }

    private void readFromParcel(Parcel in)
    {
        mMediaDBID = in.readInt();
        mMimeType = in.readString();
        mStartTime = in.readLong();
        mEndTime = in.readLong();
    }

    @Override
    public String toString()
    {
        return "[MID] " + mMediaDBID + " [TYPE] " + mMimeType + " [ST] "
                + mStartTime + " [ET] " + mEndTime;
    }

    /**
     * The platform uses this to unparcel single instances and to allocate arrays of them.
     */
    public static final Creator<IHighlightInfo> CREATOR = new Creator<IHighlightInfo>()
    {
        @Override
        public IHighlightInfo createFromParcel(Parcel in)
        {
            return new IHighlightInfo(in);
        }

        @Override
        public IHighlightInfo[] newArray(int size)
        {
            return new IHighlightInfo[size];
        }
    };
}
