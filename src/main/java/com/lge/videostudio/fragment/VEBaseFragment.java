/*
 * Base class for editor fragments, tying each one to a host activity that implements
 * FragmentCommunicationInterface. On attach it computes the multi-window state, casts the host to
 * the callback, and registers the fragment with the host through onFragmentAttached. mEditData is
 * written to the saved-state bundle under "EditData" and read back in onCreate, so a recreated
 * fragment gets its edit data back. onDestroyView releases the view tree through VEUtils before
 * the framework tears it down. The interface is the single channel from fragments to the host:
 * most methods are void notifications of user actions, and the rest return host state such as
 * paths, modes, volumes and the engine play state.
 */
package com.lge.videostudio.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageButton;

import com.lge.videostudio.engine.VEEngineBase;
import com.lge.videostudio.engine.VEThumbnailsManager;
import com.lge.videostudio.engine.data.ExtendedSpeedBarInfo;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.fragment.gadget.VEExtendedSpeedSeekBar;
import com.lge.videostudio.fragment.gadget.VESlomoSeekBar;
import com.lge.videostudio.fragment.gadget.VESpeedSeekBar;
import com.lge.videostudio.fragment.gadget.VETrimSeekBar;
import com.lge.videostudio.makevideo.gadget.PhotoItemData;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

import java.util.ArrayList;

public class VEBaseFragment extends Fragment {
    /**
     * Filled only from saved state in this class, so it stays null on a first creation unless a
     * subclass or caller sets it.
     */
    protected VEEditData mEditData;
    /**
     * Public and assigned in onAttach; callers must not use it before the fragment is attached.
     */
    public FragmentCommunicationInterface mCallback;
    protected ImageButton mPlayPauseBtn;

    /**
     * True only when the activity is in multi-window mode and desktop mode is off, so desktop mode
     * counts as a normal window.
     */
    protected boolean mIsInMultiWindow;

    public static final String TAG = "VEBaseFragment";

    public VEBaseFragment() {

    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // Without an activity the flag keeps its previous value (false on a fresh instance).
        if (getActivity() != null) {
            mIsInMultiWindow = (getActivity().isInMultiWindowMode() && !VEUtils.isDesktopModeOn(context));
        }
        try {
            // A host that does not implement the interface fails attach at once with a
            // ClassCastException instead of failing later on the first callback.
            mCallback = (FragmentCommunicationInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }

        // Called only after mCallback is set, so the host can hold a reference to the attached
        // fragment and call back into it straight away.
        mCallback.onFragmentAttached(this);
    }


    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        // Here the value applies the same desktop-mode check used in onAttach.
        mIsInMultiWindow = (isInMultiWindowMode && !VEUtils.isDesktopModeOn(getContext()));
    }

    public void onDestroyView(){
        VLog.i(TAG);
        // Runs before super so the view returned by getView is still present when its views are
        // released.
        VEUtils.releaseViews(getView());
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before super, under the same key that onCreate reads.
        outState.putParcelable("EditData", mEditData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a first creation there is no bundle, and a bundle without the key leaves mEditData
        // unchanged.
        if (savedInstanceState != null && savedInstanceState.containsKey("EditData")) {
            // get returns an Object; the cast holds for bundles written by onSaveInstanceState,
            // which stores a VEEditData here.
            mEditData = (VEEditData) savedInstanceState.get("EditData");
        }
    }

    /**
     * The host activity implements this; methods returning values let fragments read host state
     * instead of keeping their own copy.
     */
    public interface FragmentCommunicationInterface {
        void onPlayPauseButtonClicked();

        void onVideoPause();

        void onVideoResume();

        void onVideoSeek(int time);

        void onFragmentAttached(VEBaseFragment fragment);

        void onFragmentSwitch(int fragmentId);

        void onPreviewAreaClicked();

        void onTrimButtonClicked();

        /**
         * The thumb type comes from VETrimSeekBar, so trim callbacks are tied to that seek bar's
         * Thumb enum.
         */
        void onTrimSeekbarLongPressed(boolean isEnter, VETrimSeekBar.Thumb thumb, int viewWidth, boolean isPlaying);

        void onTrimSeekbarPlayChanged(int millisecond, int viewWidth, float thumbPos, boolean isPlaying);

        void onTrimSeekbarStartChanged(int millisecond, int viewWidth, int leftThumbLowerBound, float deltaX, boolean isPlaying);

        void onTrimSeekbarEndChanged(int millisecond, int viewWidth, int rightThumbUpperBound, float deltaX, boolean isPlaying);

        void onTrimSeekbarRangeChanged(int startTime, int endTime, int duration, float startPosition);

        void onTrimCenterButtonClicked();

        void onTrimSeekbarRangeTouched(int clickedTime);

        void onTrimControllerChanged(int start, int end, boolean toLeft);

        void onSeekbarThumbDown();

        void onSeekbarThumbUp();

        void onTrimControllerAreaTouched(int duration);

        void onTrimOKClicked();

        void onTrimResetButtonClicked();

        String getContentPath();

        void onFilterChanged(String filterName);

        void onCineEffectChanged(String selectedEffect);

        void onCineEffectStrengthChanged(int strength);

        void onCineEffectStrengthChangedDone(int strength);

        void onTextEffectChanged();

        void onHighLightClicked();

        void onHighLightCanceled();

        void onBGMChanged();

        void onVignetteChanged(int strength);

        void onVignetteChangedDone(int strength);

        boolean isBGMChanged();

        void onSpeedSeekbarRangeTouched(int start, int end);

        /**
         * Three overloads of onSpeedSeekbarChanged, told apart by the Thumb type of
         * VESpeedSeekBar, VESlomoSeekBar and VEExtendedSpeedSeekBar.
         */
        void onSpeedSeekbarChanged(int startX, int endX, int playX, int viewWidth, int handleRadius, int redrawTime, VESpeedSeekBar.Thumb selectedThumb, int duration, float speed);

        void onSpeedAreaTouched();

        /**
         * This overload carries up to four section start/end pixel pairs plus sectionCount, the
         * number of pairs in use.
         */
        void onSpeedSeekbarChanged(int startX, int endX, int playX, int viewWidth, int handleRadius, int redrawTime, int sectionStartX1, int sectionEndX1, int sectionStartX2, int sectionEndX2, int sectionStartX3, int sectionEndX3, int sectionStartX4, int sectionEndX4, int sectionCount, VESlomoSeekBar.Thumb selectedThumb, int duration, float speed);

        /**
         * This overload passes an array with speedInfoCount giving how many of its entries are
         * valid.
         */
        void onSpeedSeekbarChanged(ExtendedSpeedBarInfo.SpeedInfo[] speedInfos, int speedInfoCount, VEExtendedSpeedSeekBar.Thumb selectedThumb, int duration, float speed);

        void onSoundtrackButtonClicked();

        void onslomoResumed(boolean isEffectResumed);

        void onCineEffectResumed(boolean isEffectResumed);

        void onTextEffectResumed(boolean isEffectResumed);

        void onTitleButtonClicked();

        void onExtendedSpeedSeekbarRangeTouched(int currentSpeed, int currentSpeedX);

        void onExtendedSpeedTrimOKClicked();

        void onSlomoThumbnailLoadingDone();

        void onSlomoTrimOKClicked();

        void onChangePlayButtonPosition();

        void onChangePlayButtonVisibility(int panelVisibilityIndex);

        void onChangeSaveBtnAreaVisibility(int visibility);

        void onBGMVolumeChanged(int volume, int eventType);

        void onBGMVolumeApply(int recordedVolume, int videoVolume);

        void onBGMIconClicked();

        void onIsCustomMusicFileExists();

        int onChangePositionToTime(int position);

        boolean isEncoding();

        void onSaveBarToggle(boolean isVisible);

        void onStyleTitleSignatureUpdate(String filterName, String title);

        float getBottomHeight();

        void onSetSavebarHeight(int height);

        void onRefershSaveButtonByStyleView();

        boolean onIsDownloadTextEffect();

        /**
         * Fragments read the engine play state through the host rather than holding the engine
         * themselves.
         */
        VEEngineBase.PLAY_STATE getEngineState();

        void onStyleIconClicked(int position);

        int getOverlayWidth();

        void onChangeSaveCancelBtnVisibility(int vStatus, int pStatus, String connectedActivityTag);

        void onTrimThumbnailBarReadyToDraw();

        int getCurrentRatioMode();

        void onCancelClicked(int requestedActivityMode);

        int getCurrentMode();

        void onSignatureButtonClicked();

        void onCreateMovieAddButtonClicked();

        boolean isSlomoSpeedDataChanged();

        int getRecordedVolume();

        void onMakeVideoPhotoButtonClicked();

        String getClipVideoCodec();

        void onKinemasterClicked();

        void onMakeVideoContentAdded(ArrayList<PhotoItemData> photoData);

        void onMakeVideoContentPositionStart();

        void onMakeVideoContentPositionChanged(int prevPosision, int newPosition);

        void onMakeVideoContentRemoved(int removedItemPosition);

        void onMakeVideoContentClicked(int position);

        /**
         * The host gets the listener and reports thumbnail loading results back through it.
         */
        void loadSlomoThumbnail(VEThumbnailsManager.onThumbnailLoadListener listener, int currentSpeed, int currentSpeedX);

        String getSavePath();

        Typeface getMainTypeface();

        int getBGMVolume();

        int getCreateMoviePreview(int previewType);
    }
}
