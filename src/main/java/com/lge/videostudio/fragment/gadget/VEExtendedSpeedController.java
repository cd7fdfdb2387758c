/*
 * Builds and coordinates a row of thumbnail bars, one per speed section of a clip. The caller
 * first hands over a container layout through addView, then calls setupControlBar or setView with
 * edit data. init then creates one bar per section, or a single bar for a full slow-motion clip,
 * attaches the shared listener and places the bars side by side. Each bar's thumbnail request
 * passes through that listener, which turns section positions into positions on the speed-adjusted
 * timeline before forwarding them to the fragment callback. mInit records whether loading has
 * completed, so reLoad rebuilds only when it has not.
 */
package com.lge.videostudio.fragment.gadget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lge.videostudio.engine.VEThumbnailsManager;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.fragment.VEBaseFragment;
import com.lge.videostudio.fragment.VEExtendedSpeedControlFragment;
import com.lge.videostudio.util.VLog;

import java.util.ArrayList;

public class VEExtendedSpeedController {
    private static final String TAG = "VEExtendedSpeedController";
    private VEEditData mEditData;
    /**
     * One bar per speed section, in section order; a bar's index in this list equals the id it was
     * built with and its index into the speed info list.
     */
    ArrayList<VEExtendedSpeedPinchScrollView> mSlomoPinchScrollView;
    LinearLayout mPinchviewTotalLayout;
    private Context mContext;
    private Fragment fragment;
    /**
     * True once thumbnail loading counts as complete: set when the last bar reports done or when
     * there is at most one bar, and cleared by init and by any load failure.
     */
    boolean mInit;

    /**
     * Shared by every bar; each call carries the bar's id, which is used to look up that bar's
     * section in the edit data.
     */
    private VEExtendedSpeedPinchScrollView.SlomoControlListener mControlListenerr =
            new VEExtendedSpeedPinchScrollView.SlomoControlListener() {
        @Override
        public void loadSlomoThumbnail(VEThumbnailsManager.onThumbnailLoadListener listener, int startPos, int endPos, int id) {

            // Example: section 0 spans 1000..3000 at speed 50 and section 1 spans 5000..6000 at
            // speed 25; for id 1 the start is 7000 and the end is 7000 + 1000 × 4 = 11000.
            int calcStart = getCalcStarPos(id);
            int calcEnd = getCalcEndPos(calcStart, startPos, endPos, id);
            ((VEBaseFragment) fragment).mCallback.loadSlomoThumbnail(listener, calcStart, calcEnd);
        }

        /**
         * Reports loading done once the last bar has its thumbnails.
         */
        @Override
        public void onSlomoThumbnailLoadingDone(int id) {
            // Only the last id is checked, so completion is tied to the final bar no matter in
            // which order the bars finish.
            if(id == mSlomoPinchScrollView.size() -1) {
                ((VEBaseFragment) fragment).mCallback.onSlomoThumbnailLoadingDone();
                mInit = true;
            }
        }

        @Override
        public void onSlomoThumbnailLoadFailed(int id) {
            // Clearing the flag lets a later reLoad rebuild the bars.
            mInit = false;
        }

        @Override
        public void onTrimThumbnailBarReadyToDraw() {
            ((VEBaseFragment) fragment).mCallback.onTrimThumbnailBarReadyToDraw();
        }

        @Override
        public void onSlomoSeekBarFocusChanged(int id) {
            ((VEExtendedSpeedControlFragment)fragment).setSeekbarFocus(id);

            // Only the bar with the given id gets focus; for that bar, playback pauses and seeks
            // to the section's start on the adjusted timeline.
            for(int i = 0; i < mSlomoPinchScrollView.size(); i++) {
                if(i != id) {
                    mSlomoPinchScrollView.get(i).setFocus(false);
                } else {
                    mSlomoPinchScrollView.get(i).setFocus(true);
                    ((VEBaseFragment) fragment).mCallback.onVideoPause();
                    ((VEBaseFragment) fragment).mCallback.onVideoSeek(getCalcStarPos(i));
                }
                // Sets every bar invisible; this runs on each pass of the loop.
                setVisible(View.INVISIBLE);
            }
        }
    };

    /**
     * The fragment is cast to VEBaseFragment for callbacks and to VEExtendedSpeedControlFragment
     * for focus and view-mode calls, so it must be both.
     */
    public VEExtendedSpeedController(Fragment fragment) {
        mContext = fragment.getActivity();
        this.fragment = fragment;
        mSlomoPinchScrollView = new ArrayList<VEExtendedSpeedPinchScrollView>();
    }

    /**
     * Requires addView to have been called first, because the last step replaces the contents of
     * mPinchviewTotalLayout.
     */
    private void init() {
        mInit = false;
        mSlomoPinchScrollView.clear();
        if (mEditData.getExtendedSpeedBarInfo() != null) {
            if (mEditData.getExtendedSpeedBarInfo().isFullSlomo()) {
                mSlomoPinchScrollView.add(new VEExtendedSpeedPinchScrollView(mContext,
                        0,
                        mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(0).start,
                        mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(0).end, true));
            } else {
                // A clip that is not full slow motion gets bars only when it has two or more
                // sections; a single section yields an empty row.
                if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().size() > 1) {
                    for (int i = 0; i < mEditData.getExtendedSpeedBarInfo().getSpeedInfo().size(); i++) {
                        mSlomoPinchScrollView.add(
                                new VEExtendedSpeedPinchScrollView(mContext,
                                        i,
                                        mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start,
                                        mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end)
                        );
                    }
                }
            }
        }

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Forced left-to-right so that the on-screen order of the bars follows timeline order in
        // right-to-left locales too.
        layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        for (int i = 0; i < mSlomoPinchScrollView.size(); i++) {
            // Setting the listener also starts that bar's thumbnail request at once, so requests
            // are issued in id order here.
            mSlomoPinchScrollView.get(i).setTrimListener(mControlListenerr);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearParams.gravity = Gravity.CENTER;
            layout.addView(mSlomoPinchScrollView.get(i), linearParams);
        }

        mPinchviewTotalLayout.removeAllViews();
        mPinchviewTotalLayout.addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    public void addView(LinearLayout linear) {
        mPinchviewTotalLayout = linear;
    }

    public void setVisible(int binary) {
        for (int i = 0; i < mSlomoPinchScrollView.size(); i++) {
            mSlomoPinchScrollView.get(i).setVisibility(binary);
        }
    }

    public void setFocus(int id) {
        // An id of -1 clears focus from all bars, an id of -2 or lower changes nothing, and an id
        // of 0 or more focuses that bar after clearing the rest.
        if (id > -2) {
            for (int i = 0; i < mSlomoPinchScrollView.size(); i++) {
                mSlomoPinchScrollView.get(i).setFocus(false);
            }
            if (id != -1) {
                if (mSlomoPinchScrollView.size() > 0) {
                    mSlomoPinchScrollView.get(id).setFocus(true);
                }
            }
        }
    }

    public void setupControlBar(VEEditData editData) {
        this.mEditData = editData;
        init();
    }

    public void setView(VEEditData editData, boolean isPortrait) {
        this.mEditData = editData;
        init();
        // With at most one bar, loading is reported as done right away instead of waiting for a
        // bar callback.
        if (mSlomoPinchScrollView.size() > 1) {
            for (int i = 0; i < mSlomoPinchScrollView.size(); i++) {
                // Margins are reapplied only when there are several bars; a single bar keeps the
                // sizing its constructor set.
                mSlomoPinchScrollView.get(i).setmargin(isPortrait);
            }
        } else {
            ((VEBaseFragment) fragment).mCallback.onSlomoThumbnailLoadingDone();
            mInit = true;
        }
        // Any view mode other than 0 keeps the new bars hidden.
        if ((((VEExtendedSpeedControlFragment) fragment).getmViewMode()) != 0) {
            setVisible(View.INVISIBLE);
        }
    }

    public void reLoad(VEEditData editData, boolean isPortrait) {
        // Rebuilds only when the last load did not complete or failed; after a successful load,
        // repeated calls leave the bars unchanged.
        if (!mInit) {
            setView(editData, isPortrait);
        }
    }

    /**
     * A section's end on the adjusted timeline is its adjusted start plus its source length times
     * the slowdown factor.
     */
    private int getCalcEndPos(int calcStart, int start, int end, int id) {
        return calcStart + (end - start) * getSpeed(getSpeedFromIndex(id));
    }

    /**
     * These index lookups return -1 for an id past the last section instead of throwing.
     */
    private int getStartPosFromIndex(int id) {
        if (id < mEditData.getExtendedSpeedBarInfo().getSpeedInfo().size()) {
            return mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(id).start;
        } else {
            return -1;
        }
    }

    private int getSpeedFromIndex(int id) {
        if (id < mEditData.getExtendedSpeedBarInfo().getSpeedInfo().size()) {
            return mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(id).speed;
        } else {
            return -1;
        }
    }

    private int getEndPosFromIndex(int id) {
        if (id < mEditData.getExtendedSpeedBarInfo().getSpeedInfo().size()) {
            return mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(id).end;
        } else {
            return -1;
        }
    }

    /**
     * Recursive: a section's adjusted start is the previous section's adjusted end plus the
     * unchanged source gap between the two. Example: with 1000..3000 at speed 50 followed by
     * 5000..6000, the previous adjusted end is 1000 + 2 × 2000 = 5000, and adding the 2000 gap
     * gives 7000 for id 1.
     */
    private int getCalcStarPos(int id) {
        if (id == 0) {
            return mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(id).start;
        } else if (id < mEditData.getExtendedSpeedBarInfo().getSpeedInfo().size()) {
            int prev = id - 1;
            int prevCalcEnd = (getCalcStarPos(prev)
                    + (getSpeed(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(prev).speed)
                    * (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(prev).end
                    - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(prev).start)));

            return (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(id).start
                    - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(prev).end) + prevCalcEnd;
        } else {
            return -1;
        }
    }

    public void setmargin(boolean isPortrait) {
        for (int i = 0; i < mSlomoPinchScrollView.size(); i++) {
            mSlomoPinchScrollView.get(i).setmargin(isPortrait);
        }
    }

    /**
     * Reloads one bar with its section range from the edit data. This happens only in video mode
     * 1, for a real index, when the clip is not full slow motion and has more than one speed area.
     */
    public void requestThumbnails(int index, int id, int videoMode, boolean isFullSlomo) {
        if (videoMode == 1) {
            if (!isFullSlomo && index != -1) {
                if (!mEditData.getExtendedSpeedBarInfo().isOnlyOneSpeedArea()) {
                    mSlomoPinchScrollView.get(index).reqeustThumbanil(getStartPosFromIndex(index), getEndPosFromIndex(index));
                }
            }
        }
    }

    public void setVisibleTotalLayout(int i) {
        // VISIBLE shows every bar and fades the container in; any other value is applied to the
        // container only and leaves the bars' own visibility as it is.
        if (i == View.VISIBLE) {
            setVisible(View.VISIBLE);
            doTrimThumbnailChangeAnimation();
        } else {
            mPinchviewTotalLayout.setVisibility(i);
        }
    }

    /**
     * Plays fade animations on the total layout and makes it visible.
     */
    private void doTrimThumbnailChangeAnimation() {
        VLog.d(TAG, "doTrimThumbnailChangeAnimation");

        // Fade out
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0f);
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateInterpolator(0.8f));

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mPinchviewTotalLayout.setAnimation(anim);

        // Fade in
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1.0f);
        fadeIn.setDuration(300);
        fadeIn.setInterpolator(new AccelerateInterpolator(0.8f));
        // A view holds one animation at a time, so this fade-in replaces the fade-out attached
        // just before it.
        mPinchviewTotalLayout.setAnimation(fadeIn);
        mPinchviewTotalLayout.setVisibility(View.VISIBLE);

        anim.start();
        fadeIn.start();
    }

    public boolean getIsThumbnailLoadingDone() {
        // With zero or one bar, the result is forced to true whether or not that bar has loaded.
        if(mSlomoPinchScrollView.size() <= 1) {
            mInit = true;
        }
        return mInit;
    }

    /**
     * Maps a speed value to a slowdown factor: 50 gives 2, 25 gives 4 and 12 gives 8. Any other
     * value, including the -1 returned by the lookups, gives 1.
     */
    private int getSpeed(int _speed){
        int speed = 1;
        switch(_speed){
            case 50 : speed = 2; break;
            case 25 : speed = 4; break;
            case 12 : speed = 8; break;
            default :speed = 1; break;
        }
        return speed;
    }
}
