/*
 * Shows a horizontal list of cine effects with a strength slider and a vignette slider, stores
 * each choice in the cine effect info of the inherited edit data and forwards every change to the
 * inherited host callback. onCreate takes the edit data from the arguments. onCreateView then runs
 * findViews, init and setLayout, in that order, because each step dereferences the view fields
 * filled by the one before. Item clicks, slider drags and configuration changes share
 * mIsNoneSelected and mSelectedPos. A one-time help bubble is shown over the third list item and
 * hidden after three seconds, on the first touch or in onStop.
 */
package com.lge.videostudio.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.engine.VEEngineBase;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.fragment.cineeffect.VECineConstants;
import com.lge.videostudio.fragment.cineeffect.VECineDetailViewDialogFragment;
import com.lge.videostudio.fragment.cineeffect.VECineRecyclerViewAdapter;
import com.lge.videostudio.fragment.cineeffect.VECineSeekBar;
import com.lge.videostudio.fragment.gadget.VERecyclerViewLayoutManager;
import com.lge.videostudio.util.MltUtil;
import com.lge.videostudio.util.VENotchDisplayUtils;
import com.lge.videostudio.util.VESettings;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

import java.util.Locale;

/**
 * Declares no callback or edit-data fields of its own. mCallback and mEditData are inherited, and
 * most methods dereference them without a null check.
 */
public class VECineEffectFragment extends VEBaseFragment {

    private static final String TAG = "VECineEffectFragment";

    private VERecyclerViewLayoutManager mCineEffectLayoutManager;
    private RecyclerView mCineRecyclerView;
    private RelativeLayout mCineStrengthArea;
    private TextView mCineStrengthName;
    private RelativeLayout mCineVignetteArea;
    private TextView mCineVingetteName;
    private VECineSeekBar mCineVignetteSeekBar;
    private TextView mCineVignetteNumber;
    private VECineRecyclerViewAdapter mCineRecyclerViewAdapter;
    /**
     * Ratio mode reported by the host. When the host returns -1, onCreateView falls back to the
     * saved value or 0, and onSaveInstanceState stores it under RATIO_SAVE_KEY.
     */
    private int mCurrentRatio;
    /**
     * Tag under which the detail dialog is shown and looked up again, so a recreated fragment
     * reuses the dialog instance already held by the fragment manager.
     */
    private String TAG_CINE_DETAILVIEW_DIALOG_FRAGMENT = "cineDetailDialogFragment";
    private VECineDetailViewDialogFragment mCineDetailViewDialogFragment;
    private VECineSeekBar mCineStrengthSeekBar;
    private TextView mCineStrengthNubmer;
    /**
     * Main-thread handler that carries the delayed bubble hide. onStop clears all of its pending
     * callbacks.
     */
    final Handler handler = new Handler();
    private LinearLayout mFunctionBarArea;
    private TextView mCineInitHelpText;
    private RelativeLayout mCineListArea;
    private LinearLayout mStrengthSeekbarLayout;
    private RelativeLayout mSpaceStart;
    private RelativeLayout mSpaceCenter;
    private RelativeLayout mSpaceEnd;
    private LinearLayout mVignetteSeekbarLayout;

    /**
     * True while the first (None) effect is in force. When the next non-None effect is picked,
     * this flag causes strength to be reset to 100.
     */
    boolean mIsNoneSelected = true;
    /**
     * Position of the last clicked effect, used to scroll the list back to it after a
     * configuration change. Only item clicks set it, so it starts at 0.
     */
    private int mSelectedPos = 0;

    private static final String RATIO_SAVE_KEY = "cur_ratio";
    private static final String selectedKey = "selected_key";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the edit data only when arguments exist. init reads mEditData without a check, so
        // it must be non-null by the time onCreateView runs.
        if (getArguments() != null) {
            VLog.d(TAG, "getEditdata");
            mEditData = (VEEditData) getArguments().getParcelable("EditData");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cine_effect, container, false);
        mCurrentRatio = mCallback.getCurrentRatioMode();

        // If the inflated root is not a ViewGroup, findViews and init are skipped and every view
        // field stays null.
        if( view instanceof ViewGroup){
            ViewGroup root = (ViewGroup)view;
            findViews(root);
            init(savedInstanceState);
            // The ratio is read again after init. A value of -1 means the engine is not ready, so
            // the saved ratio is used if present, otherwise 0.
            mCurrentRatio = mCallback.getCurrentRatioMode();
            if (mCurrentRatio == -1) {
                VLog.i(TAG, "Engine null state");
                if(savedInstanceState != null && savedInstanceState.containsKey(RATIO_SAVE_KEY)){
                    mCurrentRatio = savedInstanceState.getInt(RATIO_SAVE_KEY) ;
                } else{
                    VLog.i(TAG, "No saved instance");
                    mCurrentRatio = 0;
                }
            }
        }

        // Runs after init, which sets the flag to false whenever saved state exists, so the saved
        // flag overrides that value.
        if (savedInstanceState != null && savedInstanceState.containsKey(selectedKey)) {
            mIsNoneSelected = savedInstanceState.getBoolean(selectedKey);
        }

        // Tells the host the cine screen is active. onDestroyView sends the matching false.
        mCallback.onCineEffectResumed(true);
        return view;
    }


    /**
     * Looks up every view used later. On tablets the labels and numbers get the larger text
     * styles.
     */
    private void findViews(ViewGroup root) {
        mFunctionBarArea = (LinearLayout) root.findViewById(R.id.cine_function_bar_area);
        mCineVignetteArea = (RelativeLayout) root.findViewById(R.id.cine_vignette_area);
        mCineVingetteName =  (TextView) root.findViewById(R.id.cine_vignette_name);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mCineVingetteName, R.style.cine_category_text_t);
        }
        mCineVignetteSeekBar = (VECineSeekBar) root.findViewById(R.id.cine_vignette_seekbar);
        mCineVignetteNumber = (TextView) root.findViewById(R.id.cine_vignette_number);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mCineVignetteNumber, R.style.cine_time_number_t);
        }
        mCineStrengthArea = (RelativeLayout) root.findViewById(R.id.cine_strength_area);
        mCineStrengthName = (TextView) root.findViewById(R.id.cine_strength_name);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mCineStrengthName, R.style.cine_category_text_t);
        }
        mCineStrengthSeekBar = (VECineSeekBar) root.findViewById(R.id.cine_strength_seekbar);
        mCineStrengthNubmer = (TextView) root.findViewById(R.id.cine_strength_number);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mCineStrengthNubmer, R.style.cine_time_number_t);
        }
        mCineRecyclerView = (RecyclerView) root.findViewById(R.id.cine_scrollview);
        mCineListArea = (RelativeLayout) root.findViewById(R.id.cine_list_area);
        mCineInitHelpText = (TextView) root.findViewById(R.id.cine_init_guide_txt);
        // Called here because it needs mCineInitHelpText, which the line before has just found.
        setInitHelpBubbleMaxWidth();
        mSpaceStart = (RelativeLayout)root.findViewById(R.id.space_start);
        mSpaceCenter = (RelativeLayout)root.findViewById(R.id.space_center);
        mSpaceEnd = (RelativeLayout)root.findViewById(R.id.space_end);
        mStrengthSeekbarLayout = (LinearLayout) root.findViewById(R.id.strength_seekbar_layout);
        mVignetteSeekbarLayout = (LinearLayout) root.findViewById(R.id.vignette_seekbar_layout);
    }

    private void init(Bundle savedInstanceState) {

        mCineEffectLayoutManager = new VERecyclerViewLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        // With no item animator, the frequent notifyDataSetChanged calls redraw items in place
        // without change animations.
        mCineRecyclerView.setItemAnimator(null);
        mCineRecyclerView.setLayoutManager(mCineEffectLayoutManager);
        // The adapter receives the current effect id so it can mark the selected item.
        mCineRecyclerViewAdapter = new VECineRecyclerViewAdapter(getContext(), mEditData.getCineEffectInfo().getmCineEffectId());
        mCineRecyclerViewAdapter.setHasStableIds(true);
        mCineRecyclerView.setAdapter(mCineRecyclerViewAdapter);
        mCineRecyclerView.addOnItemTouchListener(mRecyclerItemTouchListener);
        mCineRecyclerViewAdapter.setOnItemClickListener(mCineItemClickListener);
        mCineRecyclerViewAdapter.setOnItemLongClickListener(mCineItemLongClickListener);
        mCineRecyclerViewAdapter.notifyDataSetChanged();

        // Both sliders run from 0 to 100. Vignette shows a tenth of that value, while strength
        // shows it unchanged and sends it scaled by 1000.
        mCineVignetteSeekBar.setMax(100);
        mCineStrengthSeekBar.setMax(100);
        ViewGroup.LayoutParams layoutParams = mCineVignetteSeekBar.getLayoutParams();
        // The track length comes from the dimension, with the start padding added on both sides.
        // For example, padding 16 px and length 300 px give a width of 332 px. Both sliders get
        // this same width.
        layoutParams.width = mCineVignetteSeekBar.getPaddingStart() * 2 +
                getResources().getDimensionPixelSize(R.dimen.cine_vignette_seekbar_length);

        mCineVignetteSeekBar.setLayoutParams(layoutParams);
        layoutParams = mCineStrengthSeekBar.getLayoutParams();
        layoutParams.width = mCineVignetteSeekBar.getPaddingStart() * 2 +
            getResources().getDimensionPixelSize(R.dimen.cine_vignette_seekbar_length);
        mCineStrengthSeekBar.setLayoutParams(layoutParams);
        mCineVignetteSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Last raw value seen, kept so onStopTrackingTouch can commit it.
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromSeekBar) {
                // The displayed number is the raw value divided by 10 with integer division, so 57
                // shows as 5. This local shadows the field, which is assigned below.
                int progress = i/10;
                mCineVignetteNumber.setText(String.format(Locale.getDefault(), "%d", progress));
                VLog.d(TAG, "real vignette : " + i);
                // Each step is forwarded to the host with the raw value for a live preview.
                mCallback.onVignetteChanged(i);
                this.progress = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is paused while dragging, and the strength slider is disabled so only
                // one slider moves at a time.
                if (VEEngineBase.PLAY_STATE.PLAY.equals(mCallback.getEngineState())) {
                    mCallback.onVideoPause();
                }
                if (mCineStrengthSeekBar != null) {
                    mCineStrengthSeekBar.setEnabled(false);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                VLog.d(TAG, "vignette progress done : " + progress);
                // On release, the last value is committed to the edit data, reported as done, and
                // then sent once more as a plain change.
                mEditData.getCineEffectInfo().setVignette(progress);
                mCallback.onVignetteChangedDone(progress);
                mCallback.onVignetteChanged(progress);
                if (mCallback != null) {
                    mCallback.onRefershSaveButtonByStyleView();
                }
                if (mCineStrengthSeekBar != null) {
                    mCineStrengthSeekBar.setEnabled(true);
                }
            }
        });
        mCineStrengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromSeekBar) {
                VLog.d(TAG, "strength : " + i);
                // Strength is shown raw but sent to the host times 1000, so 75 becomes 75000.
                mCineStrengthNubmer.setText(String.format(Locale.getDefault(), "%d", i));
                this.progress = i;
                mCallback.onCineEffectStrengthChanged(i*1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (VEEngineBase.PLAY_STATE.PLAY.equals(mCallback.getEngineState())) {
                    mCallback.onVideoPause();
                }
                if (mCineVignetteSeekBar != null) {
                    mCineVignetteSeekBar.setEnabled(false);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                VLog.d(TAG, "progress : " + progress);
                mEditData.getCineEffectInfo().setStrength(progress);
                mCallback.onCineEffectStrengthChangedDone(progress*1000);
                if (mCallback != null) {
                    mCallback.onRefershSaveButtonByStyleView();
                }
                // After release the strength slider stays disabled, and the vignette slider
                // disabled at drag start is not re-enabled here. onSetTimeDone re-enables both.
                mCineStrengthSeekBar.setEnabled(false);
            }
        });
        // When the fragment is recreated or the effect was edited before, the sliders take their
        // values from the edit data. Because the listeners are already attached, setProgress also
        // fires onProgressChanged when the value changes, which forwards it to the host.
        if (savedInstanceState != null || mEditData.getCineEffectInfo().isCineEdited()) {
            mCineStrengthSeekBar.setProgress(mEditData.getCineEffectInfo().getStrength());
            mCineStrengthNubmer.setText(String.format(Locale.getDefault(), "%d",
                    mEditData.getCineEffectInfo().getStrength()));
            mCineVignetteSeekBar.setProgress(mEditData.getCineEffectInfo().getVignette());
            // Same divide-by-ten display as the vignette listener, so a stored 80 shows as 8.
            mCineVignetteNumber.setText(String.format(Locale.getDefault(), "%d",
                    mEditData.getCineEffectInfo().getVignette() / 10));
            mIsNoneSelected = false;
        } else { // first start
            // First-start defaults: full strength (100) and no vignette (0).
            mCineStrengthSeekBar.setProgress(100);
            mCineStrengthNubmer.setText(String.format(Locale.getDefault(), "%d", 100));
            mCineVignetteSeekBar.setProgress(0);
            mCineVignetteNumber.setText(String.format(Locale.getDefault(), "%d", 0));
        }

        if(getActivity() != null) {
            // Looks for a dialog the fragment manager already holds under the tag, for example
            // after rotation, before creating a new one.
            mCineDetailViewDialogFragment = (VECineDetailViewDialogFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag(TAG_CINE_DETAILVIEW_DIALOG_FRAGMENT);
        } else {
            VLog.e(TAG, "activity null");
        }
        if (mCineDetailViewDialogFragment == null) {
            mCineDetailViewDialogFragment = new VECineDetailViewDialogFragment();
        }
        setLayout(getResources().getConfiguration());
        // Registering this listener makes the help bubble try to appear after the next layout
        // pass, once item positions are known.
        mCineInitHelpText.getViewTreeObserver().addOnGlobalLayoutListener(mGloabalLayoutListener);

        // hide the help bubble after a short delay
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Three seconds after init, the bubble is hidden. Hiding also records it as shown
                // in preferences.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        helpBubbleVisibility(false);
                    }
                }, 3000);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        VLog.d(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        VLog.d(TAG);
    }

    @Override
    public void onStop() {
        super.onStop();
        VLog.d(TAG);
        // Drops the pending timed hide and hides the bubble at once, which also marks it as shown.
        handler.removeCallbacksAndMessages(null);
        helpBubbleVisibility(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the true sent from onCreateView.
        mCallback.onCineEffectResumed(false);
        VLog.d(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        VLog.d(TAG);
        if (mCallback != null ) {
            // Lets the host update its save button each time the screen returns.
            mCallback.onRefershSaveButtonByStyleView();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Relayouts the sliders, rebinds the list, then scrolls so the selected item sits near the
        // horizontal screen center.
        setLayout(newConfig);
        if (mCineRecyclerViewAdapter != null) {
            mCineRecyclerViewAdapter.notifyDataSetChanged();
            if(mCineEffectLayoutManager != null && getActivity() != null) {
                // The offset is the screen center minus half the list height, where the list
                // height is the screen height times a ratio from string resources. For example,
                // width 1080, height 2000 and ratio 0.1 give 540 − 100 = 440.
                int mScreenCenter = VEUtils.getScreenWidth(getActivity()) / 2;
                int mItemCenter = 0;
                if(VENotchDisplayUtils.isPortraitByDegreeCheck(getActivity())){
                    mItemCenter = (int) (VEUtils.getScreenHeightForCine(getActivity()) * Double.parseDouble(getResources().getString(R.string.cine_effect_port_listHeight))) / 2;
                } else if(VENotchDisplayUtils.NOTCH_DISPLAY && !getActivity().isInMultiWindowMode()) {
                    mScreenCenter -= ((int) (VEUtils.getScreenHeightForCine(getActivity()) * Double.parseDouble(getResources().getString(R.string.cine_effect_land_listHeight))) / 2);
                    mItemCenter = VENotchDisplayUtils.getNotchPadding(getContext()) / 2;
                }else {
                    mItemCenter = (int) (VEUtils.getScreenHeightForCine(getActivity()) * Double.parseDouble(getResources().getString(R.string.cine_effect_land_listHeight))) / 2;
                }
                // Any exception from scrolling is caught and printed, so the configuration change
                // still completes.
                try {
                    mCineEffectLayoutManager.scrollToPositionWithOffset(mSelectedPos, mScreenCenter - mItemCenter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        if (mCallback != null) {
            mCallback.onCineEffectResumed(true);
        }
        // A visible bubble is re-registered for the next layout, so it is placed again for the new
        // orientation.
        if(mCineInitHelpText != null && mCineInitHelpText.getVisibility() == View.VISIBLE){
            mCineInitHelpText.getViewTreeObserver().addOnGlobalLayoutListener(mGloabalLayoutListener);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (mCallback != null) {
            mCallback.onCineEffectResumed(true);
        }
        // setLayout hides both slider areas in multi-window mode, so it must run again whenever
        // that mode changes.
        setLayout(getResources().getConfiguration());
        if (mCineRecyclerViewAdapter != null) {
            mCineRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rearranges the function bar for the orientation and decides which slider areas show. The
     * parameter objects are fetched from the views, changed in place, and set back at the end so
     * the changes take effect.
     */
    private void setLayout(Configuration configuration) {

        VLog.d(TAG, "config : " + configuration.orientation);

        RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) (mCineListArea.getLayoutParams());
        LinearLayout.LayoutParams vignetteAreaParams =
                (LinearLayout.LayoutParams) mCineVignetteArea.getLayoutParams();
        LinearLayout.LayoutParams vignetteSeekbarParam =
                (LinearLayout.LayoutParams) mCineVignetteSeekBar.getLayoutParams();
        LinearLayout.LayoutParams strengthAreaParams =
                (LinearLayout.LayoutParams) mCineStrengthArea.getLayoutParams();
        LinearLayout.LayoutParams strengthSeekbarParam =
                (LinearLayout.LayoutParams) mCineStrengthSeekBar.getLayoutParams();
        RelativeLayout.LayoutParams vignetteNameParams =
                (RelativeLayout.LayoutParams) mCineVingetteName.getLayoutParams();
        RelativeLayout.LayoutParams strengthNameParams =
                (RelativeLayout.LayoutParams) mCineStrengthName.getLayoutParams();
        RelativeLayout.LayoutParams functionParams = (RelativeLayout.LayoutParams) mFunctionBarArea.getLayoutParams();
        RelativeLayout.LayoutParams strengthSeekbarLayout = (RelativeLayout.LayoutParams) mStrengthSeekbarLayout.getLayoutParams();
        RelativeLayout.LayoutParams vignetteSeekbarLayout = (RelativeLayout.LayoutParams) mVignetteSeekbarLayout.getLayoutParams();

        // Portrait stacks the two sliders vertically, with fixed spacer heights and a fixed slider
        // length.
        if (VENotchDisplayUtils.isPortraitByDegreeCheck(getActivity())) {
            mFunctionBarArea.getLayoutParams().height = getResources().
                    getDimensionPixelSize(R.dimen.cine_function_height_port);
            mFunctionBarArea.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams startParams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, getResources().
                    getDimensionPixelSize(R.dimen.cine_seekbar_top_margin_port));
            mSpaceStart.setLayoutParams(startParams);
            LinearLayout.LayoutParams centerParams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, getResources().
                    getDimensionPixelSize(R.dimen.cine_seekbar_center_margin_port));
            mSpaceCenter.setLayoutParams(centerParams);
            LinearLayout.LayoutParams endParams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, getResources().
                    getDimensionPixelSize(R.dimen.cine_seekbar_bottom_margin_port));
            mSpaceEnd.setLayoutParams(endParams);
            vignetteAreaParams.weight = 0;
            strengthAreaParams.weight = 0;
            vignetteAreaParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            vignetteNameParams.setMarginStart(mCineVignetteSeekBar.getPaddingStart());
            vignetteSeekbarParam.weight = 0;
            vignetteSeekbarParam.width = getResources().getDimensionPixelSize(R.dimen.cine_vignette_seekbar_length);
            vignetteSeekbarLayout.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            strengthSeekbarLayout.width =  LinearLayout.LayoutParams.WRAP_CONTENT;
            strengthAreaParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            strengthNameParams.setMarginStart(mCineStrengthSeekBar.getPaddingStart());
            strengthSeekbarParam.weight = 0;
            strengthSeekbarParam.width = getResources().getDimensionPixelSize(R.dimen.cine_vignette_seekbar_length);
        } else {
            mFunctionBarArea.getLayoutParams().height = getResources().
                    getDimensionPixelSize(R.dimen.cine_function_height_land);
            mFunctionBarArea.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            // One parameter object is shared by the start and end spacers, so both get the same
            // weight.
            mSpaceStart.setLayoutParams(spaceParams);
            mSpaceEnd.setLayoutParams(spaceParams);
            LinearLayout.LayoutParams centerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.6f);
            mSpaceCenter.setLayoutParams(centerParams);
            vignetteAreaParams.weight = 9.4f;
            strengthAreaParams.weight = 9.4f;
            vignetteAreaParams.width = 0;
            vignetteNameParams.setMarginStart(mCineVignetteSeekBar.getPaddingStart());
            vignetteSeekbarParam.width = 0;
            vignetteSeekbarParam.weight = 1;
            vignetteSeekbarLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
            strengthSeekbarLayout.width =  LinearLayout.LayoutParams.MATCH_PARENT;
            strengthAreaParams.width = 0;
            strengthSeekbarParam.width = 0;
            strengthSeekbarParam.weight = 1;
            strengthNameParams.setMarginStart(mCineStrengthSeekBar.getPaddingStart());
        }


        // In multi-window mode both areas are hidden, and the list is anchored to the parent
        // bottom instead of sitting above the bar.
        if (getActivity() != null && getActivity().isInMultiWindowMode()) {
            mCineStrengthArea.setVisibility(View.GONE);
            mCineVignetteArea.setVisibility(View.GONE);
            listParams.removeRule(RelativeLayout.ABOVE);
            listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            mCineStrengthArea.setVisibility(View.VISIBLE);
            mCineVignetteArea.setVisibility(View.VISIBLE);
            // The first id in CINE_EFFECT_IDS is None, which has nothing to adjust, so both
            // sliders are hidden for it.
            if (mEditData.getCineEffectInfo().getmCineEffectId().equalsIgnoreCase(VECineConstants.CINE_EFFECT_IDS[0])) {
                mCineStrengthArea.setVisibility(View.GONE); // None
                mCineVignetteArea.setVisibility(View.GONE); // None
            } else {
                mCineStrengthArea.setVisibility(View.VISIBLE);
                mCineVignetteArea.setVisibility(View.VISIBLE);
            }
        }
        mCineListArea.setLayoutParams(listParams);
        mCineVignetteArea.setLayoutParams(vignetteAreaParams);
        mCineStrengthArea.setLayoutParams(strengthAreaParams);
        mVignetteSeekbarLayout.setLayoutParams(vignetteSeekbarLayout);
        mStrengthSeekbarLayout.setLayoutParams(strengthSeekbarLayout);
        mCineStrengthSeekBar.setLayoutParams(strengthSeekbarParam);
        mCineVingetteName.setLayoutParams(vignetteNameParams);
        mCineStrengthName.setLayoutParams(strengthNameParams);
        mFunctionBarArea.setLayoutParams(functionParams);
    }

    /**
     * Fires on every global layout. helpBubbleVisibility removes this listener first, so each
     * registration shows the bubble at most once.
     */
    ViewTreeObserver.OnGlobalLayoutListener mGloabalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            helpBubbleVisibility(true);
        }
    };

    /**
     * Hiding sets the bubble GONE, tells the adapter and stores the shown flag. Showing happens
     * only while that flag is unset, so a hidden bubble is not displayed again while the
     * preference stays set.
     */
    private void helpBubbleVisibility(boolean visibility) {
        VLog.d(TAG, "show : " + visibility);
        if(mCineInitHelpText != null) {
            // Removed on both paths, so neither a hide nor a show is followed by another
            // layout-triggered show.
            mCineInitHelpText.getViewTreeObserver().removeOnGlobalLayoutListener(mGloabalLayoutListener);
        }
        SharedPreferences mPref = null;
        if (getActivity() != null) {
            mPref = getActivity().getSharedPreferences("com.lge.videostudio_preferences", Context.MODE_PRIVATE);
        }
        if (mCineInitHelpText != null && !visibility) {
            mCineInitHelpText.setVisibility(View.GONE);
            mCineRecyclerViewAdapter.setmBubbleOn(false);
            mCineRecyclerViewAdapter.notifyDataSetChanged();
            if(mPref != null){
                SharedPreferences.Editor e = mPref.edit();
                e.putBoolean("cine_init_help_bubble_shown", true);
                e.apply();
            }
        } else {
            if (mCineInitHelpText != null) {
                if (getContext() != null && mPref != null) {
                    if (!mPref.getBoolean("cine_init_help_bubble_shown", false)) {
                        int helpTextXPosition = 0;
                        int[] location = new int[2];
                        // Centers the bubble over the third item: its screen x minus half the
                        // width difference. An item at 400 with width 200 and a bubble 500 wide
                        // gives 400 − 150 = 250.
                        View item = mCineEffectLayoutManager.findViewByPosition(2);
                        if (item != null) {
                            item.getLocationOnScreen(location);
                            helpTextXPosition = location[0] - (mCineInitHelpText.getMeasuredWidth() - item.getWidth()) / 2;
                        } else {
                            VLog.d(TAG, "item null");
                            // If the item is not laid out yet, its width is estimated from
                            // dimensions, and two item widths give the third item's left edge.
                            // With item 180 and bubble 500 this gives 360 − 160 = 200.
                            int itemWidth = getResources().getDimensionPixelSize(R.dimen.cine_list_area_height) + getResources().getDimensionPixelSize(R.dimen.cine_effect_list_padding_side) * 2;
                            helpTextXPosition = itemWidth * 2 - (mCineInitHelpText.getMeasuredWidth() - itemWidth) / 2;
                        }
                        // On a notch display rotated to 90 degrees, the bubble is shifted left by
                        // the notch padding.
                        if (VENotchDisplayUtils.NOTCH_DISPLAY && (VENotchDisplayUtils.getDefaultDisplayRotation()) == Surface.ROTATION_90 && getActivity() != null) {
                            helpTextXPosition -= VENotchDisplayUtils.getNotchPadding(getContext());
                        }
                        VLog.d(TAG, "helpTextXPosition : " + helpTextXPosition);
                        mCineInitHelpText.setX(helpTextXPosition);
                        mCineInitHelpText.setVisibility(View.VISIBLE);
                        mCineInitHelpText.bringToFront();
                        mCineRecyclerViewAdapter.setmBubbleOn(true);
                        mCineRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }

            }
        }
    }

    private void setInitHelpBubbleMaxWidth() {
            int screenWidth = VEUtils.getScreenWidth(getActivity());
            // Caps the bubble at 42.22 percent of the screen width, so 1080 px gives 455 px.
            int helpTextMaxWidth = (int) (screenWidth * 0.4222F);
            mCineInitHelpText.setMaxWidth(helpTextMaxWidth);
    }

    private AdapterView.OnItemClickListener mCineItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            // The list position indexes CINE_EFFECT_IDS directly, so adapter positions must follow
            // that array's order.
            String cineEffectId = VECineConstants.CINE_EFFECT_IDS[position];
            mSelectedPos = position;
            VLog.d(TAG, "CINE id : " + cineEffectId);

            // The analytics intent is wrapped so that a failure there does not stop the selection.
            try {
                MltUtil.sendIntent(getContext(), "VideoStudio_Cine_filter_Select", cineEffectId);
            } catch (Exception e) {
                VLog.e(TAG, "mlt log error");
            }

            mCallback.onVideoPause();
            // Choosing None resets vignette to 0. Strength is left untouched, and the flag is set
            // so the next real effect starts at full strength.
            if (cineEffectId.equalsIgnoreCase(VECineConstants.CINE_EFFECT_IDS[0])) { // None
                mEditData.getCineEffectInfo().setVignette(0);
                mCineVignetteNumber.setText(String.format(Locale.getDefault(), "%d", 0));
                mCineVignetteSeekBar.setProgress(0);
                mCallback.onVignetteChangedDone(0);
                mIsNoneSelected = true; // remove effect
            } else { // other effect
                // Only the first effect after None resets strength to 100, sending 100000 to the
                // host. Switching between two real effects keeps the current strength.
                if (mIsNoneSelected) { // applied first effect
                    mEditData.getCineEffectInfo().setStrength(100);
                    mCineStrengthNubmer.setText(String.format(Locale.getDefault(), "%d", 100));
                    mCineStrengthSeekBar.setProgress(100);
                    mCallback.onCineEffectStrengthChangedDone(100*1000);
                    mIsNoneSelected = false;
                }
            }
            mEditData.getCineEffectInfo().setCineEffectId(cineEffectId);
            mCallback.onCineEffectChanged(cineEffectId);
            if (mCineRecyclerViewAdapter != null) {
                mCineRecyclerViewAdapter.setmCurrentCineEffect(cineEffectId);
                mCineRecyclerViewAdapter.notifyDataSetChanged();
            }
            // Relayout shows or hides the slider areas for the new effect before the save button
            // is refreshed.
            setLayout(getResources().getConfiguration());
            mCallback.onRefershSaveButtonByStyleView();

        }
    };

    private AdapterView.OnItemLongClickListener mCineItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // None has no detail image. Returning true consumes the long press without opening the
            // dialog.
            if(position == 0) {
                return true;
            }

            if (mCineDetailViewDialogFragment != null) {
                mCineDetailViewDialogFragment.setCineDetailImage(position);
                if (getActivity() != null) {
                    mCineDetailViewDialogFragment.show(getActivity().getSupportFragmentManager()
                            , TAG_CINE_DETAILVIEW_DIALOG_FRAGMENT);
                } else {
                    VLog.e(TAG, "activity null");
                }
            }
            return false;
        }
    };

    /**
     * Never intercepts, so scrolling and clicks pass through. It only reacts to the touch stream
     * around the list.
     */
    private RecyclerView.OnItemTouchListener mRecyclerItemTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Lifting the finger closes a detail dialog opened by a long press, so the preview
            // lasts only while the finger is held down.
            if (e.getAction() == MotionEvent.ACTION_UP) {
                if (mCineDetailViewDialogFragment != null && mCineDetailViewDialogFragment.isResumed()) {
                    mCineDetailViewDialogFragment.dismissDialog();
                }
            }
            // The first touch on the list hides a visible bubble for good.
            if(e.getAction() == MotionEvent.ACTION_DOWN && mCineInitHelpText != null && mCineInitHelpText.getVisibility() == View.VISIBLE) {
                helpBubbleVisibility(false);
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };

    /**
     * A screen height of -1 means it could not be read, so the given default is returned.
     * Otherwise the height is scaled, for example 2000 × 0.1 = 200.
     */
    public int getHeightByRatio(int defaultHeight, double ratio) {
        int screenHeight = VEUtils.getScreenHeightForCine(getActivity());
        if (screenHeight != -1) {
            return (int) (screenHeight * ratio);
        }
        else {
            VLog.d(TAG, "ScreenHeight -1");
            return defaultHeight;
        }
    }

    /**
     * Same rule for width: -1 returns the default, otherwise the width is scaled and truncated to
     * an int.
     */
    public int getWidthByRatio(int defaultWidth, double ratio) {
        int screenWidth = VEUtils.getScreenWidthForCine(getActivity());
        if (screenWidth != -1) {
            return (int) (screenWidth * ratio);
        } else {
            VLog.d(TAG, "ScreenWidth -1");
            return defaultWidth;
        }
    }

    /**
     * Re-enables both sliders after they were disabled by dragging. It is the only shown method
     * that re-enables the vignette slider after a strength drag.
     */
    public void onSetTimeDone() {
        if (mCineStrengthSeekBar != null) {
            mCineStrengthSeekBar.setEnabled(true);
        }
        if (mCineVignetteSeekBar != null) {
            mCineVignetteSeekBar.setEnabled(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The "None selected" flag and the current ratio are saved here. Slider values are
        // restored from the edit data in init().
        outState.putBoolean(selectedKey, mIsNoneSelected);
        // onCreateView reads this back when the host reports -1 for the ratio.
        outState.putInt(RATIO_SAVE_KEY, mCurrentRatio);
    }
}
