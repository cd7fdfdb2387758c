package com.lge.videostudio.main;

import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.lge.videostudio.R;
import com.lge.videostudio.engine.VEClipData;
import com.lge.videostudio.engine.VEEngine;
import com.lge.videostudio.engine.VEThumbnailData;
import com.lge.videostudio.engine.VEThumbnailsManager;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.fragment.VECreateMovieGridFragment;
import com.lge.videostudio.fragment.VEEditCancelDialogFragment;
import com.lge.videostudio.fragment.VEExtendedSpeedControlFragment;
import com.lge.videostudio.fragment.VEFunctionControlFragment;
import com.lge.videostudio.fragment.VESlomoPlayFragment;
import com.lge.videostudio.fragment.VEThumbnailLoadProgressFragment;
import com.lge.videostudio.fragment.VETrimControlFragment;
import com.lge.videostudio.util.MltUtil;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lge.videostudio.util.VToast;
import java.util.ArrayList;

/**
 * Shared base for the editor screens. It holds the views, fragments, edit data and engine that
 * cancel, clip selection, the add-clip result and the create-movie layout use.
 */
public class VEMainActivityBase extends FragmentActivity  {

    protected Button mSaveBtn;
    protected Button mCancelBtn;
    protected LinearLayout mPreviewOutsideArea;
    protected RelativeLayout mButtonSet;
    protected RelativeLayout mControlFragmentArea;
    protected RelativeLayout mPreviewFragmentArea;
    protected RelativeLayout mCreateMovieFragmentArea;
    protected VEFunctionControlFragment mFunctionFragment;
    protected VECreateMovieGridFragment mCreateMovieFragment;
    protected VETrimControlFragment mTrimControlFragment;
    protected VESlomoPlayFragment mSlomoPlayFragment;
    protected VEEditCancelDialogFragment mEditCancelDialogFragment;
    protected VEExtendedSpeedControlFragment mExtendedSpeedControlFragment;
    protected VEThumbnailLoadProgressFragment mThumbnailLoadProgressDialogFragment;

    protected VEEditData mEditData;
    protected boolean mIsTrimming = false;

    protected Handler mCleanViewTimerHandler = new CleanViewTimerHandler(this);
    protected VEEngine mEngine;

    protected Intent mIntentFromGalleryPicker;

    protected Drawable mSaveDrawableBackup;
    protected Drawable mCancelDrawableBackup;

    /**
     * Mode 0 resets the trim controls. Modes 2 and 3 reset trimming on the speed screens, and only
     * mode 2 also stops playback, seeks to 0 and resets the play controls. Mode 1 leaves the
     * editor or asks first. Other values do nothing.
     */
    protected void cancelClicked(int mode) {
        switch(mode) {
            case 0:
                mIsTrimming = false;
                mEngine.videoStop();

                mEditData.getTrimBarInfo().setTrimStartPos(0);
                mEditData.getTrimBarInfo().setTrimPlayPos(0);
                // With make-video mode 2, the trim end becomes the total trim range; otherwise it
                // becomes the clip's total time.
                if (mEditData.getMakeVideoInfo().getMakeVideoMode() == 2) {
                    mEditData.getTrimBarInfo().setTrimEndPos(mEditData.getTrimBarInfo().getTotalTrimRange());
                    mFunctionFragment.updateTrimEstimate(mEditData.getClipInfo().getTotalTime(), true);

                    if(mCreateMovieFragment !=null) {
                        mCreateMovieFragment.updateCurrentClipTimeTextView(mEditData.getTrimBarInfo().getTotalTrimRange());
                    }
                } else {
                    mEditData.getTrimBarInfo().setTrimEndPos(mEditData.getClipInfo().getTotalTime());
                    mFunctionFragment.updateTrimEstimate(changePositionToTime(mEditData.getClipInfo().getTotalTime()), true);
                }

                mEngine.videoForceSeek(0);

                // A failure to send the MLT intent is only logged, so the cancel still completes.
                try {
                    MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Trim_Cancel");
                } catch (Exception e) {
                    VLog.e("VEMainActivityBase", "mlt log error");
                }
                break;
            case 2:
            case 3:
                mIsTrimming = false;
                if (mode == 2) {
                    mEngine.videoStop();
                }

                mEditData.getTrimBarInfo().setTrimStartPos(0);
                mEditData.getTrimBarInfo().setTrimPlayPos(0);
                if (mEditData.getMakeVideoInfo().getMakeVideoMode() == 2) {
                    mEditData.getTrimBarInfo().setTrimEndPos(mEditData.getTrimBarInfo().getTotalTrimRange());

                    // The extended speed fragment is used only in current mode 7 and only when it
                    // exists. Every other case falls back to the slow-motion fragment.
                    if (mEditData.getCurrentMode() == 7 && mExtendedSpeedControlFragment != null) {
                        mExtendedSpeedControlFragment.updateTrimEstimate(mEditData.getClipInfo().getTotalTime(), true);
                    } else {
                        mSlomoPlayFragment.updateTrimEstimate(mEditData.getClipInfo().getTotalTime(), true);
                    }
                    if(mCreateMovieFragment !=null) {
                        mCreateMovieFragment.updateCurrentClipTimeTextView(mEditData.getTrimBarInfo().getTotalTrimRange());
                    }
                } else {
                    mEditData.getTrimBarInfo().setTrimEndPos(mEditData.getClipInfo().getTotalTime());

                    if (mEditData.getCurrentMode() == 7) {
                        if (mExtendedSpeedControlFragment != null) {
                            mExtendedSpeedControlFragment.updateTrimEstimate(changePositionToTime(mEditData.getClipInfo().getTotalTime()), true);
                        } else {
                            mSlomoPlayFragment.updateTrimEstimate(changePositionToTime(mEditData.getClipInfo().getTotalTime()), true);
                        }
                    } else {
                        mSlomoPlayFragment.updateTrimEstimate(changePositionToTime(mEditData.getClipInfo().getTotalTime()), true);
                    }
                }

                if (mode == 2) {
                    mEngine.videoForceSeek(0);

                    if (mEditData.getCurrentMode() == 7 && mExtendedSpeedControlFragment != null) {
                        mExtendedSpeedControlFragment.resetStartValue(0);
                        mExtendedSpeedControlFragment.setTrimPlayPos(0);
                        mExtendedSpeedControlFragment.showPlayIcon();
                    } else {
                        mSlomoPlayFragment.resetStartValue(0);
                        mSlomoPlayFragment.setTrimPlayPos(0);
                        mSlomoPlayFragment.showPlayIcon();
                    }
                }

                try {
                    MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Trim_Cancel");
                } catch (Exception e) {
                    VLog.e("VEMainActivityBase", "mlt log error");
                }
                break;
            case 1:
                // Drops any pending message 0 before the activity finishes or the dialog appears.
                mCleanViewTimerHandler.removeMessages(0);

                if(mEditData != null) {
                    if (mEditData.getClipInfo().getIsSlowMotionVideo()) {
                        if (mSlomoPlayFragment != null &&
                                !mSlomoPlayFragment.mCallback.isBGMChanged() &&
                                !mEditData.getTrimBarInfo().isTrimEdited()) {

                            if (mEditData.getSlomoSpeedBarInfo().isFullSlomo()) {
                                int speed1 = mEditData.getSlomoSpeedBarInfo().getSpeed1();
                                int speed1StartPos =
                                        mEditData.getSlomoSpeedBarInfo().getSpeed1StartPos();
                                int speed1EndPos =
                                        mEditData.getSlomoSpeedBarInfo().getSpeed1EndPos();

                                boolean b1 = false;
                                boolean b2 = false;

                                // Unedited slow-motion clips whose speed section is still the
                                // default skip the cancel dialog. The default range is 15%–85% of
                                // the total time, truncated to int; a total of 10000 gives 1500
                                // and 8500, and 9999 gives 1499 and 8499.
                                float outputTime = mEditData.getClipInfo().getTotalTime();
                                float startPos = 0.15F * outputTime;
                                float endPos = outputTime * 0.85F;

                                // The expected default speed depends on whether fps exceeds 132
                                // and on the super-slow check. Both the speed and the exact range
                                // must match, or the dialog is shown.
                                if (mEditData.getClipInfo().getFps() > 132.0F) {
                                    b1 = speed1 ==
                                            ((VEUtils.isSupportSuperSlowModel(getApplicationContext())) ?
                                                    3 :
                                                    12);
                                    b2 = speed1StartPos == ((int)startPos) && speed1EndPos == ((int)endPos);
                                    if (b1 && b2) {
                                        // The return is required so the cancel dialog below is not
                                        // also shown after finish().
                                        finish();
                                        return;
                                    }
                                } else  {
                                    b1 = speed1 ==
                                            ((VEUtils.isSupportSuperSlowModel(getApplicationContext())) ?
                                                    6 :
                                                    25);
                                    b2 = speed1StartPos == ((int)startPos) && speed1EndPos == ((int)endPos);
                                    if (b1 && b2) {
                                        finish();
                                        return;
                                    }
                                }
                            } else {
                                // Outside full slow motion, finishing without a dialog depends
                                // only on the speed data being unchanged.
                                if (mSlomoPlayFragment != null &&
                                        !mSlomoPlayFragment.mCallback.isSlomoSpeedDataChanged()) {
                                    finish();
                                    return;
                                }
                            }
                        }
                    }
                    // Showing the same DialogFragment while it is already added would add it
                    // twice, so a repeated cancel tap only keeps the open dialog.
                    if (mEditCancelDialogFragment.isAdded() == false) {
                        mEditCancelDialogFragment.show(getSupportFragmentManager(),
                                "EditCancelDialogFragment");
                    }
                }
                break;
        }
    }

    protected void changeSaveBtnAreaVisibility(int mode) {
        VLog.d("VEMainActivityBase", "visibility : " + mode);
        if (mButtonSet != null) {
            mButtonSet.setVisibility(mode);
        }
    }

    /**
     * Arranges the preview, control area and clip grid for the create-movie layout (on) or the
     * plain layout (off). It does nothing unless the grid fragment, both buttons, the preview
     * areas and the button set exist.
     */
    public void switchToCreateMovieLayout(boolean on, Configuration currentConfig) {
        VLog.d("VEMainActivityBase", "getLayoutDirection : " + currentConfig.orientation+", CreateMovieFragment:"+mCreateMovieFragment);

        if(mCreateMovieFragment!=null && mSaveBtn!=null && mCancelBtn!=null &&
                mPreviewOutsideArea!=null && mButtonSet!=null && mPreviewFragmentArea!= null) {
            // Fresh LayoutParams on every call, so margins and rules from the previous layout
            // never carry over.
            RelativeLayout.LayoutParams controlAreaParams =
                    new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT);

            LinearLayout.LayoutParams createMovieFragParams =
                    new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams previewAreaParams =
                    new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            0);
            RelativeLayout.LayoutParams previewOuterParams =
                    new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT);

            if (on) {
                mCreateMovieFragmentArea.setVisibility(View.VISIBLE);

                refreshAddButtonForCreateMovie();

                // Color 0 makes the button set transparent. The buttons take the theme's
                // colorAccent and the backgrounds stored in the backup fields.
                mButtonSet.setBackgroundColor(0);
                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = this.getTheme();
                theme.resolveAttribute(android.R.attr.colorAccent, typedValue, true);
                int color = typedValue.data;
                mSaveBtn.setTextColor(color);
                mCancelBtn.setTextColor(color);

                mSaveBtn.setBackground(mSaveDrawableBackup);
                mCancelBtn.setBackground(mCancelDrawableBackup);

                if (currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mPreviewOutsideArea.setOrientation(LinearLayout.HORIZONTAL);
                    controlAreaParams.bottomMargin = (int) getResources()
                            .getDimensionPixelSize(R.dimen.bottom_btn_layout_height);
                    previewOuterParams.bottomMargin = (int) getResources()
                            .getDimensionPixelSize(R.dimen.bottom_btn_layout_height);

                    // Width 0 with weight 1 lets the preview fill whatever width the grid leaves.
                    previewAreaParams.width = 0;
                    previewAreaParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                    previewAreaParams.weight = 1;

                    // In a minimized freeform window the grid is hidden. The preview keeps only
                    // the button-bar margin.
                    if (VEUtils.isMinimizedFreeform(this)) {
                        mCreateMovieFragmentArea.setVisibility(View.GONE);
                    } else if (isInMultiWindowMode()) {
                        // In multi-window the grid is 0.373 of the screen width; a width of 2000
                        // gives 746.
                        createMovieFragParams.width =
                                (int) (float) (VEUtils.getScreenWidth(this) * 0.373);
                    } else {
                        createMovieFragParams.width = (int) getResources()
                                .getDimensionPixelSize(R.dimen.create_movie_grid_area_landscape_width);
                    }
                    createMovieFragParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    if (VEUtils.isMinimizedFreeform(this)) {
                        mCreateMovieFragmentArea.setVisibility(View.GONE);
                        controlAreaParams.bottomMargin = (int) getResources()
                                .getDimensionPixelSize(R.dimen.bottom_btn_layout_height);
                        previewOuterParams.bottomMargin = (int) getResources()
                                .getDimensionPixelSize(R.dimen.bottom_btn_layout_height);
                    } else {
                        if (isInMultiWindowMode()) {
                            // The control area leaves the bottom half of the screen (a third in
                            // multi-window) for the grid. A height of 2000 gives a margin of 1000,
                            // and the grid gets 1000 minus the bottom button bar. The grid's own
                            // bottom margin keeps it above that bar.
                            controlAreaParams.bottomMargin = VEUtils.getScreenHeight(this) / 3;
                            createMovieFragParams.height = VEUtils.getScreenHeight(this) / 3 -
                                    (int) getResources().getDimensionPixelSize(R.dimen.bottom_btn_layout_height);
                        } else {
                            controlAreaParams.bottomMargin = VEUtils.getScreenHeight(this) / 2;
                            createMovieFragParams.height = VEUtils.getScreenHeight(this) / 2 -
                                    (int) getResources().getDimensionPixelSize(R.dimen.bottom_btn_layout_height);
                        }
                        createMovieFragParams.width = (int)android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                        createMovieFragParams.bottomMargin = (int) getResources()
                                .getDimensionPixelSize(R.dimen.bottom_btn_layout_height);
                    }

                    mPreviewOutsideArea.setOrientation(LinearLayout.VERTICAL);
                    previewAreaParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                    previewAreaParams.height = 0;
                    previewAreaParams.weight = 1;
                }
            } else {
                mButtonSet.setBackground(getResources().getDrawable(R.drawable.bg_vs, null));
                mSaveBtn.setTextColor(getResources().getColorStateList(R.color.selector_button_save, null));
                mSaveBtn.setBackground(getResources().getDrawable(R.drawable.ripple_button_rectangle, null));
                mCancelBtn.setTextColor(getResources().getColorStateList(R.color.selector_button_save, null));
                mCancelBtn.setBackground(getResources().getDrawable(R.drawable.ripple_button_rectangle, null));
                mCreateMovieFragmentArea.setVisibility(View.GONE);

                mPreviewOutsideArea.setOrientation(LinearLayout.VERTICAL);

                previewAreaParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                previewAreaParams.height = 0;
                previewAreaParams.weight = 1;

                // Without the grid, the control area sits directly above the button set instead of
                // using a bottom margin.
                controlAreaParams.addRule(RelativeLayout.ABOVE, R.id.button_set);
            }
            mCreateMovieFragmentArea.setLayoutParams(createMovieFragParams);
            mControlFragmentArea.setLayoutParams(controlAreaParams);
            mPreviewOutsideArea.setLayoutParams(previewOuterParams);
            mPreviewFragmentArea.setLayoutParams(previewAreaParams);
        }
    }

    /**
     * Makes clip pos the selected clip and resets its trim state to the whole clip. The grid's
     * current index is updated even when pos is out of range or the engine is missing.
     */
    protected void setMakeVideoContentChange(final int pos, boolean smoothScrollToPosition) {
        if (mEditData != null) {
            VLog.d("VEMainActivityBase", "prevSelectedPos:"+mEditData.getMakeVideoInfo().getSelectedIndex()+", pos:"+pos);
            // pos must be below the clip count. Otherwise the engine, trim and thumbnail state
            // stay untouched.
            if (mEngine != null && mEngine.getClipManager() != null && mEngine.getClipManager().getClipCount() > pos) {

                // Stops the running thumbnail load before the trim state is rebuilt for the new
                // clip.
                mEngine.cancelLoadThumbnail();
                setTrimMode(false);

                VEClipData clip = mEngine.getClipManager().getClipData(pos);

                boolean isClipTrimEdited = clip.isClipTrimmed();
                mEditData.getTrimBarInfo().setIsClipTrimEdited(isClipTrimEdited);
                mEditData.getMakeVideoInfo().setSelectedIndex(pos);

                int duration = clip.getDuration();
                int clipType = clip.getClipType();

                if (mTrimControlFragment != null) {

                    // Clip type 1, and any clip with a duration of 1000 or less, gets a disabled
                    // trim bar.
                    if (clipType == 1) {
                        mTrimControlFragment.setTrimBarEnabled(false);
                    } else {
                        if (duration <= 1000) {
                            mTrimControlFragment.setTrimBarEnabled(false);
                        } else {
                            mTrimControlFragment.setTrimBarEnabled(true);
                        }
                    }
                }
                mEditData.getTrimBarInfo().setClipType(clipType);
                // The trim window spans the full clip. A duration of 5000 gives start 0, end 5000,
                // play position 0, and project time and total range 5000.
                mEditData.getTrimBarInfo().setTrimStartPos(0);
                mEditData.getTrimBarInfo().setTrimEndPos(duration);
                mEditData.getTrimBarInfo().setTrimPlayPos(0);
                mEditData.getTrimBarInfo().setProjectTime(duration);
                mEditData.getTrimBarInfo().setTotalTrimRange(duration);

                // Index 0 of the returned array is the front trim and index 1 is the rear trim.
                int trimedTimes[] = mEngine.getTrimedTime();
                mEditData.getTrimBarInfo().setFrontTrim(trimedTimes[0]);
                mEditData.getTrimBarInfo().setRearTrim(trimedTimes[1]);

                if (mTrimControlFragment != null) {
                    mTrimControlFragment.setupViews(mEditData);
                }

                refreshAddButtonForCreateMovie();

                mEngine.setThumbnailsManagerPos(pos);
                mEngine.getMainThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
                    // Thumbnails are applied only if the current mode is still 0 or 2 when loading
                    // ends. They use the pos captured by this call, not the selection at that
                    // time.
                    @Override
                    public void onThumbnailLoaded(final ArrayList<VEThumbnailData> thumbnailsData) {
                        if (mEditData.getCurrentMode() == 0 ||
                                mEditData.getCurrentMode() == 2) {
                            if (mTrimControlFragment != null) {
                                mTrimControlFragment.setThumbnails(thumbnailsData, mEngine.getTrimedTime(pos));

                                // This repeats the trim-bar enable rule from above after the
                                // thumbnails are set.
                                if (mEngine.getClipManager().getClipData(pos).getClipType() == 1) {
                                    mTrimControlFragment.setTrimBarEnabled(false);
                                } else {
                                    if (mEngine.getClipManager().getClipData(pos).getDuration() <= 1000) {
                                        mTrimControlFragment.setTrimBarEnabled(false);
                                    } else {
                                        mTrimControlFragment.setTrimBarEnabled(true);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onThumbnailLoadFailed(VEThumbnailsManager vtm) {
                        VLog.d("VEMainActivityBase", "onThumbnailLoadFailed");
                    }
                });
            }

            if (mCreateMovieFragment != null) {
                mCreateMovieFragment.updateCurrentItemIndex(pos);

                if (smoothScrollToPosition) {
                    mCreateMovieFragment.smoothScrollToPosition(pos);
                }
            }
        }
    }

    /**
     * Handles the gallery picker result for adding clips. Whenever nothing is added, the add
     * button is re-enabled so another pick is possible. An engine that is null skips everything,
     * including that.
     */
    protected void cmAddActivityResult(int resultCode, Intent data) {

        if(mEngine==null ) {
            return;
        }

        if (resultCode == RESULT_OK) {

            if (!VEUtils.isThereSpaceForInitializing(this)) {
                VLog.i("VEMainActivityBase", "no space to edit");
                VToast.show(this, R.string.internal_storage_full);
                if (mCreateMovieFragment != null) {
                    mCreateMovieFragment.setAddButtonEnable(true);
                }
                return;
            }

            if (getApplication() instanceof VEMainApplication) {
                ((VEMainApplication) getApplication()).recheckThumbnailCachePath();
            }

            VLog.d("VEMainActivityBase", "mEngine.isFirstThumbnailLoadingDone():"+mEngine.isFirstThumbnailLoadingDone());
            // Multi-select ClipData takes precedence over the single URI in getData(). Only the
            // multi-select path shows the progress dialog.
            if(mEngine.isFirstThumbnailLoadingDone()) {
                if (data != null) {
                    VLog.d("VEMainActivityBase", "getClipData:" + data.getClipData());
                    if (data.getClipData() != null) {
                        ClipData clipData = data.getClipData();
                        ArrayList<Uri> addLists = new ArrayList<Uri>();
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            addLists.add(clipData.getItemAt(i).getUri());
                        }

                        if (mThumbnailLoadProgressDialogFragment != null) {
                            // The progress total is the picked item count, and progress restarts
                            // at 0.
                            mThumbnailLoadProgressDialogFragment.setTotalCount(clipData.getItemCount());
                            mThumbnailLoadProgressDialogFragment.updateProgress(0);
                            mThumbnailLoadProgressDialogFragment.setCurrentLoadingMode(1);
                            if (!mThumbnailLoadProgressDialogFragment.isShown()) {
                                mThumbnailLoadProgressDialogFragment.show(getSupportFragmentManager(), "ThumbnailLoadProgressDialogFragment");
                            }
                        }

                        mCreateMovieFragment.resultFromGallery(addLists);
                    } else if (data.getData() != null) {
                        Uri addedContent = data.getData();
                        ArrayList<Uri> addLists = new ArrayList<Uri>();
                        addLists.add(addedContent);
                        mCreateMovieFragment.resultFromGallery(addLists);
                    }
                }

                // The MLT intent is sent even when data is null.
                try {
                    MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Add_Content");
                } catch (Exception e) {
                    VLog.e("VEMainActivityBase", "mlt log error");
                }
            } else {
                // Thumbnails are still loading; keep the picker result for later
                mIntentFromGalleryPicker = data;
            }
        } else {
            if (mCreateMovieFragment != null) {
                mCreateMovieFragment.setAddButtonEnable(true);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The framework handler runs first; the window background is refreshed after the new
        // configuration is applied.
        super.onConfigurationChanged(newConfig);
        VEUtils.refreshWindowBackground(this);
    }
}
