/*
 * Bundles one holder each for trim, speed, slow-motion speed, extended speed, style, background
 * music, clip, text effect, make-video, cine effect and filter state, plus the current mode, and
 * carries the whole set across a Parcel. writeToParcel writes the mode and then asks each holder
 * to write itself. The Parcel constructor reads the same values back one by one in that exact
 * order, so both sides must change together. Getters hand out the live holder instances, so
 * callers edit them in place; only the make-video holder can be swapped for another instance.
 */
package com.lge.videostudio.engine.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.lge.videostudio.util.VLog;

import java.util.ArrayList;

/**
 * modules that hold information on each trim or speed data. For example,
 * include the starting point, the ending point and the playing position.
 */
public class VEEditData implements Parcelable {
    public static final String TAG = "VEEditData";

    private TrimBarInfo mTrimInfo;

    private SpeedBarInfo mSpeedInfo;

    private SlomoSpeedBarInfo mSlomoSpeedInfo;

    private ExtendedSpeedBarInfo mExtendedSpeedInfo;

    private StyleInfo mStyleInfo;

    private BgmInfo mBgmInfo;

    private ClipInfo mClipInfo;

    private TextEffectInfo mTextEffectInfo;

    private MakeVideoInfo mMakeVideoInfo;

    private CineEffectInfo mCineEffectInfo;

    private FilterInfo mFilterInfo;

    // Determines what the current mode is when a mode is clicked
    private int mCurrentMode = 0;

    /**
     * Creates a fresh holder for every section so the getters return non-null holders from the
     * start.
     */
    public VEEditData() {
        mTrimInfo = new TrimBarInfo();
        mSpeedInfo = new SpeedBarInfo();
        mSlomoSpeedInfo = new SlomoSpeedBarInfo();
        mExtendedSpeedInfo = new ExtendedSpeedBarInfo();
        mStyleInfo = new StyleInfo();
        mBgmInfo = new BgmInfo();
        mClipInfo = new ClipInfo();
        mTextEffectInfo = new TextEffectInfo();
        mMakeVideoInfo = new MakeVideoInfo();
        mCineEffectInfo = new CineEffectInfo();
        mFilterInfo = new FilterInfo();
    }

    /**
     * Rebuilds the state by reading the Parcel in the order writeToParcel wrote it; every holder
     * is first created empty and then filled through its setters. Clip data comes first because
     * the trim section needs the clip width, height and bitrate to rebuild the export resolution.
     */
    public VEEditData(Parcel pl) {
        mTrimInfo = new TrimBarInfo();
        mSpeedInfo = new SpeedBarInfo();
        mSlomoSpeedInfo = new SlomoSpeedBarInfo();
        mExtendedSpeedInfo = new ExtendedSpeedBarInfo();
        mClipInfo = new ClipInfo();
        mStyleInfo = new StyleInfo();
        mBgmInfo = new BgmInfo();
        mTextEffectInfo = new TextEffectInfo();
        mMakeVideoInfo = new MakeVideoInfo();
        mCineEffectInfo = new CineEffectInfo();
        mFilterInfo = new FilterInfo();

        boolean isExternalServiceWorking = false;

        mCurrentMode = pl.readInt();
        mClipInfo.setFirstClipWidth(pl.readInt());
        mClipInfo.setFirstClipHeight(pl.readInt());
        mClipInfo.setFps(pl.readInt());
        mClipInfo.setFirstClipBitrate(pl.readInt());
        mClipInfo.setTotalTime(pl.readInt());
        mClipInfo.setOriginalTotalTime(pl.readInt());
        mClipInfo.setFirstClipOrientation(pl.readInt());
        mClipInfo.setOriginalClipWidth(pl.readInt());
        mClipInfo.setOriginalClipHeight(pl.readInt());
        mClipInfo.setCameraMode(pl.readInt());
        mClipInfo.setOriginalFirstClipBitrate(pl.readInt());
        // The launch flag is a byte where 1 means true, while the external-service flag right
        // after it is read as an int, so the two take different widths in the Parcel.
        boolean isStartOnceWhenLaunchingApp = (pl.readByte() == 1) ? true : false;
        mClipInfo.setIsStartOnceWhenLaunchingApp(isStartOnceWhenLaunchingApp);
        isExternalServiceWorking = (pl.readInt() == 1) ? true : false;
        mClipInfo.setIsExternalServiceWorking(isExternalServiceWorking);

        mTrimInfo.setTrimStartPos(pl.readInt());
        mTrimInfo.setTrimEndPos(pl.readInt());
        mTrimInfo.setTrimPlayPos(pl.readInt());
        mTrimInfo.setFrontTrim(pl.readInt());
        mTrimInfo.setRearTrim(pl.readInt());
        // Trim and speed flags use 0 for edited; turning the byte into a boolean here and back in
        // the setters keeps the same 0 or 1 value TrimBarInfo wrote.
        boolean isClipTrimEdited = (pl.readByte() == 0) ? true : false;
        mTrimInfo.setIsClipTrimEdited(isClipTrimEdited);
        boolean isClipSpeedEdited = (pl.readByte() == 0) ? true : false;
        mTrimInfo.setIsClipSpeedEdited(isClipSpeedEdited);
        mTrimInfo.setProjectTime(pl.readInt());
        mTrimInfo.setFocusedArea(pl.readInt());
        mTrimInfo.setSelectedTime(pl.readInt());
        // Passing the clip values already read lets TrimBarInfo recompute the target width, height
        // and bitrate, which it does not write to the Parcel.
        mTrimInfo.setSelectedResolution(pl.readInt(), mClipInfo.getFirstClipWidth(),
                mClipInfo.getFirstClipHeight(), mClipInfo.getFirstClipBitrate());
        mTrimInfo.setTotalTrimRange(pl.readInt());
        mTrimInfo.setClipType(pl.readInt());

        mSpeedInfo.setSpeed1StartPos(pl.readInt());
        mSpeedInfo.setSpeed1EndPos(pl.readInt());
        mSpeedInfo.setSpeed2StartPos(pl.readInt());
        mSpeedInfo.setSpeed2EndPos(pl.readInt());
        mSpeedInfo.setSpeed1(pl.readInt());
        mSpeedInfo.setSpeed2(pl.readInt());

        mStyleInfo.setTitle(pl.readString());
        mStyleInfo.setSignature(pl.readString());
        mStyleInfo.setTheme_id(pl.readString());
        mStyleInfo.setThemeName(pl.readString());
        // Any nonzero byte counts as the default theme.
        mStyleInfo.setIsDefaultTheme(pl.readByte() == 0 ? false : true);
        mStyleInfo.setAssetID(pl.readString());

        mBgmInfo.setBgmType(pl.readInt());
        mBgmInfo.setBgmPath(pl.readString());
        mBgmInfo.setBgmName(pl.readString());
        mBgmInfo.setBgmId(pl.readString());
        mBgmInfo.setBgmStartTime(pl.readInt());
        mBgmInfo.setBgmEndTime(pl.readInt());
        mBgmInfo.setRecordedVolume(pl.readInt());
        mBgmInfo.setBgmVolume(pl.readInt());
        mBgmInfo.setmBgmTotalTime(pl.readInt());

        mTextEffectInfo.setTextEffectType(pl.readInt());
        mTextEffectInfo.setTextEffectName(pl.readString());
        mTextEffectInfo.setTextEffectID(pl.readString());
        mTextEffectInfo.setPairFontID(pl.readString());
        mTextEffectInfo.setMaxTextEffectLength(pl.readInt());
        mTextEffectInfo.setAssetID(pl.readString());

        mMakeVideoInfo.setMakeVideoMode(pl.readInt());

        // A count followed by that many strings; each is URI-decoded before parsing, and a count
        // of 0 or less leaves an empty list.
        int arrayListLoopNumber = pl.readInt();
        ArrayList<Uri> contentsArrayList = new ArrayList<Uri>();
        for (int i = 0; i < arrayListLoopNumber; i++) {
            String decodedString = Uri.decode(pl.readString());
            Uri uri = Uri.parse(decodedString);
            contentsArrayList.add(uri);
        }
        mMakeVideoInfo.setContentsArrayList(contentsArrayList);
        mMakeVideoInfo.setSelectedIndex(pl.readInt());
        mMakeVideoInfo.setAutoHilightEventNumber(pl.readInt());
        mMakeVideoInfo.setAutoHighlightActivityResultStatus(pl.readInt());

        mCineEffectInfo.setCineEffectId(pl.readString());
        mCineEffectInfo.setVignette(pl.readInt());
        mCineEffectInfo.setStrength(pl.readInt());

        // Slow-motion data comes after the cine effect here, following the order of writeToParcel
        // rather than the order in which the holders are created.
        mSlomoSpeedInfo.setSpeed1StartPos(pl.readInt());
        mSlomoSpeedInfo.setSpeed1EndPos(pl.readInt());
        mSlomoSpeedInfo.setSpeed2StartPos(pl.readInt());
        mSlomoSpeedInfo.setSpeed2EndPos(pl.readInt());
        mSlomoSpeedInfo.setSpeed3StartPos(pl.readInt());
        mSlomoSpeedInfo.setSpeed3EndPos(pl.readInt());
        mSlomoSpeedInfo.setSpeed4StartPos(pl.readInt());
        mSlomoSpeedInfo.setSpeed4EndPos(pl.readInt());
        mSlomoSpeedInfo.setSpeed5StartPos(pl.readInt());
        mSlomoSpeedInfo.setSpeed5EndPos(pl.readInt());
        mSlomoSpeedInfo.setSpeed1(pl.readInt());
        mSlomoSpeedInfo.setSpeed2(pl.readInt());
        mSlomoSpeedInfo.setSpeed3(pl.readInt());
        mSlomoSpeedInfo.setSpeed4(pl.readInt());
        mSlomoSpeedInfo.setSpeed5(pl.readInt());
        mSlomoSpeedInfo.setPlayPos(pl.readInt());
        mSlomoSpeedInfo.setViewMode(pl.readInt());

        mExtendedSpeedInfo.setPlayPos(pl.readInt());
        mExtendedSpeedInfo.setViewMode(pl.readInt());

        // the count is read from the parcel once and limited to the speed list size
        int speedInfoCount = pl.readInt();
        int speedInfoSize = mExtendedSpeedInfo.getSpeedInfo().size();
        // Values go into the entries the speed list already holds; no entries are added, so an
        // empty list takes none.
        for (int i = 0; i < speedInfoCount && i < speedInfoSize; i++) {
            mExtendedSpeedInfo.getSpeedInfo().get(i).start = pl.readInt();
            mExtendedSpeedInfo.getSpeedInfo().get(i).end = pl.readInt();
            mExtendedSpeedInfo.getSpeedInfo().get(i).speed = pl.readInt();
        }

        // The filter id is the last value in the Parcel.
        mFilterInfo.setFilterId(pl.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is unused; each holder writes its own section, and the order here sets
     * the order the Parcel constructor must read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCurrentMode);
        mClipInfo.writeToParcel(dest);
        mTrimInfo.writeToParcel(dest);
        mSpeedInfo.writeToParcel(dest);
        mStyleInfo.writeToParcel(dest);
        mBgmInfo.writeToParcel(dest);
        mTextEffectInfo.writeToParcel(dest);
        mMakeVideoInfo.writeToParcel(dest);
        mCineEffectInfo.writeToParcel(dest);
        mSlomoSpeedInfo.writeToParcel(dest);
        mExtendedSpeedInfo.writeToParcel(dest);
        mFilterInfo.writeToParcel(dest);
    }

    public void setCurrentMode(int mode) {
        mCurrentMode = mode;
    }

    public int getCurrentMode() {
        return mCurrentMode;
    }

    public TrimBarInfo getTrimBarInfo() {
        return mTrimInfo;
    }

    public SpeedBarInfo getSpeedBarInfo() {
        return mSpeedInfo;
    }

    public SlomoSpeedBarInfo getSlomoSpeedBarInfo() {
        return mSlomoSpeedInfo;
    }

    public ExtendedSpeedBarInfo getExtendedSpeedBarInfo() {
        return mExtendedSpeedInfo;
    }

    public StyleInfo getStyleInfo() {
        return mStyleInfo;
    }

    public BgmInfo getBgmInfo() {
        return mBgmInfo;
    }

    public ClipInfo getClipInfo() {
        return mClipInfo;
    }

    public TextEffectInfo getTextEffectInfo() {
        return mTextEffectInfo;
    }

    public MakeVideoInfo getMakeVideoInfo() {
        return mMakeVideoInfo;
    }

    /**
     * Replaces the holder that getMakeVideoInfo returns and writeToParcel writes.
     */
    public void setmMakeVideoInfo(MakeVideoInfo mMakeVideoInfo) {
        this.mMakeVideoInfo = mMakeVideoInfo;
    }

    public CineEffectInfo getCineEffectInfo() {
        return mCineEffectInfo;
    }

    public FilterInfo getFilterInfo() {
        return mFilterInfo;
    }

    /**
     * Delegates to every holder's clear except the make-video holder, which keeps its contents,
     * and leaves the current mode as is; for the trim holder this resets only its positions and
     * selected time.
     */
    public void clear() {
        mTrimInfo.clear();
        mSpeedInfo.clear();
        mStyleInfo.clear();
        mBgmInfo.clear();
        mClipInfo.clear();
        mTextEffectInfo.clear();
        mCineEffectInfo.clear();
        mSlomoSpeedInfo.clear();
        mExtendedSpeedInfo.clear();
        mFilterInfo.clear();
    }

    /**
     * Android uses this to rebuild instances: createFromParcel delegates to the Parcel
     * constructor, and newArray returns an array whose slots are all null.
     */
    public static final Parcelable.Creator<VEEditData> CREATOR = new Parcelable.Creator<VEEditData>() {

        @Override
        public VEEditData createFromParcel(Parcel source) {
            VLog.d(TAG, "createFromParcel:");
            return new VEEditData(source);
        }

        @Override
        public VEEditData[] newArray(int size) {
            return new VEEditData[size];
        }
    };
}
