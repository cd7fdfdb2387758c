/*
 * Keeps the state for making a video from picked content: a mode, a main list of content URIs with
 * a selected index, a pending list of URIs waiting to be added, and two auto-highlight values.
 * Callers fill the pending list with setTempContentsArrayListForCreateMovie and may trim it with
 * removeTempContent. addTempArrayListToMain then moves the URIs whose files exist into the main
 * list. writeToParcel flattens everything except the pending list.
 */
package com.lge.videostudio.engine.data;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import com.lge.videostudio.util.VEUtils;

import java.io.File;
import java.util.ArrayList;

public class MakeVideoInfo {

    /**
     * Mode 0 means no make-video mode; getIsMakeVideoFromImage treats every mode above it as
     * making a video.
     */
    public static final int MAKE_VIDEO_MODE_NOT_MAKE_VIDEO_MODE = 0;
    public static final int MAKE_VIDEO_MODE_SLIDE_SHOW = 1;
    public static final int MAKE_VIDEO_MODE_OVERFLOW = 2;
    public static final int MAKE_VIDEO_MODE_TRIPLE = 3;

    //MakeVideoMode
    private int mMakeVideoMode = MAKE_VIDEO_MODE_NOT_MAKE_VIDEO_MODE;
    private ArrayList <Uri> mContentsArrayList = new ArrayList<Uri>();
    private int mMakeVideoSelectedIndex = 0;

    /**
     * Pending URIs wait here until addTempArrayListToMain checks their files and appends them to
     * the main list.
     */
    private ArrayList<Uri> mTempContentArrayListForAdd = new ArrayList<Uri>();

    //handle Auto Highlight
    private int mAutoHighlightEventNumber = -1;
    /**
     * Both auto-highlight values start at -1 and are only stored, read back and written to the
     * parcel.
     */
    private int mAutoHighlightActivityResultStatus = -1;

    public void writeToParcel(Parcel dest){

        // The order is mode, URI count, each URI as a string, selected index, event number, result
        // status, so a reader must take them back in that order.
        dest.writeInt(mMakeVideoMode);

        dest.writeInt(mContentsArrayList.size());
        for(int i = 0 ; i < mContentsArrayList.size(); i++){
            dest.writeString(mContentsArrayList.get(i).toString());
        }

        dest.writeInt(mMakeVideoSelectedIndex);

        dest.writeInt(mAutoHighlightEventNumber);
        dest.writeInt(mAutoHighlightActivityResultStatus);
    }

    public void setMakeVideoMode(int mode){
        mMakeVideoMode = mode;
    }

    /**
     * Any mode above 0 gives true, so slide show (1), overflow (2) and triple (3) all count, while
     * 0 or a negative mode gives false.
     */
    public boolean getIsMakeVideoFromImage(){
        boolean result = false;
        int mode = getMakeVideoMode();

        if(mode > MAKE_VIDEO_MODE_NOT_MAKE_VIDEO_MODE){
            result = true;
        }
        return result;
    }

    public int getMakeVideoMode() {
        return mMakeVideoMode;
    }

    public void setContentsArrayList(ArrayList <Uri> list){
        // The entries are copied in, so later changes to the caller's list do not reach the stored
        // one.
        mContentsArrayList.clear();
        mContentsArrayList.addAll(list);
    }

    public void setTempContentsArrayListForCreateMovie(ArrayList<Uri> tempArrayList){
        // The list is kept by reference, not copied, so the clearing done by
        // addTempArrayListToMain and clearTempArrayListForCreateMovie also empties the caller's
        // list.
        mTempContentArrayListForAdd = tempArrayList;
    }

    public void addTempArrayListToMain(Context context){
        if(mTempContentArrayListForAdd.size() > 0){
            for(int i = 0; i < mTempContentArrayListForAdd.size(); i++){
                Uri addedUri = mTempContentArrayListForAdd.get(i);
                // Each URI is turned into a file path through VEUtils.getPath. A URI is kept only
                // if that path is non-null and the file exists. For example, with three pending
                // URIs of which one file is gone, two are appended to the end of the main list.
                String addedPath = VEUtils.getPath(context, addedUri);

                if(addedPath != null && new File(addedPath).exists()){
                    mContentsArrayList.add(addedUri);
                }
            }
            // The pending list is emptied after the loop, including the URIs that were dropped.
            mTempContentArrayListForAdd.clear();
        }
    }

    public void removeTempContent(int contentIndex){
        // Indexes at or past the pending list's size are ignored rather than removed.
        if(mTempContentArrayListForAdd.size() > contentIndex){
            mTempContentArrayListForAdd.remove(contentIndex);
        }
    }

    public void clearTempArrayListForCreateMovie(){
        mTempContentArrayListForAdd.clear();
    }

    public ArrayList<Uri> getContentsArrayList(){
        // Returns a fresh copy, so callers can change the result without touching the stored list.
        ArrayList<Uri> list = new ArrayList<Uri>();
        list.addAll(mContentsArrayList);
        return list;
    }

    public int getSelectedIndex() {
        return mMakeVideoSelectedIndex;
    }

    public void setSelectedIndex(int makeVideoSelectedIndex) {
        this.mMakeVideoSelectedIndex = makeVideoSelectedIndex;
    }

    public void setAutoHilightEventNumber(int eventNumber){
        mAutoHighlightEventNumber = eventNumber;
    }

    public int getAutoHilightEventNumber(){
        return mAutoHighlightEventNumber;
    }

    public int getAutoHighlightActivityResultStatus() {
        return mAutoHighlightActivityResultStatus;
    }

    public void setAutoHighlightActivityResultStatus(int mAutoHighlightActivityResultStatus) {
        this.mAutoHighlightActivityResultStatus = mAutoHighlightActivityResultStatus;
    }
}
