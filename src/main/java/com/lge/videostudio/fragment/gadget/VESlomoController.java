/*
 * Builds and drives the row of slow-motion pinch strips for a clip. init reads the speed bar info
 * from VEEditData and creates one VESlomoPinchScrollView per used speed area, or a single
 * full-clip strip, then places them in a left-to-right row inside the layout given to addView;
 * addView must therefore run before setupControlBar, setView or reLoad. The shared listener turns
 * a strip's source positions into positions on the slowed-down timeline and forwards thumbnail
 * loads, completion and seeks to the fragment callback. mInit records whether loading has
 * finished, so reLoad rebuilds only while it has not. Focus numbers 1 to 5 name strips and 6 names
 * the seekbar.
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
import com.lge.videostudio.fragment.VESlomoPlayFragment;
import com.lge.videostudio.util.VLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Control multi trim interface
 *
 */
public class VESlomoController {

    private static final String TAG = "VESlomoController";

    /*
     * slomo areas use the focus values 1 to 5, the seekbar area uses 6
     */
    private static HashMap<Integer, Integer> indexTofocusedArea = new HashMap<Integer, Integer>() {
        {
            // INDEX_0 to INDEX_4 are constant variables, so their values are already fixed when
            // these initializers run even though they are declared further down.
            put(INDEX_0, 1);
            put(INDEX_1, 2);
            put(INDEX_2, 3);
            put(INDEX_3, 4);
            put(INDEX_4, 5);

        }
    };
    /**
     * Reverse of indexTofocusedArea; only focus numbers 1 to 5 have entries, so callers must keep
     * 6 and other values away from it, as setFocus and requestThumbnails do for 6.
     */
    private static HashMap<Integer, Integer> focusedAreaToIndex = new HashMap<Integer, Integer>() {
        {
            put(1, INDEX_0);
            put(2, INDEX_1);
            put(3, INDEX_2);
            put(4, INDEX_3);
            put(5, INDEX_4);
        }
    };

    private static final int INDEX_0 = 0;
    private static final int INDEX_1 = 1;
    private static final int INDEX_2 = 2;
    private static final int INDEX_3 = 3;
    private static final int INDEX_4 = 4;

    /*
     * if there is init pinchview, you need to stop loading thumbnail
     */
    boolean mInit = false;

    /*
     * this array list keep pinchviews, one pinchview has one trimrange, but
     * pinch view is expandable or stretchable
     */
    ArrayList<VESlomoPinchScrollView> mSlomoPinchScrollView;

    /*
     * this is one layout which keep pinch views, there is maximum 5 pinchviews
     */
    LinearLayout mPinchviewTotalLayout;

    private Context mContext;

    private VEEditData mEditData;

    /**
     * Cast to VEBaseFragment for its mCallback and to VESlomoPlayFragment for the view mode and
     * seekbar focus, so the fragment passed in has to be both.
     */
    private Fragment fragment;

    /**
     * getActivity is read once here, so the fragment has to be attached to its activity when the
     * controller is created.
     */
    public VESlomoController(Fragment _fragment) {

        mContext = _fragment.getActivity();
        fragment = _fragment;

        mSlomoPinchScrollView = new ArrayList<VESlomoPinchScrollView>();
    }

    /**
     * Rebuilds everything from mEditData: clears the done flag and the strip list, then adds
     * strips in area order 1 to 5. With no speed bar info the list stays empty and an empty row is
     * still installed.
     */
    private void init() {

        mInit = false;
        mSlomoPinchScrollView.clear();

        if (mEditData.getSlomoSpeedBarInfo() != null) {
            // A full-clip slow motion gets one strip at index 0 built with the extra true flag,
            // and the per-area end positions are not checked.
            if (mEditData.getSlomoSpeedBarInfo().isFullSlomo() == true) {
                mSlomoPinchScrollView.add(new VESlomoPinchScrollView(mContext, 0,
                        mEditData.getSlomoSpeedBarInfo().getSpeed1StartPos(),
                        mEditData.getSlomoSpeedBarInfo().getSpeed1EndPos(), true));
            } else {
                // An area whose end position is -1 is skipped. Each strip keeps its fixed area
                // index 0 to 4, so when an earlier area is skipped that index differs from the
                // strip's position in the list.
                if (mEditData.getSlomoSpeedBarInfo().getSpeed1EndPos() != -1) {
                    mSlomoPinchScrollView.add(new VESlomoPinchScrollView(mContext, 0,
                            mEditData.getSlomoSpeedBarInfo().getSpeed1StartPos(),
                            mEditData.getSlomoSpeedBarInfo().getSpeed1EndPos()));
                }

                if (mEditData.getSlomoSpeedBarInfo().getSpeed2EndPos() != -1) {
                    mSlomoPinchScrollView.add(new VESlomoPinchScrollView(mContext, 1,
                            mEditData.getSlomoSpeedBarInfo().getSpeed2StartPos(),
                            mEditData.getSlomoSpeedBarInfo().getSpeed2EndPos()));
                }

                if (mEditData.getSlomoSpeedBarInfo().getSpeed3EndPos() != -1) {
                    mSlomoPinchScrollView.add(new VESlomoPinchScrollView(mContext, 2, mEditData
                            .getSlomoSpeedBarInfo().getSpeed3StartPos(), mEditData
                            .getSlomoSpeedBarInfo().getSpeed3EndPos()));
                }

                if (mEditData.getSlomoSpeedBarInfo().getSpeed4EndPos() != -1) {
                    mSlomoPinchScrollView.add(new VESlomoPinchScrollView(mContext, 3, mEditData
                            .getSlomoSpeedBarInfo().getSpeed4StartPos(), mEditData
                            .getSlomoSpeedBarInfo().getSpeed4EndPos()));
                }

                if (mEditData.getSlomoSpeedBarInfo().getSpeed5EndPos() != -1) {
                    mSlomoPinchScrollView.add(new VESlomoPinchScrollView(mContext, 4, mEditData
                            .getSlomoSpeedBarInfo().getSpeed5StartPos(), mEditData
                            .getSlomoSpeedBarInfo().getSpeed5EndPos()));
                }
            }
        }

        LinearLayout trimThumbnailTotallayout = new LinearLayout(mContext);
        trimThumbnailTotallayout.setOrientation(LinearLayout.HORIZONTAL);
        trimThumbnailTotallayout.setGravity(Gravity.CENTER);
        trimThumbnailTotallayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Fixed left-to-right so the strips follow timeline order even under a right-to-left
        // locale.
        trimThumbnailTotallayout.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);

        for (int i = 0; i < mSlomoPinchScrollView.size(); i++) {
            // Every strip shares the one listener, which tells strips apart by the index they
            // report.
            mSlomoPinchScrollView.get(i).setTrimListener(mControlListenerr);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;

            trimThumbnailTotallayout.addView(mSlomoPinchScrollView.get(i), layoutParams);
        }

        // Clearing the container first means repeated init calls replace the previous row instead
        // of stacking rows.
        mPinchviewTotalLayout.removeAllViews();
        mPinchviewTotalLayout.addView(trimThumbnailTotallayout, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Only stores the container; init fills it later, so this must be called first.
     */
    public void addView(LinearLayout layout) {

        mPinchviewTotalLayout = layout;
    }

    public void setVisible(int visibility) {
        for (int i = 0; i < mSlomoPinchScrollView.size(); i++) {
            mSlomoPinchScrollView.get(i).setVisibility(visibility);
        }
    }

    /**
     * Values 0 or below are ignored. Otherwise every strip loses focus; for 1 to 5 the mapped
     * strip regains it, while 6 (the seekbar) leaves all strips unfocused. The mapped index is
     * used as a list position, so it must be below the strip count.
     */
    public void setFocus(int focused) {
        if (focused > 0) {
            for (int index = 0; index < mSlomoPinchScrollView.size(); index++)
                mSlomoPinchScrollView.get(index).setFocus(false);

            // 6 is the seekbar area
            if (focused != 6) {
                if (mSlomoPinchScrollView.size() > 0) {
                    int slomoIndex = focusedAreaToIndex.get(focused);
                    VESlomoPinchScrollView slomopinchScrollView = mSlomoPinchScrollView
                            .get(slomoIndex);
                    slomopinchScrollView.setFocus(true);
                }
            }
        }
    }

    /**
     * Rebuilds the strips without the loading-done, margin and view-mode handling that setView
     * adds.
     */
    public void setupControlBar(VEEditData editData) {
        mEditData = editData;
        init();
    }

    public void setView(VEEditData editData, boolean visibleMargin) {

        mEditData = editData;
        init();

        // With zero or one strip, loading is reported finished at once and mInit is set; margins
        // are applied only when there are two or more strips.
        if (mSlomoPinchScrollView.size() <= 1) {
            ((VEBaseFragment) fragment).mCallback.onSlomoThumbnailLoadingDone();
            mInit = true;
        } else {
            for (int i = 0; i < mSlomoPinchScrollView.size(); i++) {
                mSlomoPinchScrollView.get(i).setmargin(visibleMargin);

            }
        }

        // In any view mode other than 0 the new strips start hidden.
        if (((VESlomoPlayFragment) fragment).getmViewMode() != 0) {
            setVisible(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds only while loading has not finished; once mInit is true, repeated calls do nothing.
     * A load failure clears mInit, so the next call rebuilds.
     */
    public void reLoad(VEEditData editData, boolean visibleMargin) {
        if (mInit == false) {
            setView(editData, visibleMargin);
        }
    }

    /**
     * Stretches the area's source length by its speed factor, starting from the already stretched
     * start. Example: calcStartPos 7000, start 5000, end 6000 and speed 25 give 7000 + 1000 * 4 =
     * 11000.
     */
    private int getCalcEndPos(int calcStartPos, int start_pos, int end_pos, int index) {
        int endpos = calcStartPos
                + (end_pos - start_pos) * getSpeed(getSpeedFromIndex(index));
        return endpos;
    }

    /**
     * Index 0 to 4 selects area 1 to 5; any other index returns -1.
     */
    private int getStartPosFromIndex(int index) {

        int start_pos = -1;

        if (index == 0)
            start_pos = mEditData.getSlomoSpeedBarInfo().getSpeed1StartPos();
        else if (index == 1)
            start_pos = mEditData.getSlomoSpeedBarInfo().getSpeed2StartPos();
        else if (index == 2)
            start_pos = mEditData.getSlomoSpeedBarInfo().getSpeed3StartPos();
        else if (index == 3)
            start_pos = mEditData.getSlomoSpeedBarInfo().getSpeed4StartPos();
        else if (index == 4)
            start_pos = mEditData.getSlomoSpeedBarInfo().getSpeed5StartPos();

        return start_pos;

    }

    /**
     * Returns the raw speed value of the area, which getSpeed turns into a stretch factor. An
     * out-of-range index gives -1, which getSpeed treats as factor 1.
     */
    private int getSpeedFromIndex(int index) {

        int speed = -1;

        if (index == 0)
            speed = mEditData.getSlomoSpeedBarInfo().getSpeed1();
        else if (index == 1)
            speed = mEditData.getSlomoSpeedBarInfo().getSpeed2();
        else if (index == 2)
            speed = mEditData.getSlomoSpeedBarInfo().getSpeed3();
        else if (index == 3)
            speed = mEditData.getSlomoSpeedBarInfo().getSpeed4();
        else if (index == 4)
            speed = mEditData.getSlomoSpeedBarInfo().getSpeed5();

        return speed;

    }

    /**
     * Index 0 to 4 selects area 1 to 5; any other index returns -1.
     */
    private int getEndPosFromIndex(int index) {

        int end_pos = -1;

        if (index == 0)
            end_pos = mEditData.getSlomoSpeedBarInfo().getSpeed1EndPos();
        else if (index == 1)
            end_pos = mEditData.getSlomoSpeedBarInfo().getSpeed2EndPos();
        else if (index == 2)
            end_pos = mEditData.getSlomoSpeedBarInfo().getSpeed3EndPos();
        else if (index == 3)
            end_pos = mEditData.getSlomoSpeedBarInfo().getSpeed4EndPos();
        else if (index == 4)
            end_pos = mEditData.getSlomoSpeedBarInfo().getSpeed5EndPos();

        return end_pos;

    }

    /**
     * Start of an area on the slowed timeline, found recursively: the previous area's stretched
     * start, plus its length times its factor, plus the normal-speed gap up to this area. Example:
     * start1 1000, end1 3000, speed1 50 (factor 2) and start2 5000 give index 1 = 1000 + 2 * 2000
     * + 2000 = 7000. Area 1 is never shifted, and an index outside 0 to 4 returns -1.
     */
    private int getCalcStarPos(int index) {

        int calcStartPos = -1;

        if (index == 0)
            calcStartPos = mEditData.getSlomoSpeedBarInfo().getSpeed1StartPos();
        else if (index == 1)
            calcStartPos = getCalcStarPos(0)
                    + getSpeed(mEditData.getSlomoSpeedBarInfo().getSpeed1())
                    * (mEditData.getSlomoSpeedBarInfo().getSpeed1EndPos() - mEditData
                            .getSlomoSpeedBarInfo().getSpeed1StartPos())
                    + (mEditData.getSlomoSpeedBarInfo().getSpeed2StartPos() - mEditData
                            .getSlomoSpeedBarInfo().getSpeed1EndPos());
        else if (index == 2)
            calcStartPos = getCalcStarPos(1)
                    + getSpeed(mEditData.getSlomoSpeedBarInfo().getSpeed2())
                    * (mEditData.getSlomoSpeedBarInfo().getSpeed2EndPos() - mEditData
                            .getSlomoSpeedBarInfo().getSpeed2StartPos())
                    + (mEditData.getSlomoSpeedBarInfo().getSpeed3StartPos() - mEditData
                            .getSlomoSpeedBarInfo().getSpeed2EndPos());
        else if (index == 3)
            calcStartPos = getCalcStarPos(2)
                    + getSpeed(mEditData.getSlomoSpeedBarInfo().getSpeed3())
                    * (mEditData.getSlomoSpeedBarInfo().getSpeed3EndPos() - mEditData
                            .getSlomoSpeedBarInfo().getSpeed3StartPos())
                    + (mEditData.getSlomoSpeedBarInfo().getSpeed4StartPos() - mEditData
                            .getSlomoSpeedBarInfo().getSpeed3EndPos());
        else if (index == 4)
            calcStartPos = getCalcStarPos(3)
                    + getSpeed(mEditData.getSlomoSpeedBarInfo().getSpeed4())
                    * (mEditData.getSlomoSpeedBarInfo().getSpeed4EndPos() - mEditData
                            .getSlomoSpeedBarInfo().getSpeed4StartPos())
                    + (mEditData.getSlomoSpeedBarInfo().getSpeed5StartPos() - mEditData
                            .getSlomoSpeedBarInfo().getSpeed4EndPos());

        return calcStartPos;

    }

    /**
     * Unlike setView, applies the margin setting even when there is only one strip.
     */
    public void setmargin(boolean visibleMargin) {
        for (int i = 0; i < mSlomoPinchScrollView.size(); i++) {
            mSlomoPinchScrollView.get(i).setmargin(visibleMargin);
        }
    }

    /**
     * Acts only when timeCount is exactly 1, playback is stopped, focus is on a strip rather than
     * the seekbar (6), and the clip has more than one speed area. It then asks the focused strip
     * for thumbnails over its source start and end positions, not the stretched ones.
     */
    public void requestThumbnails(int focused, int mViewMode, int timeCount, boolean isPlay) {

        if (timeCount == 1 && isPlay == false) {

            // 6 is the seekbar area
            if (focused != 6) {
                if (mEditData.getSlomoSpeedBarInfo().isOnlyOneSpeedArea() == false) {
                    int slomoIndex = focusedAreaToIndex.get(focused);
                    VESlomoPinchScrollView slomopinchScrollView = mSlomoPinchScrollView
                            .get(slomoIndex);
                    int startPos = getStartPosFromIndex(focusedAreaToIndex.get(focused));
                    int endPos = getEndPosFromIndex(focusedAreaToIndex.get(focused));

                    slomopinchScrollView.reqeustThumbanil(startPos, endPos);
                }
            }
        }
    }

    /**
     * Showing makes every strip visible and fades the container in; any other value changes only
     * the container's visibility and leaves each strip's own visibility as it was.
     */
    public void setVisibleTotalLayout(int visibleMode) {
        if (visibleMode == View.VISIBLE) {
            setVisible(View.VISIBLE);
            doTrimThumbnailChangeAnimation();
        }

        else
            mPinchviewTotalLayout.setVisibility(visibleMode);
    }

    /**
     * A View holds one animation at a time, so setting anim_alpha_in replaces anim_alpha_out on
     * the container. The visible result is a 300 ms fade-in with an accelerate factor of 0.8.
     */
    private void doTrimThumbnailChangeAnimation() {
        VLog.d(TAG, "doTrimThumbnailChangeAnimation");
        AlphaAnimation anim_alpha_out = new AlphaAnimation(1.0f, 0.0f);
        anim_alpha_out.setDuration(300);
        anim_alpha_out.setInterpolator(new AccelerateInterpolator(0.8f));
        anim_alpha_out.setAnimationListener(new AlphaAnimation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        mPinchviewTotalLayout.setAnimation(anim_alpha_out);
        AlphaAnimation anim_alpha_in = new AlphaAnimation(0.0f, 1.0f);
        anim_alpha_in.setDuration(300);
        anim_alpha_in.setInterpolator(new AccelerateInterpolator(0.8f));
        mPinchviewTotalLayout.setAnimation(anim_alpha_in);
        mPinchviewTotalLayout.setVisibility(View.VISIBLE);
        anim_alpha_out.start();
        anim_alpha_in.start();
    }

    /**
     * With zero or one strip this reports done and sets mInit, matching how setView treats that
     * case.
     */
    public boolean getIsThumbnailLoadingDone() {

        if (mSlomoPinchScrollView.size() <= 1) {
            mInit = true;
        }

        return mInit;
    }

    /**
     * Maps a speed value to how many times an area is stretched: 50 gives 2, 25 gives 4 and 12
     * gives 8. Any other value, -1 included, gives 1.
     */
    private int getSpeed(int speed) {
        int times = 1;
        if (speed == 50) {
            times = 2;
        } else if (speed == 25) {
            times = 4;
        } else if (speed == 12) {
            times = 8;
        }

        return times;
    }

    /**
     * Shared by all strips; each callback receives the reporting strip's area index.
     */
    private VESlomoPinchScrollView.SlomoControlListener mControlListenerr =
            new VESlomoPinchScrollView.SlomoControlListener() {

                @Override
                public void loadSlomoThumbnail(VEThumbnailsManager.onThumbnailLoadListener listener, int start_pos, int end_pos,
                        int index) {

                    // Converts the strip's source range to the slowed timeline before asking the
                    // fragment to load. The start accumulates all earlier areas, and the end adds
                    // this area's stretched length.
                    int calcStartPos = getCalcStarPos(index);
                    int calcEndPos = getCalcEndPos(calcStartPos,
                            start_pos, end_pos, index);

                    ((VEBaseFragment) fragment).mCallback.loadSlomoThumbnail(listener,
                            calcStartPos, calcEndPos);
                }

                @Override
                public void onSlomoThumbnailLoadingDone(int index) {

                    // Only the completion whose index equals the last list position counts as the
                    // whole row being done; earlier strips finishing change nothing.
                    if (index == mSlomoPinchScrollView.size() - 1) {
                        ((VEBaseFragment) fragment).mCallback.onSlomoThumbnailLoadingDone();

                        mInit = true;
                    }
                }

                @Override
                public void onSlomoThumbnailLoadFailed(int index) {
                    // Clearing the flag lets reLoad rebuild the row.
                    mInit = false;
                }

                @Override
                public void onTrimThumbnailBarReadyToDraw() {
                    ((VEBaseFragment) fragment).mCallback.onTrimThumbnailBarReadyToDraw();
                }

                // Mirrors the strip focus into the fragment's focus number (index + 1) and focuses
                // only the reporting strip. It then pauses playback and seeks to that area's start
                // on the slowed timeline. setVisible runs on each pass of the loop, so afterwards
                // every strip is hidden.
                @Override
                public void onSlomoSeekBarFocusChanged(int index) {
                    ((VESlomoPlayFragment) fragment).setSeekbarFocus(indexTofocusedArea.get(index));

                    for (int i = 0; i < mSlomoPinchScrollView.size(); i++) {

                        if (i != index) {
                            mSlomoPinchScrollView.get(i).setFocus(false);
                        } else {
                            mSlomoPinchScrollView.get(i).setFocus(true);
                            ((VEBaseFragment) fragment).mCallback.onVideoPause();
                            ((VEBaseFragment) fragment).mCallback.onVideoSeek(
                                    getCalcStarPos(i));
                        }

                        setVisible(View.INVISIBLE);
                    }
                }
            };
}
