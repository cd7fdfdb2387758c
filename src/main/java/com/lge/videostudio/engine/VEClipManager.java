/*
 * Keeps the timeline's clips in four lists: the original order, the trimmed list that all time
 * queries read, a backup and a highlight backup. addFirstInitClip puts the same object into the
 * first three lists, so trim changes made through one list are seen in the others until a list is
 * replaced or rebuilt. Removals and moves are applied by position to the original and trimmed
 * lists, and the backup is rebuilt from the original. checkValidate prunes clips whose files
 * vanished from each list, and the whole set travels through a Parcel in a fixed order.
 */
package com.lge.videostudio.engine;

import android.os.Parcel;
import android.os.Parcelable;

import com.lge.videostudio.util.VLog;

import java.util.ArrayList;

public class VEClipManager implements Parcelable {

    /**
     * Return codes of checkValidate, running from no change to a removal from the highlight
     * backup.
     */
    public static final int RESULT_CLIP_VALIDATE_NOT_CHANGED = 0;
    public static final int RESULT_CLIP_VALIDATE_CHANGED = 1;
    public static final int RESULT_CLIP_VALIDATE_HIGHLIGHT_REMOVED = 2;

    public static final String TAG = "VECLipManager";

    private ArrayList<VEClipData> mOriginalClipDataArr;
    private ArrayList<VEClipData> mTrimedClipDataArr;
    private ArrayList<VEClipData> mBackupClipDataArr;
    // for backup
    private ArrayList<VEClipData> mHighlightBackupClipDataArr;

    public static final Parcelable.Creator<VEClipManager> CREATOR = new Parcelable.Creator<VEClipManager>() {
        public VEClipManager createFromParcel(Parcel in) {
            return new VEClipManager(in);
        }

        public VEClipManager[] newArray(int size) {
            return null;
        }
    };

    public VEClipManager() {
        mOriginalClipDataArr = new ArrayList<VEClipData>();
        mTrimedClipDataArr = new ArrayList<VEClipData>();
        mBackupClipDataArr = new ArrayList<VEClipData>();
        mHighlightBackupClipDataArr = new ArrayList<VEClipData>();
    }

    public void addFirstInitClip(VEClipData clipData) {
        mOriginalClipDataArr.add(clipData);
        mTrimedClipDataArr.add(clipData);
        mBackupClipDataArr.add(clipData);
    }

    public void clearAll() {
        mOriginalClipDataArr.clear();
        mTrimedClipDataArr.clear();
        mBackupClipDataArr.clear();
        mHighlightBackupClipDataArr.clear();
    }

    /**
     * Resets the trim of each original clip, then refills the trimmed and backup lists from the
     * original list, so all three again hold the same objects; the highlight backup is kept.
     */
    public void clearExceptOriginal() {
        for(VEClipData data : mOriginalClipDataArr) {
            data.trimedInfoClear();
        }
        mTrimedClipDataArr.clear();
        mBackupClipDataArr.clear();
        mTrimedClipDataArr.addAll(mOriginalClipDataArr);
        mBackupClipDataArr.addAll(mOriginalClipDataArr);
    }

    public void addTrimedClip(VEClipData clipData) {
        mTrimedClipDataArr.add(clipData);
    }

    public void removeTrimedClip(int position) {
        mTrimedClipDataArr.remove(position);
    }

    public VEClipData getClipData(int position) {
        return mTrimedClipDataArr.get(position);
    }

    /**
     * Returns the index of the first clip whose running end time is at or after the given time, so
     * a time on a boundary maps to the earlier clip. With durations 3000 and 2000, a time of 3000
     * gives index 0, 5000 gives index 1, and anything past 5000 or an empty list gives -1.
     */
    public int getClipIndexByTime(int time) {

        VLog.d(TAG, "time:"+ time);
        if ((mTrimedClipDataArr == null) || (mTrimedClipDataArr.size() == 0)) {
            VLog.d(TAG, "mTrimedClipDataArr is null or empty");
            return -1;
        }

        int totalTime = 0;
        for (int idx = 0; idx < mTrimedClipDataArr.size(); idx++) {
            totalTime += mTrimedClipDataArr.get(idx).getDuration();
            VLog.d(TAG, "["+idx+"] totalTime:"+ totalTime);
            if (time <= totalTime) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Unlike getClipIndexByTime this uses a strict comparison, so with durations 3000 and 2000 a
     * time of 3000 returns the second clip and 5000 returns null.
     */
    public VEClipData getClipByTime(int time) {
        if ((mTrimedClipDataArr == null) || (mTrimedClipDataArr.size() == 0)) {
            return null;
        }

        int totalTime = 0;
        for (int idx = 0; idx < mTrimedClipDataArr.size(); idx++) {
            totalTime += mTrimedClipDataArr.get(idx).getDuration();
            if (time < totalTime) {
                return mTrimedClipDataArr.get(idx);
            }
        }
        return null;
    }

    public int getTotalClipTime() {
        int time = 0;
        for (VEClipData clip : mTrimedClipDataArr) {
            time += clip.getDuration();
        }
        return time;
    }

    public int getTotalOriginalClipTime() {
        int time = 0;
        for (VEClipData clip : mTrimedClipDataArr) {
            time += clip.getOriginalClipTime();
        }
        return time;
    }

    /**
     * Gives the timeline start offset of the clip at index; index may equal the clip count to get
     * the total time, and any larger index throws.
     */
    public int getTotalClipTimeBeforSpecificIndex(int index) {
        int time = 0;
        for (int i = 0; i < index; i++) {
            time += mTrimedClipDataArr.get(i).getDuration();
        }
        return time;
    }
    public int getClipCount() {
        return mTrimedClipDataArr.size();
    }

    /**
     * Returns the live trimmed list, so changes a caller makes to it alter this manager's state.
     */
    public ArrayList<VEClipData> getTotalClip() {
        return mTrimedClipDataArr;
    }

    /**
     * Copies the array's elements into the existing backup list, whereas the list overload below
     * adopts the caller's list itself, so later changes by the caller show up here.
     */
    public void backupClipData(VEClipData[] array) {
        mBackupClipDataArr.clear();
        for (VEClipData data : array) {
            mBackupClipDataArr.add(data);
        }
    }

    public void backupClipData(ArrayList<VEClipData> array) {
        mBackupClipDataArr = array;
    }

    public ArrayList<VEClipData> getBackupClipData() {
        return mBackupClipDataArr;
    }

    public void clearHighlightBackupClipData() {
        mHighlightBackupClipDataArr.clear();
    }

    /**
     * The given list is kept by reference, not copied.
     */
    public void backupHighlightClipData(ArrayList<VEClipData> array) {
        mHighlightBackupClipDataArr = array;
    }

    public ArrayList<VEClipData> getHighlightBackupClipData() {
        return mHighlightBackupClipDataArr;
    }

    /**
     * Returns {start, end} of the clip at idx in the trimmed list, not its duration.
     */
    public int[] getTrimedTime(int idx) {
        int startTime = mTrimedClipDataArr.get(idx).getStartTime();
        int endTime = mTrimedClipDataArr.get(idx).getEndTime();
        return new int[] {startTime, endTime};
    }

    /**
     * Each list is filtered on its own, and validateClip runs again for objects shared between
     * lists. Because the highlight list is checked last, any removal there yields the highlight
     * result even if other lists also changed.
     */
    public int checkValidate() {
        VLog.d(TAG);

        int returnValue = RESULT_CLIP_VALIDATE_NOT_CHANGED;
        if (mOriginalClipDataArr != null && mOriginalClipDataArr.size() > 0)
        {
            ArrayList<VEClipData> availableClipDatas = new ArrayList<VEClipData>();
            for (VEClipData data : mOriginalClipDataArr)
            {
                if (data.validateClip())
                {
                    availableClipDatas.add(data);
                }
                else{
                    returnValue = RESULT_CLIP_VALIDATE_CHANGED;
                }
            }

            // Clearing and refilling keeps the same list object, so lists a caller obtained
            // earlier through the getters see the pruning.
            mOriginalClipDataArr.clear();
            mOriginalClipDataArr.addAll(availableClipDatas);
        }

        if (mTrimedClipDataArr != null && mTrimedClipDataArr.size() > 0)
        {
            ArrayList<VEClipData> availableClipDatas = new ArrayList<VEClipData>();
            for (VEClipData data : mTrimedClipDataArr)
            {
                if (data.validateClip())
                {
                    availableClipDatas.add(data);
                }
                else{
                    returnValue = RESULT_CLIP_VALIDATE_CHANGED;
                }
            }

            mTrimedClipDataArr.clear();
            mTrimedClipDataArr.addAll(availableClipDatas);
        }

        if (mBackupClipDataArr != null && mBackupClipDataArr.size() > 0)
        {
            ArrayList<VEClipData> availableClipDatas = new ArrayList<VEClipData>();
            for (VEClipData data : mBackupClipDataArr)
            {
                if (data.validateClip())
                {
                    availableClipDatas.add(data);
                }
                else{
                    returnValue = RESULT_CLIP_VALIDATE_CHANGED;
                }
            }

            mBackupClipDataArr.clear();
            mBackupClipDataArr.addAll(availableClipDatas);
        }

        if (mHighlightBackupClipDataArr != null && mHighlightBackupClipDataArr.size() > 0)
        {
            ArrayList<VEClipData> availableClipDatas = new ArrayList<VEClipData>();
            for (VEClipData data : mHighlightBackupClipDataArr)
            {
                if (data.validateClip())
                {
                    availableClipDatas.add(data);
                }
                else{
                    returnValue = RESULT_CLIP_VALIDATE_HIGHLIGHT_REMOVED;
                }
            }

            mHighlightBackupClipDataArr.clear();
            mHighlightBackupClipDataArr.addAll(availableClipDatas);
        }

        return returnValue;
    }

    /**
     * A position outside a list is ignored for that list, and the backup is rebuilt from the
     * original after a removal there; the highlight backup is not touched.
     */
    public void removeClipData(int position){
        if (mOriginalClipDataArr != null && mOriginalClipDataArr.size() > position)
        {
            mOriginalClipDataArr.remove(position);
            mBackupClipDataArr.clear();
            mBackupClipDataArr.addAll(mOriginalClipDataArr);
        }

        if (mTrimedClipDataArr != null && mTrimedClipDataArr.size() > position)
        {
            mTrimedClipDataArr.remove(position);
        }
    }

    /**
     * Removes and then reinserts, so [A, B, C] moved from 0 to 2 becomes [B, C, A]; both indexes
     * must be inside a list, or that list stays unchanged.
     */
    public void moveClipPosition(int from, int to){
        if (mOriginalClipDataArr != null && mOriginalClipDataArr.size() > from && mOriginalClipDataArr.size() > to)
        {
            VEClipData removedItem = mOriginalClipDataArr.remove(from);
            mOriginalClipDataArr.add(to, removedItem);
            mBackupClipDataArr.clear();
            mBackupClipDataArr.addAll(mOriginalClipDataArr);
        }

        if (mTrimedClipDataArr != null && mTrimedClipDataArr.size() > from && mTrimedClipDataArr.size() > to)
        {
            VEClipData removedItem = mTrimedClipDataArr.remove(from);
            mTrimedClipDataArr.add(to, removedItem);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The four arrays are written in the order the Parcel constructor reads them, and changing one
     * side without the other mixes up the lists.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        VEClipData[] originalArray = mOriginalClipDataArr.toArray(new VEClipData[mOriginalClipDataArr.size()]);
        VEClipData[] trimedArray = mTrimedClipDataArr.toArray(new VEClipData[mTrimedClipDataArr.size()]);
        VEClipData[] backupArray = mBackupClipDataArr.toArray(new VEClipData[mBackupClipDataArr.size()]);
        VEClipData[] highlightBackupArray = mHighlightBackupClipDataArr.toArray(new VEClipData[mHighlightBackupClipDataArr.size()]);
        out.writeParcelableArray(originalArray, 0);
        out.writeParcelableArray(trimedArray, 0);
        out.writeParcelableArray(backupArray, 0);
        out.writeParcelableArray(highlightBackupArray, 0);
    }

    /**
     * Each element is rebuilt on its own, so a clip shared by several lists before parcelling
     * comes back as separate objects, and trim changes no longer carry across lists.
     */
    public VEClipManager(Parcel in){
        this();
        Parcelable[] originalParcels = in.readParcelableArray(getClass().getClassLoader());
        Parcelable[] trimParcels = in.readParcelableArray(getClass().getClassLoader());
        Parcelable[] backupParcels = in.readParcelableArray(getClass().getClassLoader());
        Parcelable[] highlightBackupClipDataArr = in.readParcelableArray(getClass().getClassLoader());

        mOriginalClipDataArr = new ArrayList<VEClipData>();
        for(Parcelable parcelable : originalParcels)
        {
            mOriginalClipDataArr.add((VEClipData)parcelable);
        }
        mTrimedClipDataArr = new ArrayList<VEClipData>();
        for(Parcelable parcelable : trimParcels)
        {
            mTrimedClipDataArr.add((VEClipData)parcelable);
        }
        mBackupClipDataArr = new ArrayList<VEClipData>();
        for(Parcelable parcelable : backupParcels)
        {
            mBackupClipDataArr.add((VEClipData)parcelable);
        }

        mHighlightBackupClipDataArr = new ArrayList<VEClipData>();
        for(Parcelable parcelable : highlightBackupClipDataArr)
        {
            mHighlightBackupClipDataArr.add((VEClipData)parcelable);
        }
    }
}
