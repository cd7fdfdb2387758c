/*
 * Shows the video editor's text-style picker together with its title and signature inputs, and
 * keeps the shared edit data in step with the user's choice. The built-in theme styles and the
 * downloaded styles are merged into one list and shown in a horizontal RecyclerView. A click
 * writes the chosen style into the VEEditData text effect info and notifies the host through
 * mCallback; in delete mode a confirmed delete uninstalls a downloaded style and tells the store
 * app. A receiver registered in init and removed in onDestroy rebuilds the list when a text asset
 * is installed. setLayout places the inputs side by side in landscape and stacked otherwise, and
 * reTypeText trims title and signature to a pixel width derived from the current ratio mode.
 */
package com.lge.videostudio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.assetcommon.VEDeleteAssetDialogFragment;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.fragment.gadget.VERecyclerViewLayoutManager;
import com.lge.videostudio.fragment.texteffect.VETextEffectItem;
import com.lge.videostudio.fragment.texteffect.VETextEffectRecyclerViewAdapter;
import com.lge.videostudio.fragment.texteffect.VETextEffectUtils;
import com.lge.videostudio.util.AppPacakgeUtil;
import com.lge.videostudio.util.MltUtil;
import com.lge.videostudio.util.VEConfig;
import com.lge.videostudio.util.VESettings;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexAssetPackageManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * mEditData, mCallback and mIsInMultiWindow are not declared here, so they come from
 * VEBaseFragment; mCallback must be set before onCreateView, which calls it unconditionally.
 */
public class VETextEffectFragment extends VEBaseFragment {
    private static final String TAG = "VETextEffectFragment";
    private LinearLayout mTextInputLayout;
    private LinearLayout mTitleUnderline;
    private LinearLayout mAuthorUnderline;
    private RelativeLayout mTitleSet;
    private RelativeLayout mAuthorSet;
    private TextView mAuthorinput;
    private TextView mTitleinput;
    /**
     * Merged-list position of the item picked for deletion, set by the delete click listener;
     * deleteTextItem reads it, so it must only run after a delete click has set it.
     */
    private int mDeleteIndex = -1;
    /**
     * Ratio mode that getStandardXByRatio turns into a reference width; it is taken from the host,
     * or from saved state or 0 when the host reports -1.
     */
    private int mCurrentRatio;


    private RelativeLayout mSpaceStart;
    private RelativeLayout mSpaceCenter;
    private RelativeLayout mSpaceEnd;

    private RecyclerView mTextRecyclerView;

    /**
     * The same list object is handed to the adapter and is cleared and refilled in
     * makeTextEffectList rather than replaced, so positions in it are adapter positions.
     */
    private ArrayList<VETextEffectItem> mTotalArrayList;
    private ArrayList<VETextEffectItem> mThemeTextEffectArrayList;
    private ArrayList<VETextEffectItem> mDownloadTextEffectArrayList;

    private VERecyclerViewLayoutManager mTextEffectLayoutManager;
    private VETextEffectRecyclerViewAdapter mTextRecyclerViewAdapter;

    private ImageButton mDeleteButton;
    /**
     * Lets onDestroy unregister only a receiver that init actually registered.
     */
    private boolean mIsAssetInstallReceiverRegistered = false;
    private ImageButton mDownloadButton;

    /**
     * True until the first onResume, so reTypeText adds the "..." suffix only on that first pass.
     */
    private boolean mIsFirstCreated = true;
    private VEDeleteAssetDialogFragment mDeleteAssetDialogFragment;
    private static final String TAG_DELETE_ASSET_DIALOG_FRAGMENT = "VEDeleteAssetDialogFragment";
    private VESmartWorldDialogFragment mSmartWorldDialogFragment;
    public static final String TAG_SMARTWORLD_DIALOG_FRAGMENT = "VESmartWorldDialogFragment";

    /**
     * Position indexes mTotalArrayList directly, which holds because the adapter was built on that
     * same list.
     */
    private AdapterView.OnItemClickListener mTextItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VLog.d(TAG, "onItemClick: " + position);
            mTextRecyclerViewAdapter.setCurrentTextEffect(position);
            mTextRecyclerViewAdapter.notifyDataSetChanged();
            VETextEffectItem item = mTotalArrayList.get(position);

            // Type 0 is the original font: only type, name and asset ID are written, so ID, pair
            // font and length limit keep the previous style's values.
            if (item.getTextEffectType() == 0) {
                mEditData.getTextEffectInfo().setTextEffectType(item.getTextEffectType());
                mEditData.getTextEffectInfo().setTextEffectName(getResources().getString(R.string.ve_original_font_PrDdefault));
                mEditData.getTextEffectInfo().setAssetID("com.lge.theme.none");
            } else {
                mEditData.getTextEffectInfo().setTextEffectID(item.getTextEffectID());
                mEditData.getTextEffectInfo().setTextEffectType(item.getTextEffectType());
                mEditData.getTextEffectInfo().setTextEffectName(item.getTextEffectName());
                mEditData.getTextEffectInfo().setPairFontID(item.getPairFontID());
                mEditData.getTextEffectInfo().setMaxTextEffectLength(item.getMaxTextLength());
                mEditData.getTextEffectInfo().setAssetID(item.getAssetID());
            }

            // Called after every field is written so the host reads the complete new style.
            mCallback.onTextEffectChanged();
        }
    };

    /**
     * Stores the position first so deleteTextItem can find the item once the dialog is confirmed.
     */
    private AdapterView.OnItemClickListener mTextItemDeleteClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VLog.d(TAG, "mTextItemDeleteClickListener: onItemClick: " + position);

            mDeleteIndex = position;
            // The isAdded check keeps a second tap from showing the same dialog instance twice.
            if (mDeleteAssetDialogFragment != null && !mDeleteAssetDialogFragment.isAdded()) {
                mDeleteAssetDialogFragment.setTitle(getResources().getString(R.string.ve_delete_text_style_single));
                mDeleteAssetDialogFragment.show(getActivity().getSupportFragmentManager(), TAG_DELETE_ASSET_DIALOG_FRAGMENT);
            }
        }
    };

    private static final String RATIO_SAVE_KEY = "cur_ratio";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments mEditData keeps whatever the base class holds;
        // getSelectedTextEffectIndex and deleteTextItem dereference it later.
        if (getArguments() != null) {
            VLog.d(TAG, "getEditdata");
            mEditData = (VEEditData) getArguments().getParcelable("EditData");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        VLog.d(TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        VLog.d(TAG, "onCreateView");
        View root = inflater.inflate(R.layout.fragment_text, container, false);

        // Views must be found before init, which attaches the adapter and listeners to them, and
        // before refreshStyleUIByStyleInfo fills the inputs.
        if (root instanceof ViewGroup) {
            findViews((ViewGroup) root);
            init();
            refreshStyleUIByStyleInfo();
            mCurrentRatio = mCallback.getCurrentRatioMode();
            // -1 from the host means no engine yet, so the value saved by onSaveInstanceState is
            // used, or 0 on a fresh start.
            if (mCurrentRatio == -1) {   // engine null state
                VLog.i(TAG, "Engine null state");
                if (savedInstanceState != null && savedInstanceState.containsKey(RATIO_SAVE_KEY)) {
                    mCurrentRatio = savedInstanceState.getInt(RATIO_SAVE_KEY);
                } else {
                    VLog.i(TAG, "No saved instance");
                    mCurrentRatio = 0;
                }
            }
        }

        // Reuses a dialog the fragment manager still holds under this tag, so a dialog shown
        // before a recreation stays the one this fragment controls.
        mDeleteAssetDialogFragment = (VEDeleteAssetDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG_DELETE_ASSET_DIALOG_FRAGMENT);
        if (mDeleteAssetDialogFragment == null) {
            mDeleteAssetDialogFragment = new VEDeleteAssetDialogFragment();
        }

        // Tells the host the text screen is active; onDestroy sends false to close the pair.
        mCallback.onTextEffectResumed(true);

        return root;
    }

    private void findViews(ViewGroup root) {
        mTextInputLayout = (LinearLayout) root.findViewById(R.id.text_input_layout);

        mSpaceStart = (RelativeLayout) root.findViewById(R.id.space_start);
        mSpaceCenter = (RelativeLayout) root.findViewById(R.id.space_center);
        mSpaceEnd = (RelativeLayout) root.findViewById(R.id.space_end);

        mTitleSet = (RelativeLayout) root
                .findViewById(R.id.text_title_set);
        mTitleinput = (TextView) root
                .findViewById(R.id.text_title_input);

        // Tablets get the ve_style_t text appearance for both inputs.
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mTitleinput, R.style.ve_style_t);
        }

        mTitleUnderline = (LinearLayout) root
                .findViewById(R.id.title_underline);

        mAuthorSet = (RelativeLayout) root
                .findViewById(R.id.text_author_set);
        mAuthorinput = (TextView) root
                .findViewById(R.id.text_author_input);

        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mAuthorinput, R.style.ve_style_t);
        }

        mAuthorUnderline = (LinearLayout) root
                .findViewById(R.id.author_underline);

        mTextRecyclerView = (RecyclerView) root
                .findViewById(R.id.text_scrollview);

        mDownloadButton = (ImageButton) root
                .findViewById(R.id.btn_texteffect_download);

        mDeleteButton = (ImageButton) root
                .findViewById(R.id.btn_texteffect_delete);
    }

    private void init() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("asset_installed");
        intentFilter.addAction("com.lge.videostudio.intent.action.library_deleted_on_receiver");
        // Registered on the context for the whole fragment life; onDestroy removes it using the
        // flag set next.
        getContext().registerReceiver(mAssetInstallBroadcastReceiver, intentFilter);
        mIsAssetInstallReceiverRegistered = true;

        mThemeTextEffectArrayList = new ArrayList<>();
        mDownloadTextEffectArrayList = new ArrayList<>();

        mTotalArrayList = new ArrayList<>();
        // Must run before getSelectedTextEffectIndex, which searches the merged list for the
        // current asset ID.
        makeTextEffectList();

        int selectedAssetIdx = getSelectedTextEffectIndex();

        mTextEffectLayoutManager = new VERecyclerViewLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mTextRecyclerViewAdapter = new VETextEffectRecyclerViewAdapter(getContext(), mTotalArrayList, selectedAssetIdx);
        // Set before setAdapter, since RecyclerView rejects a change to stable IDs once the
        // adapter has observers.
        mTextRecyclerViewAdapter.setHasStableIds(true);

        // With no item animator, the frequent notifyDataSetChanged calls redraw items without
        // change animations.
        mTextRecyclerView.setItemAnimator(null);
        mTextRecyclerView.setLayoutManager(mTextEffectLayoutManager);
        mTextRecyclerView.setAdapter(mTextRecyclerViewAdapter);

        mTextRecyclerViewAdapter.setOnItemClickListener(mTextItemClickListener);
        mTextRecyclerViewAdapter.setOnDeleteItemClickListener(mTextItemDeleteClickListener);
        mTextRecyclerViewAdapter.notifyDataSetChanged();

        mTitleSet.setOnClickListener(mClickListener);
        mAuthorSet.setOnClickListener(mClickListener);

        //== Delete Mode
        if (mDownloadTextEffectArrayList.isEmpty()) {
            mDeleteButton.setVisibility(View.GONE);
        } else {
            mDeleteButton.setVisibility(View.VISIBLE);
        }

        if (VEConfig.isSupportAssetDownload(getContext())) {
            mDownloadButton.setVisibility(View.VISIBLE);
        } else {
            mDownloadButton.setVisibility(View.GONE);
        }

        mDownloadButton.setOnClickListener(mClickListener);
        mDeleteButton.setOnClickListener(mClickListener);

        // Applies the orientation layout once the views have their listeners and data.
        setLayout(getResources().getConfiguration());
    }

    /**
     * Theme styles come first and downloads after, so with 3 theme and 2 downloaded styles the
     * downloads sit at positions 3 and 4.
     */
    private void makeTextEffectList() {
        VETextEffectUtils.loadThemeTextEffectList(getContext(), mThemeTextEffectArrayList);
        VETextEffectUtils.loadDownloadTextEffectList(getContext(), mDownloadTextEffectArrayList);

        VLog.d(TAG, "theme TextEffect list size = " + mThemeTextEffectArrayList.size());
        VLog.d(TAG, "download TextEffect list size = " + mDownloadTextEffectArrayList.size());

        // Clearing before adding keeps repeated refreshes from duplicating entries in the merged
        // list.
        mTotalArrayList.clear();
        if (mThemeTextEffectArrayList.size() > 0) {
            mTotalArrayList.addAll(mThemeTextEffectArrayList);
        }

        if (mDownloadTextEffectArrayList.size() > 0) {
            mTotalArrayList.addAll(mDownloadTextEffectArrayList);
        }

        VLog.d(TAG, "merged TextEffect list size = " + mTotalArrayList.size());
    }

    /**
     * Copies title and signature from the style info into the inputs; nothing happens when no edit
     * data is present.
     */
    public void refreshStyleUIByStyleInfo() {
        if (mEditData != null) {
            mTitleinput.setText(mEditData.getStyleInfo().getTitle());
            mAuthorinput.setText(mEditData.getStyleInfo().getSignature());
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        VLog.d(TAG, "onMultiWindowModeChanged: " + isInMultiWindowMode);
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Multi-window forces the portrait arrangement in setLayout, so the layout is redone when
        // that mode changes.
        setLayout(getResources().getConfiguration());

        mCallback.onTextEffectResumed(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mCallback.onTextEffectResumed(true);

        setLayout(newConfig);
    }

    /**
     * Rebuilds the input area for the given orientation: a horizontal row with weighted spacers,
     * or a vertical stack with fixed-height spacers, plus matching input and underline widths.
     */
    public void setLayout(Configuration config) {
        VLog.d(TAG);

        LinearLayout.LayoutParams startParams;
        LinearLayout.LayoutParams centerParams;
        LinearLayout.LayoutParams endParams;

        ViewGroup.LayoutParams tMarginParams = mTitleSet.getLayoutParams();
        ViewGroup.LayoutParams aMarginParams = mAuthorSet.getLayoutParams();
        ViewGroup.LayoutParams tInputParams = mTitleinput.getLayoutParams();
        ViewGroup.LayoutParams tUnderlineParams = mTitleUnderline.getLayoutParams();
        ViewGroup.LayoutParams aInputParams = mAuthorinput.getLayoutParams();
        ViewGroup.LayoutParams aUnderlineParams = mAuthorUnderline.getLayoutParams();

        Resources res = getResources();

        // Landscape in multi-window still takes the portrait branch, because the window may be too
        // narrow for a side-by-side row.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && !mIsInMultiWindow) {
            VLog.d(TAG, "land");

            mTextInputLayout.getLayoutParams().height = res.getDimensionPixelSize(R.dimen.text_input_height_land);
            mTextInputLayout.setOrientation(LinearLayout.HORIZONTAL);
            mTextInputLayout.setPadding(0, res.getDimensionPixelSize(R.dimen.text_input_top_margin_land), 0, res.getDimensionPixelSize(R.dimen.text_input_bottom_margin));

            tMarginParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            aMarginParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            // Width 0 with weights 1, 2 and 1 splits the free width so the center gap is twice
            // each side gap; for 400 free pixels that gives 100, 200 and 100.
            startParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            mSpaceStart.setLayoutParams(startParams);
            // Start and end share one params object; both only need weight 1.
            mSpaceEnd.setLayoutParams(startParams);

            centerParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2);
            mSpaceCenter.setLayoutParams(centerParams);

            tInputParams.width = res.getDimensionPixelSize(R.dimen.text_input_max_text_landscape);
            tUnderlineParams.width = res.getDimensionPixelSize(R.dimen.text_input_underline_width_landscape);
            aInputParams.width = res.getDimensionPixelSize(R.dimen.text_input_max_text_landscape);
            aUnderlineParams.width = res.getDimensionPixelSize(R.dimen.text_input_underline_width_landscape);
        } else {
            VLog.d(TAG, "port");

            mTextInputLayout.getLayoutParams().height = res.getDimensionPixelSize(R.dimen.text_input_height_port);
            mTextInputLayout.setOrientation(LinearLayout.VERTICAL);

            // Portrait uses fixed spacer heights, so the landscape padding is removed.
            mTextInputLayout.setPadding(0, 0, 0, 0);

            tMarginParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            aMarginParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

            startParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.text_input_top_margin));
            mSpaceStart.setLayoutParams(startParams);

            centerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.text_input_center_margin));
            mSpaceCenter.setLayoutParams(centerParams);

            endParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.text_input_bottom_margin));
            mSpaceEnd.setLayoutParams(endParams);

            tInputParams.width = res.getDimensionPixelSize(R.dimen.text_input_max_text_portrait);
            tUnderlineParams.width = res.getDimensionPixelSize(R.dimen.text_input_underline_width_portrait);
            aInputParams.width = res.getDimensionPixelSize(R.dimen.text_input_max_text_portrait);
            aUnderlineParams.width = res.getDimensionPixelSize(R.dimen.text_input_underline_width_portrait);
        }

        // Setting the params back makes the views request a new layout with the changed widths.
        mTitleinput.setLayoutParams(tInputParams);
        mTitleUnderline.setLayoutParams(tUnderlineParams);
        mAuthorinput.setLayoutParams(aInputParams);
        mAuthorUnderline.setLayoutParams(aUnderlineParams);
    }

    /**
     * Deletes the downloaded style at mDeleteIndex: reverts the edit data if that style is in use,
     * uninstalls the package, tells the store app, rebuilds the list and restores the highlight.
     */
    public void deleteTextItem() {
        VETextEffectItem item = mTotalArrayList.get(mDeleteIndex);
        VLog.d(TAG, "item type:" + item.getTextEffectType() + " item id : " + item.getTextEffectID() + ", item name : " + item.getTextEffectName());
        // Only type 1 items are removed; any other type leaves the list and edit data untouched.
        if (item.getTextEffectType() == 1) { // user download text style.
            // Reset to the original font if the deleted style is in use
            if (mEditData.getTextEffectInfo().getAssetID().equalsIgnoreCase(item.getAssetID())) {
                mEditData.getTextEffectInfo().setTextEffectType(0);
                mEditData.getTextEffectInfo().setTextEffectName(getResources().getString(R.string.ve_original_font_PrDdefault));
                mEditData.getTextEffectInfo().setAssetID("com.lge.theme.none");

                // clear current Asset
                mCallback.onTextEffectChanged();

                // Position 0 is the first merged item; the highlight is recomputed after the list
                // is rebuilt.
                mTextRecyclerViewAdapter.setCurrentTextEffect(0);
            }

            // asset remove
            nexAssetPackageManager pm = nexAssetPackageManager.getAssetPackageManager(getContext());
            // The package is found by the item's text effect ID, while the broadcast below carries
            // its index.
            pm.uninstallPackageById(item.getTextEffectID());

            // Notify the store app of the deleted asset
            Intent intent = new Intent();
            intent.setClassName("com.lge.lgworld", "com.lge.lgworld.QVEBroadcastReceiver");
            intent.setAction("com.lge.videostudio.intent.action.library_deleted_on_editor");
            // The index sent is the style's package index. The broadcast
            // is delivered only to receivers holding the given permission.
            intent.putExtra("asset_index", item.getIdx());
            getContext().sendBroadcast(intent, "com.lge.lgworld.broadcast.permission.PERMISSION");

            // A failure in the usage log is only logged so it cannot stop the deletion.
            try {
                MltUtil.sendIntent(getContext(), "VideoStudio_Text_Style_Delete");
            } catch (Exception e) {
                VLog.e(TAG, "mlt log error");
            }

            // Rebuilds the list and hides the delete button, leaving delete mode, when no
            // downloads remain.
            refreshTextEffectList();

            // Keep the highlight on the style in use now that positions may have shifted.
            mTextRecyclerViewAdapter.setCurrentTextEffect(getSelectedTextEffectIndex());
            mTextRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        VLog.d(TAG);
    }

    @Override
    public void onResume() {
        // Layout, ratio, text trimming and the list are redone on each resume, since any of them
        // may have changed while the fragment was hidden.
        mCallback.onRefershSaveButtonByStyleView();
        setLayout(getResources().getConfiguration());

        int ratio;
        ratio = mCallback.getCurrentRatioMode();
        // -1 means the engine is not ready, so the last known ratio is kept.
        if (ratio != -1) {
            mCurrentRatio = ratio;
        }
        // Must run before mIsFirstCreated is cleared so the first resume adds the "..." suffix.
        reTypeText(mIsFirstCreated);
        mIsFirstCreated = false;
        // Rebuilding here keeps the list current with assets installed or removed while paused.
        refreshTextEffectList();

        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        VLog.d(TAG);

        // The flag is not reset, so this relies on onDestroy running once per instance.
        if (mIsAssetInstallReceiverRegistered) {
            getContext().unregisterReceiver(mAssetInstallBroadcastReceiver);
        }

        // Closes the true sent in onCreateView.
        mCallback.onTextEffectResumed(false);

        super.onDestroy();
    }

    /**
     * Routes taps on the title and signature areas to the host, the download button to the store,
     * and the delete button to a delete-mode toggle.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VLog.d(TAG, "onClick : " + v.getId());
            switch (v.getId()) {
                case R.id.text_title_set:
                    mCallback.onTitleButtonClicked();
                    break;
                case R.id.text_author_set:
                    mCallback.onSignatureButtonClicked();
                    break;
                case R.id.btn_texteffect_download:
                    launchSmartWorldApp();
                    break;
                case R.id.btn_texteffect_delete:
                    // The adapter's current mode decides the toggle, so icon and adapter cannot
                    // drift apart.
                    if (mTextRecyclerViewAdapter.isDeleteMode()) {
                        setDeleteMode(false);
                    } else {
                        setDeleteMode(true);
                    }
                    break;
            }
        }
    };


    /**
     * Maps a ratio mode to a reference width in pixels; unlisted modes, -1 included, fall back to
     * 720, while mode 0 gives 1280 and mode 7 gives 1512.
     */
    private int getStandardXByRatio(int currentRatio) {
        int standard_x;

        switch (currentRatio) {
            case 1:
            case 3:
            case 4:
            case 6:
            case 8:
            case 10:
                standard_x = 720;
                break;
            case 7:
                standard_x = 1512;
                break;
            case 9:
                standard_x = 1640;
                break;
            case 5:
                standard_x = 1560;
                break;
            case 2:
                standard_x = 1440;
                break;
            case 0:
                standard_x = 1280;
                break;
            default:
                VLog.d(TAG, "default standard");
                standard_x = 720;
                break;
        }

        return standard_x;
    }

    public int getStandardXByCurrentRatio() {
        return getStandardXByRatio(mCurrentRatio);
    }

    /**
     * Trims title and signature from the end until their measured width fits a limit, then writes
     * changed text to the inputs and the host.
     */
    public void reTypeText(boolean isFirst) {
        int standard_x;
        String title_lim = mTitleinput.getText().toString();
        String author_lim = mAuthorinput.getText().toString();

        boolean isDownloadTextEffect = mCallback.onIsDownloadTextEffect();
        // Each pass removes at most one character, so each loop can shorten its string by at most
        // 1000 characters.
        for (int Cnt = 0; Cnt < 1000; Cnt++) {
            if (isDownloadTextEffect) {
                // For a downloaded style the limit is the host's overlay width at text size 65.
                if ((int) VEUtils.getStringWidthPixel(title_lim, 65, mCallback.getMainTypeface()) > mCallback.getOverlayWidth()) {
                    title_lim = title_lim.substring(0, title_lim.length() - 1);
                }
            } else {
                // For mode 0 the title limit is (1280 - 20) * 3 - 80 = 3700 pixels at text size
                // 65.
                standard_x = (getStandardXByRatio(mCurrentRatio) - 20) * 3 - 80;
                if ((int) VEUtils.getStringWidthPixel(title_lim, 65, mCallback.getMainTypeface()) > standard_x) {
                    if (title_lim.length() > 0) {
                        title_lim = title_lim.substring(0, title_lim.length() - 1);
                    }
                }
            }
        }

        for (int Cnt = 0; Cnt < 1000; Cnt++) {
            // Signature is measured at size 35 against the reference width minus the X margin and
            // 20; for mode 0 with a margin of 40 that is 1280 - 40 - 20 = 1220.
            if ((int) VEUtils.getStringWidthPixel(author_lim, 35, mCallback.getMainTypeface()) > getStandardXByRatio(mCurrentRatio) - VESettings.getXMargin() - 20) {
                if (author_lim.length() > 0) {
                    author_lim = author_lim.substring(0, author_lim.length() - 1);
                }
            }
        }

        // Inputs and host are updated only when trimming changed something, so a text that already
        // fits causes no callback.
        if (!title_lim.equalsIgnoreCase(mTitleinput.getText().toString()) || !author_lim.equalsIgnoreCase(mAuthorinput.getText().toString())) {
            if (isFirst && !title_lim.equalsIgnoreCase(mTitleinput.getText().toString())) {
                VLog.d(TAG, "Add \"...\" for shrunk string");
                // The last three kept characters become "...", so a title trimmed to "Summer Tr"
                // becomes "Summer...".
                title_lim = title_lim.substring(0, title_lim.length() - 3).concat("...");
            }

            mTitleinput.setText(title_lim);
            mAuthorinput.setText(author_lim);
            mCallback.onStyleTitleSignatureUpdate(title_lim, author_lim);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreateView when the engine reports -1.
        outState.putInt(RATIO_SAVE_KEY, mCurrentRatio);
        super.onSaveInstanceState(outState);
    }

    /**
     * ratio is used in case reTypeText method is needed.
     * It is also saved with the instance state.
     */
    public void setCurrentRatio(int ratio) {
        VLog.d(TAG, "ratio : " + ratio);
        mCurrentRatio = ratio;
    }

    /**
     * Opens the store app at a fixed category when it is available and logs the launch; otherwise
     * shows a dialog about the missing app.
     */
    public void launchSmartWorldApp() {
        if (AppPacakgeUtil.getMarketAppStatus(getContext()) == AppPacakgeUtil.AppStatus.AVAILABLE) {
            Intent intent = new Intent("com.lge.lgworld.intent.action.VIEW");

            intent.putExtra("lgworld.receiver", "LGSW_INVOKE_CATEGORY");
            intent.putExtra("CATEGORY_ID", "149");

            // NEW_TASK and CLEAR_TOP start the store in its own task and bring an existing
            // instance forward.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            try {
                MltUtil.sendIntent(getContext(), "VideoStudio_Launch_VASSET");
            } catch (Exception e) {
                VLog.e(TAG, "mlt log error");
            }
        } else {
            // Created lazily and reused; the isAdded check keeps repeated taps from showing it
            // twice.
            if (mSmartWorldDialogFragment == null) {
                mSmartWorldDialogFragment = new VESmartWorldDialogFragment();
            }

            if (!mSmartWorldDialogFragment.isAdded()) {
                mSmartWorldDialogFragment.show(getActivity().getSupportFragmentManager(), TAG_SMARTWORLD_DIALOG_FRAGMENT);
            }
        }
    }

    /**
     * Swaps the button icon between done and delete and passes the mode to the adapter, which
     * redraws the items.
     */
    public void setDeleteMode(boolean deleteMode) {
        //imagebutton state changed
        if (deleteMode) {
            mDeleteButton.setImageResource(R.drawable.btn_vs_done_nor);
        } else {
            mDeleteButton.setImageResource(R.drawable.btn_vs_delete_nor);
        }

        mTextRecyclerViewAdapter.setDeleteMode(deleteMode);
        mTextRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the merged-list position of the style in edit data: 0 for the original font,
     * otherwise the first exact asset ID match.
     */
    private int getSelectedTextEffectIndex() {
        int selectedAssetIdx = 0;
        if (mEditData.getTextEffectInfo().getTextEffectType() != 0) {
            for (selectedAssetIdx = 0; selectedAssetIdx < mTotalArrayList.size(); selectedAssetIdx++) {
                if (mTotalArrayList.get(selectedAssetIdx).getAssetID().equals(mEditData.getTextEffectInfo().getAssetID())) {
                    break;
                }
            }
            // fall back to the first item when the selected asset is not in the list
            if (selectedAssetIdx == mTotalArrayList.size()) {
                selectedAssetIdx = 0;
            }
        }
        return selectedAssetIdx;
    }

    /**
     * Rebuilds the merged list, redraws it and keeps delete mode consistent with whether any
     * downloads remain.
     */
    private void refreshTextEffectList() {
        makeTextEffectList();
        mTextRecyclerViewAdapter.notifyDataSetChanged();

        //check for delete mode
        if (mDownloadTextEffectArrayList.isEmpty()) {
            mDeleteButton.setVisibility(View.GONE);
            // Leaving delete mode when the last download is gone keeps the adapter out of a mode
            // whose button is hidden.
            if (mTextRecyclerViewAdapter.isDeleteMode()) {
                setDeleteMode(false);
            }
        } else {
            mDeleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both actions are registered in init, but only "asset_installed" is acted on here.
     */
    protected BroadcastReceiver mAssetInstallBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VLog.d(TAG, "onreceive~~~~");
            if (intent != null) {
                final String action = intent.getAction();
                // -1 when the extra is missing, which assetInstalled ignores.
                int idx = intent.getIntExtra("index", -1);

                if ("asset_installed".equals(action)) {
                    String cn = intent.getStringExtra("category.alias");
                    assetInstalled(idx, cn);
                }
            }
        }
    };

    /**
     * Looks up the installed asset whose index matches to get its ID for the usage log, then
     * rebuilds the list if the asset belongs to the text-effect category.
     */
    private void assetInstalled(int idx, String cn) {
        VLog.d(TAG, "idx : " + idx + " cn : " + cn);
        if (idx != -1) {
            String id = null;
            Locale loc = getContext().getResources().getConfiguration().locale;
            nexAssetPackageManager pm = nexAssetPackageManager.getAssetPackageManager(getContext());
            for (nexAssetPackageManager.Asset asset : pm.getInstalledAsset()) {
                if (asset.assetIdx() != idx) {
                    continue;
                }
                // id stays null when no installed asset has this index, and is logged as such.
                id = asset.assetId();

                VLog.d(TAG, "id:" + id);
                VLog.d(TAG, "name:" + asset.assetName(loc.getLanguage()));
                VLog.d(TAG, "category:" + asset.getCategoryAlias());

                break;
            }
            VLog.d(TAG, "category:" + cn);

            // Assets of other categories, or a missing alias, leave the list as it is.
            if (cn != null && cn.equals(nexAssetPackageManager.PreAssetCategoryAlias.TextEffect.toString())) {
                //== for mlt server
                try {
                    MltUtil.sendIntent(getContext(), "VideoStudio_Text_Style_Download", id);
                } catch (Exception e) {
                    VLog.e(TAG, "mlt log error");
                }

                refreshTextEffectList();

                // Downloads follow the theme styles, so the last position is in the downloaded
                // part whenever any download exists.
                mTextRecyclerView.scrollToPosition(mTotalArrayList.size() - 1);
            }
        }
    }
}
