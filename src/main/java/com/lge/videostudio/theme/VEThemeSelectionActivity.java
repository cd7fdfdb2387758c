/*
 * Lets the user preview an edit project with each installed theme template and return the pick,
 * or, in TRIPLE mode, apply a triple-shot theme to one video and encode a saved copy. onCreate
 * prepares the edit data and the engine, and updateList starts one ThemeAsyncTask per template,
 * which fills the lists on the UI thread. The engine is started from onStart or from
 * checkStateForEngineInit, and its listener attaches and sizes the preview. Grid taps apply a
 * theme directly, or asynchronously under mThemeLoadingLock for clips over 30 minutes.
 * mCurrentThemeView switches between selection (1) and delete (0) modes, and two handlers react to
 * asset expiry and smart cover changes.
 */
package com.lge.videostudio.theme;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.SmartCoverManager;
import com.lge.videostudio.R;
import com.lge.videostudio.assetcommon.VEAssetActivityBase;
import com.lge.videostudio.assetcommon.VEDeleteAssetDialogFragment;
import com.lge.videostudio.assetcommon.VEDeleteAssetProgressDialogFragment;
import com.lge.videostudio.assetcommon.VELoadingProgressDialog;
import com.lge.videostudio.autohighlight.VEAutoHighlight;
import com.lge.videostudio.engine.VEClipManager;
import com.lge.videostudio.engine.VEContent;
import com.lge.videostudio.engine.VEEngine;
import com.lge.videostudio.engine.VEEngineBase;
import com.lge.videostudio.engine.VEEngineListener;
import com.lge.videostudio.engine.VEOnContentListener;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.fragment.VEEncodingProgressFragment;
import com.lge.videostudio.fragment.VEStorageFullDialogFragment;
import com.lge.videostudio.iface.VEConstants;
import com.lge.videostudio.main.VEEncodingServiceManager;
import com.lge.videostudio.main.VEMainApplication;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorEngineView;
import com.lge.videostudio.util.MltUtil;
import com.lge.videostudio.util.VEConfig;
import com.lge.videostudio.util.VENotchDisplayUtils;
import com.lge.videostudio.util.VESettings;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lge.videostudio.util.VToast;
import com.lanlaza.nexeditorsdk.nexApplicationConfig;
import com.lanlaza.nexeditorsdk.nexAssetPackageManager;
import com.lanlaza.nexeditorsdk.nexTemplateManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Besides the asset activity base, it answers four callbacks: delete confirmation from the delete
 * dialog, cancel from the delete progress dialog, cancel from the theme loading dialog, and size
 * changes reported by the preview layout.
 */
public class VEThemeSelectionActivity extends VEAssetActivityBase implements VEDeleteAssetDialogFragment.OnDeleteAssetDialogListener, VEDeleteAssetProgressDialogFragment.DeleteAssetProgressDialogInterface, VELoadingProgressDialog.ThemeLoadingProgressDialogInterface, ThemePreviewRelativeLayout.onThemePreviewLayoutListener {

    @Override
    public void onSizeChanged() {
        // Re-registers the one-shot global layout listener, so setPreviewLayout runs after the
        // next layout pass, once mPreviewLayout has its new measured width and height. The
        // listener removes itself after a single call, so each size change adds exactly one
        // pending resize.
        mPreviewLayout.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    /**
     * Chosen in onCreate: TRIPLE when the intent carries a "triple_save" extra, otherwise THEME.
     * It decides which templates are listed, which button row shows, how the engine is started and
     * what result is returned. It is saved and restored through the instance state bundle.
     */
    private enum START_MODE {
        THEME,
        TRIPLE
    }

    /**
     * Tracks an asynchronous theme apply on long clips. A grid tap moves IDLE to PREPARING_LOAD,
     * the worker thread moves it to LOADING while holding mThemeLoadingLock, the engine's
     * completion runnable moves it to SEEKING_AFTER_LOAD_DONE, and setFirstPreviewDone returns it
     * to IDLE. The cancel button and releaseEngine also force IDLE.
     */
    private enum THEME_ASYNC_LOADING_STATE {
        IDLE,
        PREPARING_LOAD,
        LOADING,
        SEEKING_AFTER_LOAD_DONE
    }

    private static final String TAG = "VEThemeSelectionActivity";
    private static final String TAG_DELETE_ASSET_DIALOG_FRAGMENT = "VEDeleteAssetDialogFragment";
    private static final String TAG_DELETE_ASSET_PORGRESS_DIALOG_FRAGMENT = "VEDeleteAssetProgressDialogFragment";
    private static final String TAG_SPEED_NOTE_DIALOG_FRAGMENT = "VESpeedNoteDialogFragment";
    private static final String TAG_LOADING_PROGRESS_DIALOG_FRAGMENT = "VELoadingProgressDialogFragment";

    protected Button mTripleSaveButton;
    protected static final String TAG_ENCODINGPROGRESS_FRAGMENT = "ThemeEncodingProgressFragment";
    protected static final String TAG_STORAGE_FULL_DIALOG_FRAGMENT = "ThemeStorageFullDialogFragment";
    /**
     * Source of the installed templates. loadTemplate is called before each read through
     * getTemplates or getTemplateById.
     */
    private nexTemplateManager mTemplateManager;
    protected VEEngine mEngine;
    protected VEEditData mEditData;
    /**
     * mThemeGridView shows either the selection adapter or the delete adapter, depending on
     * mCurrentThemeView. mThemeHotGridView always uses mHotlistAdapter, and a tap on it opens the
     * asset store.
     */
    private HeightExpandableGridView mThemeGridView, mThemeHotGridView;
    private VEThemeSelectionAdapter mGridAdapter, mDeletelistAdatper, mHotlistAdapter;
    private Button mCancelButton, mOKButton;
    private Button mDeleteCancelButton, mDeleteButton;
    private CheckBox mSelectAllCheckBox;
    /**
     * mThemeDataList backs the selection grid and, in THEME mode, starts with the
     * "com.lge.theme.none" entry. mThemeDeleteList holds separate VEThemeData objects for the
     * non-default themes, so check flags set in delete mode never touch the selection entries.
     */
    private ArrayList<VEThemeData> mThemeDataList, mThemeDeleteList, mThemeHotlist;
    private LGVideoEditorEngineView mPreView;
    private RelativeLayout mPreviewLayout, mPreviewArea;
    private TextView mSelectAllTextView;
    private ImageButton mPlayPauseButton;
    private GestureDetector mGestureDetector;
    /**
     * 1 means selection mode and 0 means delete mode. setLayout, onConfigurationChanged, both
     * click listeners and the options menu branch on it. It is saved in the instance state, so
     * delete mode survives recreation.
     */
    private int mCurrentThemeView = 1;
    /**
     * Asset ID of the theme currently applied to the engine. updateSelection keeps it in step with
     * the grid highlight, and the OK button looks it up to build the result.
     */
    private String mSelectedAssetID;
    private LinearLayout mThemeSelectionButtons, mThemeDeleteButtons, mThemeTripleButtons, mThemeLinearLayout;
    /**
     * Set when tapping one item makes the select-all box uncheck itself. mCheckedChangeListener
     * then only clears this flag, instead of unchecking every other item.
     */
    private boolean isItemTouched = false;
    /**
     * Asset ID the activity was opened with, kept across recreation. isBaseThemeDeleted checks
     * whether it is still listed when the user leaves without OK.
     */
    private String mBaseAssetID = null;
    /**
     * Holds -1 until onStart reads the state from the event receiver. SmartCoverDelayHandler then
     * flips it between 0 and 1, and it acts only on a change from the opposite value.
     */
    private int mSmartCoverState = -1;
    private VELoadingProgressDialog mLoadingProgressDialog;
    private VEDeleteAssetProgressDialogFragment mDeleteProgressDialog;
    private VEDeleteAssetDialogFragment mDeleteAssetDialogFragment;
    private VEThemeSpeedNoteDialogFragment mThemeSpeedNoteDialogFragment;
    /**
     * True from updateList until the last ThemeAsyncTask's onPostExecute, so checkExpireTheme does
     * not walk a list that is still being filled.
     */
    private boolean mIsUpdatingList = false;
    private THEME_ASYNC_LOADING_STATE mThemeLoadingState = THEME_ASYNC_LOADING_STATE.IDLE;
    /**
     * Serializes the step from PREPARING_LOAD to LOADING on the worker thread against cancel and
     * releaseEngine on the UI thread. A cancel that takes the lock first leaves the worker to
     * return without starting a load.
     */
    private final Object mThemeLoadingLock = new Object();
    private ScrollView mGridScrollview;
    private TextView mThemeRecommandedTitlebar;
    private int mSectionBarDefaultPadding = 0;
    /**
     * Selection saved before an async apply begins. onThemeLoadingCancelButtonClicked restores it.
     */
    private String mPreviousSelectedAssetId = null;
    private START_MODE mStartMode = START_MODE.THEME;
    /**
     * One of the three flags checkStateForEngineInit waits for, together with mIsActivityStarted
     * and mIsDefaultAssetInstalledDone.
     */
    private boolean mIsSetContentDone = false;
    private VEContent mVEContent;
    protected String mOriginalTripleVideoPath;
    protected String mSecondaryPath;
    protected VEEncodingProgressFragment mEncodingProgressFragment;
    protected VEStorageFullDialogFragment mStorageFullDialogFragment;
    protected VEEncodingServiceManager mEncodingServiceManager;
    private VEDeleteThemeAsyncTask mDeleteAsyncTask;
    protected SmartCoverManager mSmartCoverManager;
    /**
     * Holds 0 for a normal save. The content listener sets it to 1 before stopping an encode, and
     * onEncodingDone then only dismisses the progress dialog and seeks to 0.
     */
    protected int mEncodingStopReason = 0;

    /**
     * Delete list taken from the saved instance state. restoreCheckedDeleteItem reads it once,
     * after the first full list load.
     */
    private ArrayList<VEThemeData> mRestoredDeleteList;

    /**
     * Becomes true after the first full list load, so the saved delete checks are restored only
     * once.
     */
    private boolean mInit = false;

    /**
     * Handles taps on the preview. onDown returns true so the detector keeps receiving the rest of
     * the gesture, and a confirmed single tap stops playback if the engine is playing.
     */
    GestureDetector.SimpleOnGestureListener mSimpleGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (VEEngineBase.PLAY_STATE.PLAY.equals(mEngine.getState())) {
                mEngine.videoStop();
            }

            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    };
    /**
     * Handles taps on both grids. In selection mode a tap applies the theme, in delete mode it
     * toggles the item's check, and in the hot grid it opens the store at that item's index.
     */
    private final AdapterView.OnItemClickListener mAdapterClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            if (parent.getId() == R.id.theme_selection_grid_view) {
                if (mCurrentThemeView == 1) {
                    // The installed package item is looked up by the theme ID of the tapped entry.
                    String _assetIdx = mThemeDataList.get(position).getThemeId();
                    nexAssetPackageManager.Item item = nexAssetPackageManager.getAssetPackageManager(getApplicationContext())
                            .getInstalledAssetItemById(_assetIdx);
                    VLog.d(TAG, "grid item click : " + _assetIdx + ", item : " + item);
                    // A theme other than none is applied only when it is installed and not
                    // expired. An uninstalled item is ignored, and an expired one opens the store
                    // for its asset index instead.
                    if (!"com.lge.theme.none".equalsIgnoreCase(_assetIdx)
                            && (item == null
                            || nexAssetPackageManager.checkExpireAsset(item.packageInfo()))) {
                        if (item != null
                                && nexAssetPackageManager.checkExpireAsset(item.packageInfo())) {
                            VLog.d(TAG, "Click expired theme");
                            launchAssetStoreAppForRecommend(item.packageInfo().assetIdx());
                        }
                    } else {
                        // Ratio mode before the change. If the new theme changes it, the preview
                        // is hidden until setFirstPreviewDone shows it again at the new size.
                        int beforeRatio = mEngine.getRatioMode();
                        final String assetIDAtPosition = mThemeDataList.get(position).getAssetID();
                        mEngine.videoPause();
                        // Tapping the theme that is already selected only pauses playback.
                        if (mSelectedAssetID == null || !mSelectedAssetID.equals(assetIDAtPosition)) {
                            // 30 * 60 * 1000 is 1,800,000 ms. Clips longer than this take the
                            // async path behind a loading dialog, and shorter ones are applied in
                            // place.
                            if (mEditData.getClipInfo().getTotalTime() > 30 * 60 * 1000) { // 30 minutes
                                // long videos get the theme set asynchronously
                                VLog.d(TAG, "onItemClick. mThemeLoadingState:" + mThemeLoadingState);
                                // Only one async apply runs at a time; taps made while the state
                                // is not IDLE are ignored.
                                if (mThemeLoadingState == THEME_ASYNC_LOADING_STATE.IDLE) {
                                    mEngine.saveCurrentProjectForSetThemeAsync();

                                    mThemeLoadingState = THEME_ASYNC_LOADING_STATE.PREPARING_LOAD;
                                    if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isAdded()
                                            && !mLoadingProgressDialog.isVisible()) {
                                        mLoadingProgressDialog.showWithCancel(getSupportFragmentManager(), TAG_LOADING_PROGRESS_DIALOG_FRAGMENT);
                                    }
                                    // Kept so the cancel button can revert both the highlight and
                                    // the style info.
                                    mPreviousSelectedAssetId = mSelectedAssetID;
                                    updateSelection(assetIDAtPosition, false);


                                    // The style info is updated before the engine finishes, so OK
                                    // and the cancel path both see the new theme. If the ID is not
                                    // listed, the first entry is used.
                                    VEThemeData data = VEThemeUtils.getThemeDataByAssetID(assetIDAtPosition, mThemeDataList);
                                    if (data == null) {
                                        VLog.i(TAG, "warning getThemeDataByAssetID null");
                                        data = mThemeDataList.get(0);
                                    }
                                    mEditData.getStyleInfo().setAssetID(data.getAssetID());
                                    mEditData.getStyleInfo().setTheme_id(data.getThemeId());
                                    mEditData.getStyleInfo().setThemeName(data.getThemeName());

                                    // The worker starts the load only if the state is still
                                    // PREPARING_LOAD when it takes the lock. A cancel or
                                    // releaseEngine in between sets IDLE, and the thread returns.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (mThemeLoadingLock) {
                                                if (mThemeLoadingState != THEME_ASYNC_LOADING_STATE.PREPARING_LOAD) {
                                                    return;
                                                }
                                                mThemeLoadingState = THEME_ASYNC_LOADING_STATE.LOADING;
                                                // The engine runs this when the async load
                                                // completes. All view and engine work is posted to
                                                // the UI thread.
                                                Runnable listener = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                VLog.d(TAG, "Loading Engine. activity started. set theme");
                                                                if (mLoadingProgressDialog != null) {
                                                                    // From here on the dialog offers no cancel.
                                                                    // onThemeLoadingCancelButtonClicked would no longer
                                                                    // see LOADING and would only remove the dialog.
                                                                    mLoadingProgressDialog.setCancelButtonEnable(false);
                                                                }
                                                                mThemeLoadingState = THEME_ASYNC_LOADING_STATE.SEEKING_AFTER_LOAD_DONE;
                                                                int ratioModeAfterApplyTheme = mEngine.getRatioMode();
                                                                if (beforeRatio != ratioModeAfterApplyTheme) {
                                                                    mPreView.setVisibility(View.INVISIBLE);
                                                                }
                                                                VLog.i(TAG, "Start set theme async");

                                                                // projectUpdate followed by a seek to 0 redraws the
                                                                // first frame with the new theme, and
                                                                // setPreviewLayout resizes the view for the new
                                                                // ratio mode.
                                                                mEngine.projectUpdate();
                                                                mEngine.videoForceSeek(0);
                                                                setPreviewLayout();
                                                            }
                                                        });
                                                    }

                                                };
                                                // The engine call is made while the lock is held. A
                                                // cancel on the UI thread therefore waits until
                                                // setThemeAsync has been issued, and then sees
                                                // LOADING.
                                                mEngine.setThemeAsync(mThemeDataList.get(position).getAssetID(), listener);
                                            }
                                        }
                                    }).start();
                                }
                            } else {
                                // Synchronous path. setTheme runs first, then updateSelection sets
                                // the BGM and mSelectedAssetID, then stop, projectUpdate and a
                                // seek to 0 refresh the preview.
                                mEngine.setTheme(mThemeDataList.get(position).getAssetID());
                                updateSelection(mThemeDataList.get(position).getAssetID(), false);
                                int ratioModeAfterApplyTheme = mEngine.getRatioMode();
                                if (beforeRatio != ratioModeAfterApplyTheme) {
                                    mPreView.setVisibility(View.INVISIBLE);
                                }
                                mEngine.videoStop();
                                mEngine.projectUpdate();
                                mEngine.videoForceSeek(0);

                                // mSelectedAssetID already holds the new ID here, because
                                // updateSelection assigned it above.
                                VEThemeData data = VEThemeUtils.getThemeDataByAssetID(mSelectedAssetID, mThemeDataList);
                                if (data == null) {
                                    VLog.i(TAG, "warning getThemeDataByAssetID null");
                                    data = mThemeDataList.get(0);
                                }

                                mEditData.getStyleInfo().setAssetID(data.getAssetID());
                                mEditData.getStyleInfo().setTheme_id(data.getThemeId());
                                mEditData.getStyleInfo().setThemeName(data.getThemeName());
                                setPreviewLayout();
                            }
                        }
                    }
                } else if (mCurrentThemeView == 0) {
                    // In delete mode the tapped entry's check is inverted. The scale animation
                    // reads the old state, before setChecked flips it.
                    boolean mEnabledItem = !mThemeDeleteList.get(position).getChecked();

                    VEThemeUtils.scaleAnimation(view, !mThemeDeleteList.get(position).getChecked());

                    mThemeDeleteList.get(position).setChecked(mEnabledItem);

                    int cnt = getSelectedDeleteItem();
                    // Keeps the select-all box in step with the items. Example with 5 items all
                    // checked: unchecking one gives cnt 4 while the box is checked, so
                    // isItemTouched is set and the box clears without clearing the other 4.
                    // Checking the last unchecked item gives cnt 5 and checks the box.
                    if (cnt >= mThemeDeleteList.size() && !mSelectAllCheckBox.isChecked()) {
                        mSelectAllCheckBox.setChecked(true);
                    } else if (mSelectAllCheckBox.isChecked()) {
                        isItemTouched = true;
                        mSelectAllCheckBox.setChecked(false);
                    }

                    // The count label and the delete button's enabled state follow every toggle.
                    mSelectAllTextView.setText(getString(R.string.vs_bgm_selected, cnt));
                    changeDeleteButtonDim();
                }
            } else if (parent.getId() == R.id.themehot_grid_view) {
                launchAssetStoreAppForRecommend(mThemeHotlist.get(position).getIndex());
            }
        }

    };
    private boolean mIsActivityStarted;
    private boolean mIsDefaultAssetInstalledDone;
    /**
     * Handles all buttons. The item for the result is the current selection or, if that is not
     * listed, the first entry. With a null or empty list, every button, play included, returns
     * early.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VEThemeData item = VEThemeUtils.getThemeDataByAssetID(mSelectedAssetID, mThemeDataList);

            if (item == null) {
                VLog.i(TAG, "warning getThemeDataByAssetID null");
                if (mThemeDataList == null || mThemeDataList.size() == 0) {
                    VLog.d(TAG, "not loaded return");
                    return;
                }
                item = mThemeDataList.get(0);
            }
            switch (v.getId()) {
                // The engine is released before finishing. If the entry theme is gone from the
                // list, the canceled result still carries the current item; otherwise the result
                // has no data.
                case R.id.theme_selection_cancel_button:
                    releaseEngine();
                    if (isBaseThemeDeleted()) {
                        VLog.d(TAG, "base theme deleted");
                        Intent result_data = new Intent();
                        result_data.putExtra("selected_theme_item", item);
                        setResult(RESULT_CANCELED, result_data);
                        finish();
                    } else {
                        setResult(RESULT_CANCELED, null);
                        finish();
                    }
                    break;
                case R.id.theme_selection_ok_button:
                    VLog.d(TAG, "ok click:" + mSelectedAssetID);

                    releaseEngine();

                    // OK returns the selected VEThemeData under "selected_theme_item" with
                    // RESULT_OK.
                    Intent result_data2 = new Intent();
                    result_data2.putExtra("selected_theme_item", item);
                    setResult(RESULT_OK, result_data2);
                    finish();
                    break;
                case R.id.theme_delete_mode_cancel_button:
                    // Leaving delete mode goes back to selection, which reloads the list.
                    switchSelectionView(1);
                    break;
                case R.id.theme_delete_mode_delete_button:
                    String title;
                    // A plural title is used when more than one item is checked.
                    if (getSelectedDeleteItem() > 1) {
                        title = getResources().getString(R.string.vs_delete_themes);
                    } else {
                        title = getResources().getString(R.string.delete_this_theme);
                    }
                    // The isAdded check keeps a second tap from showing the dialog twice. The
                    // title is set before show.
                    if (mDeleteAssetDialogFragment != null && !mDeleteAssetDialogFragment.isAdded()) {
                        mDeleteAssetDialogFragment.setTitle(title);
                        mDeleteAssetDialogFragment.show(getSupportFragmentManager(), TAG_DELETE_ASSET_DIALOG_FRAGMENT);
                    }
                    break;
                case R.id.theme_selection_play_button:
                    boolean isPaused;
                    // PAUSE and STOP both resume, and any other state pauses.
                    if (VEEngineBase.PLAY_STATE.PAUSE.equals(mEngine.getState()) || VEEngineBase.PLAY_STATE.STOP.equals(mEngine.getState())) {
                        isPaused = true;
                    } else {
                        isPaused = false;
                    }
                    VLog.d(TAG, "isPaused:" + isPaused);
                    if (isPaused) {
                        mEngine.videoResume();
                    } else {
                        mEngine.videoPause();
                    }
                    break;
                case R.id.theme_triple_save_a_copy_button:
                    tripleSaveClicked();
                    break;
            }
        }
    };
    /**
     * Engine callbacks. Many are empty here. The ones in use attach the preview, gate playback on
     * audio focus, drive the async theme cycle and handle TRIPLE-mode encoding.
     */
    protected VEEngineListener mEngineInterface = new VEEngineListener() {

        @Override
        public void onEngineInitialized(int result) {
            VLog.d(TAG);

            // Only result 0 attaches the preview. The engine view is first detached from any
            // previous parent, since a view can have only one parent, then sized and added to
            // mPreviewArea. The engine then seeks to the saved preview time.
            if (result == 0) {
                mPreView = mEngine.getEngineView();
                if (mPreView != null) {
                    ViewParent preViewParent = mPreView.getParent();
                    if (preViewParent != null) {
                        ((ViewGroup) preViewParent).removeView(mPreView);
                    }

                    setPreviewLayout();
                    mPreviewArea.addView(mPreView);
                }
                mEngine.videoForceSeek(mEngine.getPreviewTime());
            }
        }

        @Override
        public boolean onTryToPlay() {
            // Playback is allowed only when audio focus is granted. Otherwise a toast explains
            // why, with a call-specific message during a voice or video call.
            boolean ret = false;
            if (mVEExtEventReceiver != null) {
                int res = mVEExtEventReceiver.audioFocusRegister();
                VLog.d(TAG, "audio focus gain result:" + res);
                if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    ret = true;
                }
            }
            if (!ret) {
                int msgId;
                if (VEUtils.isCallStatus(getApplicationContext()) || VEUtils.isVTCallStatus(getApplicationContext())) {
                    msgId = R.string.play_error_msg_while_calling;
                } else {
                    msgId = R.string.play_error_msg;
                }
                VToast.show(VEThemeSelectionActivity.this, msgId);
            }
            return ret;
        }

        @Override
        public void onPlayEnd() {
            VLog.d(TAG, "Video end. seek to 0");
            // When playback reaches the end, the engine rewinds to the first frame.
            mEngine.videoForceSeek(0);
        }

        @Override
        public void onSetExpiredBgm(boolean expired) {

        }

        @Override
        public void onSetExpiredTextEffect() {

        }

        @Override
        public void onSetExpiredTheme() {
            // Falls back to the none theme and scrolls the grid to the top, where none is listed
            // first.
            VToast.show(VEThemeSelectionActivity.this, R.string.vs_expired_theme);
            mSelectedAssetID = "com.lge.theme.none";
            mEngine.setTheme(mSelectedAssetID);
            updateSelection(mSelectedAssetID, false);
            mGridScrollview.scrollTo(0, 0);
        }

        @Override
        public void onSetTimeDone() {

        }

        @Override
        public void onSetThemeAsyncStarted() {
            VLog.d(TAG, "onSetThemeAsyncStarted theme activity");
            // The loading dialog is shown only in selection mode, and only if it is not already
            // added.
            if (mCurrentThemeView == 1) {
                if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isAdded()) {
                    mLoadingProgressDialog.show(getSupportFragmentManager(), TAG_LOADING_PROGRESS_DIALOG_FRAGMENT);
                }
            }
        }

        @Override
        public void onTimeChange(int msec) {

        }

        @Override
        public void onStateChange(int before, int after) {
            // Only after-states 1 and 2 refresh the button. The refresh runs through
            // runOnUiThread, so the view is touched on the UI thread.
            if (after == 1 || after == 2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setPlayPauseButton(mEngine.getState());
                    }
                });
            }
        }

        @Override
        public void setFirstPreviewDone() {
            VLog.d(TAG, "mPreView" + mPreView);
            if (mPreView != null) {
                mPreView.setVisibility(View.VISIBLE);
            }
            // End of the async cycle. The state returns to IDLE, and the loading dialog is removed
            // with commitAllowingStateLoss, which also works after the state was saved.
            mThemeLoadingState = THEME_ASYNC_LOADING_STATE.IDLE;
            if (mLoadingProgressDialog != null && mLoadingProgressDialog.isAdded()) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(mLoadingProgressDialog);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }

        @Override
        public boolean isMainActivityFinishing() {
            return false; // no used in this activity
        }

        @Override
        public int getAutoHighlightFlag() {
            return -1; // no used in this activity
        }

        @Override
        public void setAutoHighlightFlag(int flag) {
            // no used in this activity
        }

        @Override
        public void onHighlightDone(boolean done, int totalCount) {
            // no used in this activity
        }

        @Override
        public void onHighlightProgress(int percent) {
            // no used in this activity
        }

        @Override
        public VEAutoHighlight getAutoHighlight() {
            // no used in this activity
            return null;
        }

        @Override
        public void onAddContentThumbnailLoadingDone(int clipIndex) {
            // no used in this activity
        }

        @Override
        public void onAddContentThumbnailLoadingFail(int clipIndex) {
            // no used in this activity
        }

        @Override
        public void onAddContentThumbnailLoadingProgress(int total, int done) {
            // no used in this activity
        }

        @Override
        public void onAddContentThumbnailLoadingStart(int totalThumbnailCount) {
            // no used in this activity
        }

        @Override
        public void onFirstMainThumbnailLoadingDone(int clipIndex) {
            // no used in this activity
        }

        @Override
        public void onFirstMainThumbnailLoadingProgress(int total, int done) {
            // no used in this activity
        }

        @Override
        public void onFirstMainThumbnailLoadingStart(int totalThumbnailCount) {
            // no used in this activity
        }

        @Override
        public void onEncodingDone(boolean isError, int result) {
            VLog.i(TAG, "isError = " + isError + ", result = " + result + ", stopReason = " + mEncodingStopReason);
            // Stop reason 1 means the save was aborted because the content changed. The dialog is
            // dismissed, the engine seeks to 0 and nothing is reported.
            if (mEncodingStopReason == 1) {
                if (mEncodingProgressFragment != null && mEncodingProgressFragment.isAdded()) {
                    mEncodingProgressFragment.dismissDialog();
                }
                mEngine.videoForceSeek(0);
                return;
            }

            // A false isError together with a zero result counts as a successful save. The file is
            // media-scanned, and the resulting URI is returned to the caller through
            // updateUiAfterEncoding.
            if (!isError && result == 0) {
                VLog.i(TAG, "scan File");

                // The file at the save path is media-scanned first. The service is notified and
                // updateUiAfterEncoding is called only in the scan callback, with the URI the scan
                // returns.
                MediaScannerConnection.scanFile(VEThemeSelectionActivity.this, new String[]{mEncodingServiceManager.getSavePath()},
                        new String[]{"video/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, final Uri uri) {
                                VLog.i(TAG, "path = " + path + ", uri = " + uri);
                                mEncodingServiceManager.notifyEncodingProgress(100, mIsActivityStarted);
                                mEncodingServiceManager.notifyEncodingDone(isError, result, mEncodingStopReason, mIsActivityStarted, uri);
                                mEncodingServiceManager.unbindFromService();
                                updateUiAfterEncoding(uri);
                            }
                        });
            } else {
                // Failure path. The dialog is dismissed on the UI thread with a toast, and
                // completion is reported with a null URI.
                VEThemeSelectionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mEncodingProgressFragment.dismissDialog();
                        VToast.show(getBaseContext(), R.string.vs_cannot_save_video);
                    }
                });

                mEncodingServiceManager.notifyEncodingDone(isError, result, mEncodingStopReason, mIsActivityStarted, null);
                mEncodingServiceManager.unbindFromService();
            }
            // If the activity is stopped when encoding ends, the engine is stopped and released
            // here.
            if (!mIsActivityStarted) {
                VLog.i(TAG, "onEncodingDone in background");
                mEngine.videoStop();
                mEngine.videoRelease();
            }
        }

        @Override
        public void onEncodingProgress(int progress) {
            // Progress from 1 to 100 is shown as progress - 1, so the bar tops out at 99; 100 is
            // shown only in updateUiAfterEncoding after the scan. Values of 0 or less, and values
            // above 100, are dropped.
            if (progress <= 100 && progress > 0) {
                mEncodingServiceManager.notifyEncodingProgress(progress - 1, mIsActivityStarted);
                mEncodingProgressFragment.updateProgress(progress - 1);
            }
        }

        @Override
        public void onCenterTrimEncodingDone(boolean isError, int result, boolean smooth) {
            // no used in this activity
        }

        @Override
        public void onEngineAdjustStarted(boolean replay) {
            // no used in this activity
        }

        @Override
        public void onEngineMetadataThreadAborted() {
            // no used in this activity
        }

        @Override
        public void onCenterTrimEncodingProgress(int progress) {
            // no used in this activity
        }

        @Override
        public void onPlayStart() {
            // no used in this activity
        }

        @Override
        public void onSetClipForExternalSave() {
            // no used in this activity
        }
    };
    /**
     * One-shot listener. It sizes the preview after a layout pass and then unregisters itself;
     * onSizeChanged registers it again.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            setPreviewLayout();
            mPreviewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    };

    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            VLog.d(TAG, "AllChecked = " + isChecked);
            // When an item tap caused the uncheck, only the flag is cleared. Otherwise every
            // delete entry takes the box's new state.
            if (!isChecked && isItemTouched) {
                isItemTouched = false;
            } else {

                // Grid child i is paired with delete entry i. Children whose checkbox differs from
                // the new state are animated before the data changes.
                for (int i = 0; i < mThemeGridView.getChildCount(); i++) {
                    if (isChecked != ((CheckBox) mThemeGridView.getChildAt(i).findViewById(R.id.theme_item_checkbox)).isChecked()) {
                        VEThemeUtils.scaleAnimation(mThemeGridView.getChildAt(i), !mThemeDeleteList.get(i).getChecked());
                    }

                    mThemeDeleteList.get(i).setChecked(isChecked);
                }
                if (isChecked) {
                    // After a select-all change, the label shows either all items or zero.
                    mSelectAllTextView.setText(getString(R.string.vs_bgm_selected, mThemeDeleteList.size()));
                } else {
                    mSelectAllTextView.setText(getString(R.string.vs_bgm_selected, 0));
                }
            }

            changeDeleteButtonDim();
        }
    };
    /**
     * Both handlers hold the activity through weak references and check it for null on every
     * message.
     */
    private Handler mSmartCoverDelayHandler = new SmartCoverDelayHandler(this);
    private Handler mExpiredHandler = new ExpiredHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VLog.d(TAG);
        // A video call blocks editing, so the activity shows a toast and finishes before anything
        // else is set up.
        if (VEUtils.isVTCallStatus(this)) {
            VToast.show(this, R.string.vs_vt_call_warning_toast);
            finish();
            return;
        }
        // The "triple_save" extra holds the original video path and selects TRIPLE mode.
        if (getIntent().hasExtra("triple_save")) {
            VLog.d(TAG,"Triple mode");
            mStartMode = START_MODE.TRIPLE;
            mOriginalTripleVideoPath = getIntent().getStringExtra("triple_save");
        }

        mCategory = nexAssetPackageManager.PreAssetCategoryAlias.Template.toString();
        setContentView(R.layout.activity_theme_selection);
        VToast.init();
        // The clip manager comes from the intent and is replaced by the saved one when the
        // activity is recreated.
        VEClipManager manager = getIntent().getParcelableExtra("clipManager");

        mVEContent = new VEContent(this, mContentListener);

        // On recreation, the saved mode, started flag, view mode and delete list override the
        // intent values. In TRIPLE mode the saved video path and selection are restored too, and
        // the content is reloaded from the intent.
        if (savedInstanceState != null && savedInstanceState.containsKey("clipManager")) {
            manager = savedInstanceState.getParcelable("clipManager");
            mStartMode = (START_MODE) savedInstanceState.get("theme_mode_bundle_key");
            mIsActivityStarted = savedInstanceState.getBoolean("theme_activity_started_bundle_key");
            VLog.d(TAG, "Mode : "+ mStartMode.name());
            if (mStartMode == START_MODE.TRIPLE) {
                mOriginalTripleVideoPath = savedInstanceState.getString("theme_triple_original_video_path");
                mVEContent.onCreate(getIntent());
                mSelectedAssetID = savedInstanceState.getString("theme_triple_selected_tripleid");
            }
            mCurrentThemeView = savedInstanceState.getInt("theme_current_theme_view");

            if (savedInstanceState != null && savedInstanceState.containsKey("theme_current_theme_delete_list")) {
                mRestoredDeleteList = savedInstanceState.getParcelableArrayList("theme_current_theme_delete_list");
            }
        } else {
            if (mStartMode == START_MODE.TRIPLE) {
                mVEContent.onCreate(getIntent());
            }
        }

        // The template manager is obtained here, before the mode setup, because the THEME branch
        // reads the selected template's default BGM.
        mTemplateManager = nexTemplateManager.getTemplateManager(getApplicationContext(), getApplicationContext());

        // TRIPLE mode adds itself to the application's alive-activity counter, which onDestroy
        // lowers again. It starts from fresh edit data with a fixed default triple asset ID and
        // the triple-shot camera mode.
        if (mStartMode == START_MODE.TRIPLE) {
            if (getApplication() != null) {
                VLog.d(TAG,"TripleMode activity count++");
                ((VEMainApplication) getApplication()).mAliveActivityCountExceptInternal++;
            }
            mEditData = new VEEditData();
            mEditData.getStyleInfo().setAssetID("lge_preload_triple_1mistyzoomin");
            mEditData.getClipInfo().setCameraMode(VEConstants.CameraModeValue.CAMERA_MODE_TRIPLE_SHOT_HI);
        } else {
            // THEME mode takes the caller's edit data. With the none theme the BGM is cleared;
            // otherwise the template's default BGM is loaded with type -2, or the BGM is cleared
            // if the template is not found.
            mEditData = getIntent().getParcelableExtra("EditData");
            VLog.d(TAG, "THEME ID : " + mEditData.getStyleInfo().getTheme_id());
            if (mEditData.getStyleInfo().getTheme_id().equalsIgnoreCase("com.lge.theme.none")) {
                mEditData.getBgmInfo().clear();
            } else {
                mTemplateManager.loadTemplate();
                nexTemplateManager.Template selectedThemeItem = mTemplateManager.getTemplateById(mEditData.getStyleInfo().getTheme_id());
                if (selectedThemeItem != null) {
                    String selectedItemBgmId = selectedThemeItem.defaultBGMId();
                    String selectedItemName = mEditData.getStyleInfo().getThemeName();
                    String selectedItemBGMPath = nexAssetPackageManager.getAssetPackageMediaPath(getApplicationContext(), selectedItemBgmId);
                    VLog.d(TAG, "Set to theme bgmID : " + selectedItemBgmId + " name : " + selectedItemName + " path : " + selectedItemBGMPath);

                    mEditData.getBgmInfo().setBgmType(-2);
                    mEditData.getBgmInfo().setBgmId(selectedItemBgmId);
                    mEditData.getBgmInfo().setBgmName(selectedItemName);
                    mEditData.getBgmInfo().setBgmPath(selectedItemBGMPath);
                } else {
                    VLog.e(TAG, "Can't get template by id : " + mEditData.getStyleInfo().getTheme_id());
                    mEditData.getBgmInfo().clear();
                }
            }

            //Remove Theme's title and signature
            mEditData.getStyleInfo().setTitle("");
            mEditData.getStyleInfo().setSignature("");
            mEditData.getTextEffectInfo().clear();
        }

        // The base asset ID is the saved one on recreation; otherwise it is the asset ID from the
        // edit data as set above.
        if (mBaseAssetID == null) {
            if(savedInstanceState != null && savedInstanceState.containsKey("theme_base_asset_id")) {
                mBaseAssetID = savedInstanceState.getString("theme_base_asset_id");
            } else {
                mBaseAssetID = mEditData.getStyleInfo().getAssetID();
            }
        }

        mContentPath = getIntent().getStringArrayListExtra("EditPath");
        // Filter and cine effect settings are cleared in both modes before the engine is created.
        if (mEditData != null) {
            mEditData.getFilterInfo().clear();
            mEditData.getCineEffectInfo().clear();
        }
        // The engine object is created here, but it is initialized later, from onStart or from
        // checkStateForEngineInit.
        mEngine = new VEEngine(this, manager, false);

        init();

        // Dialog fragments are looked up by tag first, so instances restored by the fragment
        // manager are reused rather than duplicated.
        mDeleteProgressDialog = (VEDeleteAssetProgressDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_DELETE_ASSET_PORGRESS_DIALOG_FRAGMENT);
        if (mDeleteProgressDialog == null) {
            mDeleteProgressDialog = new VEDeleteAssetProgressDialogFragment();
        }
        mDeleteAssetDialogFragment = (VEDeleteAssetDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_DELETE_ASSET_DIALOG_FRAGMENT);
        if (mDeleteAssetDialogFragment == null) {
            mDeleteAssetDialogFragment = new VEDeleteAssetDialogFragment();
        }
        mThemeSpeedNoteDialogFragment = (VEThemeSpeedNoteDialogFragment)getSupportFragmentManager()
                .findFragmentByTag(TAG_SPEED_NOTE_DIALOG_FRAGMENT);
        if (mThemeSpeedNoteDialogFragment == null) {
            mThemeSpeedNoteDialogFragment = new VEThemeSpeedNoteDialogFragment();
        }

        // show speed note when the clip speed is edited.
        if (mEditData.getTrimBarInfo().getIsClipSpeedEdited() && savedInstanceState == null) {
            // The speed note is shown only on a first creation, and only until the preference
            // "theme_speed_note_popup_checked" is set.
            SharedPreferences sp = getSharedPreferences("com.lge.videostudio_preferences", MODE_PRIVATE);
            boolean isSpeedNoteChecked = sp.getBoolean("theme_speed_note_popup_checked", false);
            if (!isSpeedNoteChecked) {
                mThemeSpeedNoteDialogFragment.show(getSupportFragmentManager(), TAG_SPEED_NOTE_DIALOG_FRAGMENT);
            }
        }
        mLoadingProgressDialog = (VELoadingProgressDialog) getSupportFragmentManager()
                .findFragmentByTag(TAG_LOADING_PROGRESS_DIALOG_FRAGMENT);
        if (mLoadingProgressDialog == null) {
            mLoadingProgressDialog = new VELoadingProgressDialog();
        }

        // TRIPLE mode waits for the default assets to load. The callback sets
        // mIsDefaultAssetInstalledDone, tries to initialize the engine, and builds the list unless
        // another app is using the engine.
        if (mStartMode == START_MODE.TRIPLE) {
            //Wait for asset loading
            nexApplicationConfig.waitForLoading(getApplicationContext(), new Runnable() {
                @Override
                public void run() {
                    VLog.d(TAG,"waitForLoading");
                    mIsDefaultAssetInstalledDone = true;

                    checkStateForEngineInit();

                    if (!mEngine.isUsingEngineOnOtherApp()) {
                        updateList();
                    } else {
                        VLog.d(TAG, "engine using on other app");
                    }
                }
            });
        }
    }

    /**
     * Builds the adapters and wires the views. It must run after mEditData and mStartMode are set,
     * because it reads both.
     */
    private void init() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        if (mStartMode == START_MODE.TRIPLE) {
            actionBar.setTitle(getResources().getString(R.string.editor_effect_menu_header));
        } else {
            actionBar.setTitle(getResources().getString(R.string.vs_theme_category));
        }

        mThemeDataList = new ArrayList<VEThemeData>();
        mThemeHotlist = new ArrayList<>();
        mThemeDeleteList = new ArrayList<VEThemeData>();

        // Each adapter is built over one of the three lists, which are later changed in place and
        // followed by notifyDataSetChanged.
        mGridAdapter = new VEThemeSelectionAdapter(this, mThemeDataList);
        mDeletelistAdatper = new VEThemeSelectionAdapter(this, mThemeDeleteList);
        mHotlistAdapter = new VEThemeSelectionAdapter(this, mThemeHotlist);
        mCancelButton = (Button) findViewById(R.id.theme_selection_cancel_button);
        mCancelButton.setOnClickListener(mOnClickListener);

        mOKButton = (Button) findViewById(R.id.theme_selection_ok_button);
        mOKButton.setOnClickListener(mOnClickListener);

        mTripleSaveButton = (Button) findViewById(R.id.theme_triple_save_a_copy_button);
        mTripleSaveButton.setOnClickListener(mOnClickListener);

        mThemeSelectionButtons = (LinearLayout) findViewById(R.id.theme_selection_buttons);
        mThemeDeleteButtons = (LinearLayout) findViewById(R.id.theme_delete_mode_buttons);
        mThemeTripleButtons = (LinearLayout) findViewById(R.id.theme_triple_mode_buttons);

        mDeleteCancelButton = (Button) findViewById(R.id.theme_delete_mode_cancel_button);
        mDeleteCancelButton.setOnClickListener(mOnClickListener);

        mDeleteButton = (Button) findViewById(R.id.theme_delete_mode_delete_button);
        mDeleteButton.setOnClickListener(mOnClickListener);

        mGridScrollview = (ScrollView) findViewById(R.id.theme_grid_scrollview);

        mThemeGridView = (HeightExpandableGridView) findViewById(R.id.theme_selection_grid_view);
        mThemeGridView.setAdapter(mGridAdapter);
        // setExpanded(true) is applied to both grids, which sit together inside mGridScrollview.
        mThemeGridView.setExpanded(true);
        mThemeGridView.setOnItemClickListener(mAdapterClickListener);

        mThemeHotGridView = (HeightExpandableGridView) findViewById(R.id.themehot_grid_view);
        mThemeHotGridView.setAdapter(mHotlistAdapter);
        mThemeHotGridView.setExpanded(true);
        mThemeHotGridView.setOnItemClickListener(mAdapterClickListener);

        mGestureDetector = new GestureDetector(getApplicationContext(), mSimpleGestureListener);
        mPreviewLayout = (ThemePreviewRelativeLayout) findViewById(R.id.theme_preview_layout);

        // Touches on the preview layout are handed to mGestureDetector.
        mPreviewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return mGestureDetector.onTouchEvent(motionEvent);
            }
        });
        mPreviewArea = (RelativeLayout) findViewById(R.id.theme_preview_area);
        mThemeLinearLayout = (LinearLayout) findViewById(R.id.theme_linear_layout);
        mPlayPauseButton = (ImageButton) findViewById(R.id.theme_selection_play_button);
        mPlayPauseButton.setOnClickListener(mOnClickListener);

        // Layout and column counts are applied once for the current configuration, before the mode
        // setup below.
        setLayout(getResources().getConfiguration());
        onConfigurationChanged(getResources().getConfiguration());
        mThemeRecommandedTitlebar = (TextView) findViewById(R.id.theme_recommanded_titlebar);
        // Start padding of the section bar, passed to setNotchPadding as its default.
        mSectionBarDefaultPadding = mThemeRecommandedTitlebar.getPaddingStart();

        // TRIPLE mode shows only the save button row and creates the encoding service manager and
        // its dialogs. The selection keeps any ID restored from the bundle.
        if (mStartMode == START_MODE.TRIPLE) {
            mEncodingServiceManager = new VEEncodingServiceManager(this, mVEContent);
            mEncodingServiceManager.setEngine(mEngine);
            mThemeSelectionButtons.setVisibility(View.GONE);
            mThemeDeleteButtons.setVisibility(View.GONE);
            mThemeTripleButtons.setVisibility(View.VISIBLE);
            mEncodingProgressFragment = new VEEncodingProgressFragment();
            mStorageFullDialogFragment = new VEStorageFullDialogFragment();
            mThemeRecommandedTitlebar.setVisibility(View.GONE);

            if (mSelectedAssetID == null) {
                mSelectedAssetID = mEditData.getStyleInfo().getAssetID();
            }
        } else {
            // THEME mode always takes the selection from the edit data, reopens delete mode if it
            // was restored, and starts loading the list.
            mSelectedAssetID = mEditData.getStyleInfo().getAssetID();
            if (mCurrentThemeView == 0) {
                switchSelectionView(mCurrentThemeView);
            }
            updateList();
        }
        // The cover manager is read later by checkStateForEngineInit.
        mSmartCoverManager = (SmartCoverManager)
                new LGContext(getApplicationContext()).getLGSystemService("smartcover");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the activity as started, which is one of the engine-init conditions, and re-arms
        // expiry timers for the themes already loaded.
        mIsActivityStarted = true;
        checkExpireTheme();
        if (mVEExtEventReceiver != null) {
            mSmartCoverState = mVEExtEventReceiver.getSmartCoverState();
        }

        // Without enough free space to initialize, the activity finishes with a toast.
        if (VEUtils.isThereSpaceForInitializing(this) && getApplication() instanceof VEMainApplication) {
            ((VEMainApplication) getApplication()).recheckThumbnailCachePath();
            if (mVEExtEventReceiver != null) {
                mVEExtEventReceiver.registerOnStart();
            }

            // THEME mode initializes the engine on every start, unless another app holds it, in
            // which case the activity finishes. With the cover closed (state 1) it waits for
            // SmartCoverDelayHandler. TRIPLE mode goes through checkStateForEngineInit instead.
            if (mStartMode == START_MODE.THEME && mEngine != null) {
                //# in theme activity, every time when load activity, start engine initialization
                if (mEngine.isUsingEngineOnOtherApp()) {
                    VLog.d(TAG, "Using engine on other app");
                    finish();
                    return;
                }

                if (mSmartCoverState != 1) {
                    VLog.d(TAG, "SmartCover opened. start engine init");
                    initEngine();
                } else {
                    VLog.d(TAG, "SmartCover closed. Do nothing");
                }
                return;
            }
            checkStateForEngineInit();
        } else {
            VLog.i(TAG, "no space to edit");
            VToast.show(this, R.string.internal_storage_full);
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        VLog.d(TAG);
        // Coming back during a video call finishes the activity.
        if (VEUtils.isVTCallStatus(this)) {
            VToast.show(this, R.string.vs_vt_call_warning_toast);
            finish();
        }

    }

    /**
     * For clips over 30 minutes with a real theme in selection mode, the loading dialog is shown
     * up front, and then engine initialization starts. The last argument is true in delete mode.
     */
    private void initEngine() {
        if ((mEditData.getClipInfo().getTotalTime() > 30 * 60 * 1000)
                && mEditData.getStyleInfo().getAssetID() != null
                && !mEditData.getStyleInfo().getAssetID().equals("com.lge.theme.none")
                && mLoadingProgressDialog != null && !mLoadingProgressDialog.isAdded()
                && mCurrentThemeView == 1) {
            mLoadingProgressDialog.show(getSupportFragmentManager(), TAG_LOADING_PROGRESS_DIALOG_FRAGMENT);
        }
        mEngine.startInitialize(mEngineInterface, mContentPath, mEditData, true,
                mCurrentThemeView == 0);

    }

    @Override
    protected void onPause() {
        VLog.d(TAG);
        super.onPause();

        // Playback pauses on every pause. Only a finishing activity also stops and releases the
        // engine.
        if (mEngine != null) {
            mEngine.videoPause();

            if (isFinishing()) {
                mEngine.videoStop();
                mEngine.videoRelease();
            }
        }
    }

    @Override
    protected void onStop() {
        VLog.d(TAG);
        // Clears the started flag that onEncodingDone and the service notifications read, releases
        // the engine, and drops pending expiry messages. onStart re-arms the messages through
        // checkExpireTheme.
        mIsActivityStarted = false;
        releaseEngine();
        this.mExpiredHandler.removeMessages(0);
        super.onStop();
    }

    /**
     * Refreshes one entry after an install. The template whose package asset ID matches is
     * rebuilt, then either replaces the entry at its old index or is appended. In selection mode
     * the delete list gets the same treatment, and a new item scrolls the grid toward the end.
     */
    private void updateInstalledItem(String installed_asset_id) {
        VLog.d(TAG, "installed_asset_id : " + installed_asset_id);

        // Both indexes are -1 when the asset is not yet listed, which decides between replacing
        // and appending below.
        int themeListIndex = VEThemeUtils.getIndexByAssetID(installed_asset_id, mThemeDataList);
        int themeDeleteListIndex = VEThemeUtils.getIndexByAssetID(installed_asset_id, mThemeDeleteList);

        VLog.d(TAG, "mThemeDataList.size():" + mThemeDataList.size() + ", themeListIndex : " + themeListIndex
                + ",mThemeDeleteList.size:" + mThemeDeleteList.size() + ", themeDeleteListIndex: " + themeDeleteListIndex);
        mTemplateManager.loadTemplate();
        List<nexTemplateManager.Template> list = mTemplateManager.getTemplates();
        for (int i = 0; i < list.size(); i++) {
            nexTemplateManager.Template item = list.get(i);
            if (installed_asset_id.equals(item.packageInfo().assetId())) { //updated asset
                nexAssetPackageManager manager = nexAssetPackageManager.getAssetPackageManager(this.getApplicationContext());
                Locale locale = this.getApplicationContext().getResources().getConfiguration().locale;
                String id = item.id();
                String name = item.name(locale.getLanguage());
                Bitmap icon = item.thumbnail();
                Bitmap icon_thumb = null;

                int idx = item.packageInfo().assetIdx();

                VLog.d(TAG, "id:" + id);
                VLog.d(TAG, "name:" + name);
                VLog.d(TAG, "asset id:" + installed_asset_id);
                VLog.d(TAG, "asset index" + idx);
                boolean mIsExpired = nexAssetPackageManager.checkExpireAsset(item.packageInfo());

                if (icon != null) {
                    int _w = icon.getWidth();
                    int _h = icon.getHeight();
                    // Center square crop. For a 320x180 thumbnail the offset is (320 - 180) / 2 =
                    // 70, giving a 180x180 bitmap that starts at x = 70.
                    int _offsetW = (_w - _h) / 2;

                    VLog.d(TAG, "icon width:" + _w + ", height:" + _h);
                    icon_thumb = Bitmap.createBitmap(icon, _offsetW, 0, _h, _h);
                }

                String defaultNoneMusicBgmId = null;
                String defaultNoneMusicName = null;
                String bgm_path = null;

                // The default BGM ID may be null, in which case the path and the name both stay
                // null.
                defaultNoneMusicBgmId = item.defaultBGMId();      // null allowed
                VLog.d(TAG, "defaultBGMId : " + defaultNoneMusicBgmId);
                if (defaultNoneMusicBgmId != null) {
                    nexAssetPackageManager.Item asset = manager.getInstalledAssetItemById(defaultNoneMusicBgmId);

                    bgm_path = nexAssetPackageManager.getAssetPackageMediaPath(this.getApplicationContext(), defaultNoneMusicBgmId);
                    if (asset != null) {
                        defaultNoneMusicName = asset.name(locale.getLanguage());
                    }
                }
                VLog.d(TAG, "bgm_path:" + bgm_path);
                VLog.d(TAG, "bgm_Name:" + defaultNoneMusicName);
                if (themeListIndex != -1) {
                    mThemeDataList.remove(themeListIndex);
                    mThemeDataList.add(themeListIndex, new VEThemeData(id, name, icon_thumb, defaultNoneMusicBgmId, defaultNoneMusicName, bgm_path, false, idx, -1, installed_asset_id, mIsExpired));
                } else {
                    mThemeDataList.add(new VEThemeData(id, name, icon_thumb, defaultNoneMusicBgmId, defaultNoneMusicName, bgm_path, false, idx, -1, installed_asset_id, mIsExpired));
                }
                VLog.d(TAG, "delete list added item : " + name);
                invalidateOptionsMenu();
                // In delete mode, neither the adapters nor the delete list are touched here.
                if (!(mCurrentThemeView == 0)) {
                    mGridAdapter.notifyDataSetChanged();
                    mHotlistAdapter.notifyDataSetChanged();
                    if (themeDeleteListIndex != -1) {
                        mThemeDeleteList.remove(themeDeleteListIndex);
                        mThemeDeleteList.add(themeDeleteListIndex, new VEThemeData(id, name, icon_thumb, defaultNoneMusicBgmId, defaultNoneMusicName, bgm_path, false, idx, -1, installed_asset_id, mIsExpired));
                    } else {
                        mThemeDeleteList.add(new VEThemeData(id, name, icon_thumb, defaultNoneMusicBgmId, defaultNoneMusicName, bgm_path, false, idx, -1, installed_asset_id, mIsExpired));
                    }
                    // to scroll to bottom after installing asset
                    if (themeListIndex == -1) { // new item
                        mThemeGridView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs after the grid lays out the new child. scrollTo starts from
                                // two positions before the last child.
                                scrollTo(mThemeGridView.getChildCount() - 2);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Re-evaluates expiry for every loaded theme except none. It syncs the expired flag in both
     * lists and schedules one timer for each theme with a finite remaining time.
     */
    private void checkExpireTheme() {
        VLog.d(TAG, "mIsUpdatingList:" + mIsUpdatingList);
        if (mIsUpdatingList) {
            return;
        }
        nexAssetPackageManager manager = nexAssetPackageManager.getAssetPackageManager(this.getApplicationContext());

        if (mThemeDataList == null || mThemeDataList.size() <= 0) {
            return;
        }
        boolean isStateChanged = false;
        // Pending timers are dropped first, so calling this again does not queue duplicate
        // messages.
        mExpiredHandler.removeMessages(0);
        for (int i = 0; i < mThemeDataList.size(); i++) {
            String themeId = mThemeDataList.get(i).getThemeId();
            String assetId = mThemeDataList.get(i).getAssetID();

            if ("com.lge.theme.none".equalsIgnoreCase(themeId)) {
                continue;
            }
            nexAssetPackageManager.Item asset = manager.getInstalledAssetItemById(themeId);
            if (asset == null) {
                continue;
            }
            boolean isExpired = nexAssetPackageManager.checkExpireAsset(asset.packageInfo());
            long remain = nexAssetPackageManager.expireRemainTime(asset.packageInfo());
            VLog.d(TAG, "expired:" + isExpired + ", remain:" + remain);
            // A remaining time below Long.MAX_VALUE means a finite expiry. The flag is cleared if
            // it was set, and ExpiredHandler is scheduled to check again after remain ms.
            if (!isExpired && remain < Long.MAX_VALUE) {
                if (mThemeDataList.get(i).isExpired()) {
                    mThemeDataList.get(i).setExpired(false);
                    VEThemeData item = VEThemeUtils.getThemeDataByAssetID(assetId, mThemeDeleteList);
                    if (item != null) {
                        item.setExpired(false);
                    }
                    isStateChanged = true;
                }
                Message message = new Message();
                Bundle b = new Bundle();
                b.putString("id", themeId);
                b.putString("asset_id", assetId);
                message.setData(b);
                message.what = 0;
                mExpiredHandler.sendMessageDelayed(message, remain);
            } else if (isExpired) {
                if (!mThemeDataList.get(i).isExpired()) {
                    mThemeDataList.get(i).setExpired(true);
                    VEThemeData item = VEThemeUtils.getThemeDataByAssetID(assetId, mThemeDeleteList);
                    if (item != null) {
                        item.setExpired(true);
                    }
                    isStateChanged = true;
                }
            }
        }
        // Only the adapter of the visible mode is notified.
        if (isStateChanged) {
            if (mCurrentThemeView == 1) {
                if (mGridAdapter != null) {
                    mGridAdapter.notifyDataSetChanged();
                }
            } else {
                if (mDeletelistAdatper != null) {
                    mDeletelistAdatper.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Rebuilds both lists from the installed templates. It stops the expiry timers, clears both
     * lists, reloads the templates, adds the none entry in THEME mode, and then starts one
     * ThemeAsyncTask per template.
     */
    private void updateList() {
        VLog.d(TAG);
        mIsUpdatingList = true;
        this.mExpiredHandler.removeMessages(0);
        mThemeDataList.clear();
        VEThemeUtils.recycleIcons(mThemeDataList);
        mThemeDeleteList.clear();
        VEThemeUtils.recycleIcons(mThemeDeleteList);
        mTemplateManager.loadTemplate();
        // The none entry is marked as a default item and is never added to the delete list.
        if (mStartMode != START_MODE.TRIPLE) {
            mThemeDataList.add(new VEThemeData("com.lge.theme.none", getString(R.string.sp_NOTheme_NORMAL),
                    BitmapFactory.decodeResource(getResources(), R.drawable.img_vs_theme_notheme), "com.lge.theme.none", null,
                    "", true, -1, -1, "com.lge.theme.none", false));
        }

        List<nexTemplateManager.Template> list = mTemplateManager.getTemplates();
        int templateSize = list.size();
        for (int i = 0; i < templateSize; i++) {
            nexTemplateManager.Template item = list.get(i);
            // execute() uses AsyncTask's default serial executor, so the tasks run in index order
            // and the task with index templateSize - 1 finishes last. Its onPostExecute does the
            // one-time finishing work.
            ThemeAsyncTask task = new ThemeAsyncTask(this, i, item, templateSize);
            task.execute();
        }
    }

    @Override
    protected void onDestroy() {
        VLog.d(TAG);

        // The loading dialog is removed with state loss allowed, since onSaveInstanceState may
        // already have run.
        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isAdded()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(mLoadingProgressDialog);
            fragmentTransaction.commitAllowingStateLoss();
        }

        if (mEngine != null) {
            // Thumbnail bitmaps are released only when the activity is finishing, not when it is
            // destroyed for recreation.
            if (isFinishing()) {
                VLog.i(TAG, "isFinishing, release thumbnail in ThumbnailManager");
                mEngine.releaseThumbnailBitmap();
            }
            // The engine is shut down in every case: highlight making and encoding are stopped,
            // the video is released, and the backup project is removed.
            mEngine.stopMakingHighlight();
            mEngine.stopEncoding();
            mEngine.videoRelease();
            mEngine.removeBackupProject();
        }

        if (getWindow() != null) {
            VEUtils.releaseViews(getWindow().getDecorView());
        }

        if (mVEContent != null) {
            mVEContent.onDestory();
        }

        if (mEncodingServiceManager != null) {
            mEncodingServiceManager.unbindFromService();
        }

        VEThemeUtils.recycleIcons(mThemeDataList);
        VEThemeUtils.recycleIcons(mThemeDeleteList);
        VEThemeUtils.recycleIcons(mThemeHotlist);

        // TRIPLE mode deletes its internal appendix files, named after the original video's file
        // name, and then lowers the alive-activity counter raised in onCreate.
        if (mStartMode == START_MODE.TRIPLE) {
            String mAppendixPath = VEUtils.getFileNameFromPath(mOriginalTripleVideoPath)
                    + "_QuickVideoEditor_trple_save_appendix";
            VEUtils.deleteInternalFiles(getApplicationContext(), mAppendixPath, mVEContent.getContentPath());
        }
        if (getApplication() != null && mStartMode == START_MODE.TRIPLE) {
            VLog.d(TAG,"TripleMode activity count--");
            ((VEMainApplication) getApplication()).mAliveActivityCountExceptInternal--;
        }
        super.onDestroy();
    }

    /**
     * Returns true when no list entry has the base asset ID, compared ignoring case. An empty list
     * also gives true.
     */
    private boolean isBaseThemeDeleted() {
        boolean res = true;
        for (VEThemeData data : mThemeDataList) {
            if (mBaseAssetID.equalsIgnoreCase(data.getAssetID())) {
                res = false;
            }
        }
        return res;
    }

    private int getSelectedDeleteItem() {
        int cnt = 0;
        for (VEThemeData data : mThemeDeleteList) {
            if (data.getChecked()) {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * Confirms a delete. It runs only when no delete task is active and the progress dialog is not
     * shown. It collects the checked non-default entries, resets the engine to none if the applied
     * theme is among them, and then runs VEDeleteThemeAsyncTask.
     */
    @Override
    public void onDeleteButtonClicked() {
        try {
            // Logging failures are caught, so they never block the delete.
            MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Theme_Delete");
        } catch(Exception e) {
            VLog.e(TAG, "mlt log error");
        }

        if (mDeleteProgressDialog != null && !mDeleteProgressDialog.isAdded() && mDeleteAsyncTask == null) {
            VLog.d(TAG, "mSelectedThemeData : " + mSelectedAssetID);

            ArrayList<VEThemeData> deletedThemes = new ArrayList<VEThemeData>();
            int size = mThemeDeleteList.size();
            for (int i = 0; i < size; i++) {
                VEThemeData data = mThemeDeleteList.get(i);
                if (data.getChecked() && !data.getIsDefault()) {
                    deletedThemes.add(data);
                    // Deleting the applied theme switches the engine and the edit data to none
                    // before the files are removed.
                    if (mSelectedAssetID != null && data.getAssetID().equals(mSelectedAssetID)) {
                        // set to none when the selected theme is deleted
                        mEngine.setTheme("com.lge.theme.none");
                        mSelectedAssetID = "com.lge.theme.none";
                        VEThemeData item = VEThemeUtils.getThemeDataByAssetID(mSelectedAssetID, mThemeDataList);
                        if (item == null) {
                            VLog.i(TAG, "warning getThemeDataByAssetID null");
                            item = mThemeDataList.get(0);
                        }

                        mEditData.getStyleInfo().setAssetID(item.getAssetID());
                        mEditData.getStyleInfo().setTheme_id(item.getThemeId());
                        mEditData.getStyleInfo().setThemeName(item.getThemeName());

                        mEngine.videoStop();
                        mEngine.projectUpdate();
                        mEngine.videoForceSeek(0);
                    }
                }
            }
            // The dialog's total is the number of items actually queued for deletion.
            mDeleteProgressDialog.setTotalCount(deletedThemes.size());
            mDeleteProgressDialog.show(getSupportFragmentManager(), TAG_DELETE_ASSET_PORGRESS_DIALOG_FRAGMENT);

            mDeleteAsyncTask = new VEDeleteThemeAsyncTask(getApplicationContext(), new VEDeleteThemeAsyncTask.DeleteThemeProgressCallback() {
                @Override
                public void onDeleteProgress(int progress) {
                    if (mDeleteProgressDialog != null) {
                        mDeleteProgressDialog.updateProgress(progress);
                    }
                }

                @Override
                public void onDeleteComplete() {
                    VLog.d(TAG, "delete complete");
                    if (mDeleteProgressDialog != null) {
                        mDeleteProgressDialog.dismissDialog();
                    }
                    // Clearing the task reference lets the next confirmation start a new delete.
                    mDeleteAsyncTask = null;

                    // Completion and cancel both return to selection mode, which reloads the list.
                    switchSelectionView(1);
                }

                @Override
                public void onDeleteCancelled() {
                    VLog.d(TAG, "delete canceleed");
                    if (mDeleteProgressDialog != null) {
                        mDeleteProgressDialog.dismissDialog();
                    }
                    mDeleteAsyncTask = null;
                    switchSelectionView(1);
                }

                @Override
                public void onDownAssetDeleted(int assetIndex) {
                    VLog.d(TAG, "deleted index : " + assetIndex);
                    // Each deleted downloaded asset is reported by a broadcast to a fixed receiver
                    // class in another package, sent with a required permission.
                    Intent deleteIntent = new Intent();
                    deleteIntent.setClassName("com.lge.lgworld", "com.lge.lgworld.QVEBroadcastReceiver");
                    deleteIntent.setAction("com.lge.videostudio.intent.action.library_deleted_on_editor");

                    deleteIntent.putExtra("asset_index", assetIndex);
                    sendBroadcast(deleteIntent, "com.lge.lgworld.broadcast.permission.PERMISSION");
                }
            }
            );
            // The collected themes are passed to execute as a varargs array.
            VEThemeData[] themeArray = new VEThemeData[deletedThemes.size()];
            deletedThemes.toArray(themeArray);
            mDeleteAsyncTask.execute(themeArray);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds the action bar for the current mode. THEME selection mode inflates the menu with the
     * trash and download items. Delete mode reuses or inflates the custom select-all view. TRIPLE
     * mode only shows the up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getActionBar();
        VLog.d(TAG, "oncreateOptionmeneu : " + mCurrentThemeView);
        if (mStartMode == START_MODE.THEME) {
            if (mCurrentThemeView == 1) {
                actionBar.setDisplayShowCustomEnabled(false);
                getMenuInflater().inflate(R.menu.theme_selection_action_menu, menu);

                // The trash item appears only when the list holds more entries than
                // VEConstants.THEMES_ID has elements.
                if (mThemeDataList != null && mThemeDataList.size() > VEConstants.THEMES_ID.length) {
                    menu.findItem(R.id.theme_trashcan_button).setVisible(true);
                } else if (mThemeDataList != null) {
                    menu.findItem(R.id.theme_trashcan_button).setVisible(false);
                }

                if (VEConfig.isSupportAssetDownload(this))
                    menu.findItem(R.id.theme_download_menu).setVisible(true);
                else
                    menu.findItem(R.id.theme_download_menu).setVisible(false);

                actionBar.setDisplayHomeAsUpEnabled(true);

            } else if (mCurrentThemeView == 0) {
                actionBar.setDisplayHomeAsUpEnabled(false);

                // When the custom view already exists, it is shown again and the label is
                // recounted from the delete list.
                if (actionBar.getCustomView() != null && mThemeDeleteList != null) {
                    actionBar.getCustomView().setVisibility(View.VISIBLE);
                    int cnt = 0;
                    int size = mThemeDeleteList.size();
                    for (int ii = 0; ii < size; ii++) {
                        if (mThemeDeleteList.get(ii).getChecked()) {
                            cnt++;
                        }
                    }
                    VLog.d(TAG, "checkedCount:" + cnt);
                    mSelectAllTextView.setText(getString(R.string.vs_bgm_selected, cnt));
                } else {
                    actionBar.setDisplayShowCustomEnabled(true);

                    final LayoutInflater inflater = (LayoutInflater) actionBar.getThemedContext()
                            .getSystemService(LAYOUT_INFLATER_SERVICE);

                    // The checkbox and label references come from the first inflated view only;
                    // later inflations keep the existing references.
                    View selectAllView = inflater.inflate(R.layout.actionbar_custom_select_all, null);
                    if (mSelectAllCheckBox == null) {
                        mSelectAllCheckBox = (CheckBox) selectAllView.findViewById(R.id.checkbox_select_all);
                    }
                    mSelectAllCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);
                    float textSize = VEUtils.getCustomActionbarTitleTextSize(getApplicationContext());
                    mSelectAllCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                    if (mSelectAllTextView == null) {
                        mSelectAllTextView = ((TextView) selectAllView.findViewById(R.id.text_selected));
                    }
                    mSelectAllTextView.setText(getString(R.string.vs_bgm_selected, 0));

                    ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);

                    actionBar.setCustomView(selectAllView, params);
                    //### reduce more left margin
                    ((Toolbar) selectAllView.getParent()).setContentInsetsAbsolute(0,0);
                }

                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayUseLogoEnabled(false);
            }
        }
        else {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        actionBar.setDisplayShowTitleEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The trash item enters delete mode.
            case R.id.theme_trashcan_button:
                switchSelectionView(0);
                break;

            case android.R.id.home:
                // Up behaves like the cancel button: the engine is released, and the current item
                // is returned with the canceled result only if the base theme is gone.
                releaseEngine();
                if (isBaseThemeDeleted()) {
                    VEThemeData t = VEThemeUtils.getThemeDataByAssetID(mSelectedAssetID, mThemeDataList);
                    VLog.d(TAG, "base theme deleted");
                    Intent result_data = new Intent();
                    result_data.putExtra("selected_theme_item", t);
                    setResult(RESULT_CANCELED, result_data);
                    finish();
                } else {
                    setResult(RESULT_CANCELED, null);
                    finish();
                }
                break;

            case R.id.theme_download_menu:
                // Playback is paused before leaving for the store.
                if (mEngine != null) {
                    mEngine.videoPause();
                }
                launchAssetStoreApp();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        VLog.d(TAG, "onConfigurationChanged. orientation:" + newConfig.orientation);
        super.onConfigurationChanged(newConfig);

        setLayout(newConfig);

        // Column counts in delete mode: landscape uses 8 on tablets and 5 on phones, portrait uses
        // 5 and 3. Selection-mode counts are set in setLayout.
        if (mCurrentThemeView == 0) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (VESettings.IS_DEVICE_TABLET) {
                    mThemeGridView.setNumColumns(8);
                } else {
                    mThemeGridView.setNumColumns(5);
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (VESettings.IS_DEVICE_TABLET) {
                    mThemeGridView.setNumColumns(5);
                } else {
                    mThemeGridView.setNumColumns(3);
                }
            }
        }
    }

    @Override
    protected void onAssetInstalled(final String assetID) {
        VLog.d(TAG);
        try {
            MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Theme_Download", assetID);
        } catch(Exception e) {
            VLog.e(TAG, "mlt log error");
        }
        // Install log failures are swallowed, and then the new or updated template is merged into
        // the lists.
        updateInstalledItem(assetID);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) { // [New Feature] Multi WIndow Support
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // The application's current configuration is preferred over the one passed in.
        if (getApplicationContext() != null) {
            setLayout(getApplicationContext().getResources().getConfiguration());
        } else {
            setLayout(newConfig);
        }
    }


    /**
     * Sizes the preview and the grid for the mode and orientation. Selection mode shows the
     * preview. Delete mode hides the preview, the section bar and the hot grid, and gives the grid
     * all the space.
     */
    private void setLayout(Configuration newConfig) {
        VLog.d(TAG);
        if (mCurrentThemeView == 1) {
            mPreviewLayout.setVisibility(View.VISIBLE);
            mThemeHotGridView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams previewParam = (LinearLayout.LayoutParams) mPreviewLayout.getLayoutParams();
            LinearLayout.LayoutParams gridParam = (LinearLayout.LayoutParams) mGridScrollview.getLayoutParams();

            // Landscape places the preview and the grid side by side. Full screen gives the grid a
            // fixed width and the preview weight 1. Multi-window splits by weight: 0.7 / 0.3 on
            // tablets and 0.5 / 0.5 on phones.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mThemeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                gridParam.width = (int) getResources().getDimension(R.dimen.theme_grid_area_length);
                gridParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
                previewParam.width = 0;
                previewParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
                if (isInMultiWindowMode()) {
                    if (VESettings.IS_DEVICE_TABLET) {
                        gridParam.width = 0;
                        previewParam.weight = 0.7f;
                        gridParam.weight = 0.3f;
                    } else {
                        gridParam.width = 0;
                        previewParam.weight = 0.5f;
                        gridParam.weight = 0.5f;
                    }
                } else {
                    previewParam.weight = 1.0f;
                    gridParam.weight = 0;
                }

                mThemeGridView.setNumColumns(2);
                mThemeHotGridView.setNumColumns(2);

                mPreviewLayout.setLayoutParams(previewParam);
                mGridScrollview.setLayoutParams(gridParam);
            } else {
                mThemeLinearLayout.setOrientation(LinearLayout.VERTICAL);
                gridParam.width = ViewGroup.LayoutParams.MATCH_PARENT;

                previewParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // In portrait multi-window, the height is split 0.5 / 0.5, with 5 columns on
                // tablets and 4 on phones.
                if (isInMultiWindowMode()) {
                    previewParam.height = 0;
                    previewParam.weight = 0.5f;
                    gridParam.height = 0;
                    gridParam.weight = 0.5f;

                    if (VESettings.IS_DEVICE_TABLET) {
                        mThemeGridView.setNumColumns(5);
                        mThemeHotGridView.setNumColumns(5);
                    } else {
                        mThemeGridView.setNumColumns(4);
                        mThemeHotGridView.setNumColumns(4);
                    }
                } else {
                    previewParam.weight = 0;
                    gridParam.weight = 1.0f;

                    // Preview height is the screen width divided by 1.14, minus 3. A 1080-pixel
                    // width gives 947.37, which is cast to 947 and becomes 944.
                    double width = VEUtils.getScreenWidth(this) / 1.14;
                    previewParam.height = (int) width - 3;
                    VLog.d(TAG, "[AK] previewParam.height: " + previewParam.height);
                    if (VESettings.IS_DEVICE_TABLET) {
                        mThemeGridView.setNumColumns(5);
                        mThemeHotGridView.setNumColumns(5);
                    } else {
                        mThemeGridView.setNumColumns(3);
                        mThemeHotGridView.setNumColumns(3);
                    }
                }

                mPreviewLayout.setLayoutParams(previewParam);
                mGridScrollview.setLayoutParams(gridParam);
            }

        } else if (mCurrentThemeView == 0) {
            mPreviewLayout.setVisibility(View.GONE);
            if (mThemeRecommandedTitlebar != null) {
                mThemeRecommandedTitlebar.setVisibility(View.GONE);
            }
            mThemeHotGridView.setVisibility(View.GONE);
            LinearLayout.LayoutParams gridParam = (LinearLayout.LayoutParams) mGridScrollview.getLayoutParams();
            gridParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
            gridParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
            gridParam.weight = 1.0f;
            mGridScrollview.setLayoutParams(gridParam);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the clip manager, base asset, mode, started flag, content paths, original video
        // path, selection, view mode, and the delete list with its checks. onCreate restores all
        // of them.
        savedInstanceState.putParcelable("clipManager", mEngine.getClipManager());
        // [New Feature] Multi-WIndow Support
        savedInstanceState.putString("theme_base_asset_id", mBaseAssetID);
        savedInstanceState.putSerializable("theme_mode_bundle_key", mStartMode);
        savedInstanceState.putBoolean("theme_activity_started_bundle_key", mIsActivityStarted);
        savedInstanceState.putStringArrayList("theme_bundle_key_content_path", mVEContent.getContentPath());
        savedInstanceState.putString("theme_triple_original_video_path", mOriginalTripleVideoPath);
        savedInstanceState.putString("theme_triple_selected_tripleid", mSelectedAssetID);
        savedInstanceState.putInt("theme_current_theme_view", mCurrentThemeView);

        savedInstanceState.putParcelableArrayList("theme_current_theme_delete_list", mThemeDeleteList);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Hides the button while playing and shows it otherwise. The content description records which
     * icon is current, so the animated swap runs only when the new state differs from it.
     */
    public void setPlayPauseButton(final VEEngineBase.PLAY_STATE status) {
        if (mPlayPauseButton != null) {
            if (VEEngineBase.PLAY_STATE.PLAY.equals(status)) {
                mPlayPauseButton.setVisibility(View.GONE);
            } else {
                mPlayPauseButton.setVisibility(View.VISIBLE);
            }
            String currentDescription;
            //# update button
            if (VEEngineBase.PLAY_STATE.PLAY.equals(status)) {
                currentDescription = getResources().getString(R.string.pause);
            } else {
                currentDescription = getResources().getString(R.string.play);
            }
            if (!mPlayPauseButton.getContentDescription().toString().equalsIgnoreCase(currentDescription)) {

                AnimatedVectorDrawable drawableToAnimate;
                if (VEEngineBase.PLAY_STATE.PLAY.equals(status)) {
                    drawableToAnimate = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.avd_play_to_pause, null);
                } else {
                    drawableToAnimate = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.avd_pause_to_play, null);
                }
                VLog.d(TAG, "Not same icon. Trigger animation");
                drawableToAnimate.start();
                mPlayPauseButton.setImageDrawable(drawableToAnimate);
            }
            mPlayPauseButton.setContentDescription(currentDescription);
        }
    }

    /**
     * Stops and releases the engine, after first ending any async theme load under the lock. A
     * LOADING state cancels the load. In every state the loading dialog is removed and the state
     * is set to IDLE.
     */
    private void releaseEngine() {
        if (mEngine != null) {
            synchronized (mThemeLoadingLock) {
                if (mThemeLoadingState == THEME_ASYNC_LOADING_STATE.LOADING) {
                    mEngine.cancelThemeAsync(false);
                    if (mLoadingProgressDialog != null && mLoadingProgressDialog.isAdded()) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.remove(mLoadingProgressDialog);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                } else {
                    if (mLoadingProgressDialog != null && mLoadingProgressDialog.isAdded()) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.remove(mLoadingProgressDialog);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
                mThemeLoadingState = THEME_ASYNC_LOADING_STATE.IDLE;
            }

            mEngine.videoStop();
            mEngine.videoRelease();
        }
    }

    /**
     * Sets the mode, unchecks select-all, and reapplies layout and column counts before swapping
     * adapters and button rows. Mode 1 reloads the list and reapplies the selection. Mode 0 stops
     * playback and starts with the delete button disabled.
     */
    private void switchSelectionView(int view) {
        VLog.d(TAG, "Current mode : " + view);
        mCurrentThemeView = view;
        if (mSelectAllCheckBox != null) {
            mSelectAllCheckBox.setChecked(false);
        }
        setLayout(getResources().getConfiguration());
        onConfigurationChanged(getResources().getConfiguration());
        switch (view) {
            case 1:
                mThemeGridView.setAdapter(mGridAdapter);
                mThemeSelectionButtons.setVisibility(View.VISIBLE);
                mThemeDeleteButtons.setVisibility(View.GONE);
                updateList();
                updateSelection(mSelectedAssetID, false);
                mEngine.projectUpdate();
                break;

            case 0:
                mEngine.videoStop();
                mThemeGridView.setAdapter(mDeletelistAdatper);
                mThemeSelectionButtons.setVisibility(View.GONE);
                mThemeDeleteButtons.setVisibility(View.VISIBLE);
                mDeletelistAdatper.setCheckboxVisible(true);
                mDeleteButton.setEnabled(false);
                mDeleteButton.setFocusable(false);
                break;
        }

        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // TRIPLE mode always returns a canceled result with no data.
        if (mStartMode == START_MODE.TRIPLE) {
            setResult(RESULT_CANCELED, null);
            finish();
        } else {
            // In selection mode, back acts like cancel; in delete mode, it returns to selection.
            if (mCurrentThemeView == 1) {
                releaseEngine();
                if (isBaseThemeDeleted()) {
                    VEThemeData t = VEThemeUtils.getThemeDataByAssetID(mSelectedAssetID, mThemeDataList);
                    VLog.d(TAG, "base theme deleted");
                    Intent result_data = new Intent();
                    result_data.putExtra("selected_theme_item", t);
                    setResult(RESULT_CANCELED, result_data);
                    finish();
                } else {
                    setResult(RESULT_CANCELED, null);
                    finish();
                }
            } else {
                switchSelectionView(1);
            }
        }

    }

    @Override
    public void onSmartCoverStateChanged(int state) {
        // Cover changes are debounced. Opening posts message 0 after 200 ms. Closing pauses
        // playback at once and posts message 1 after 1000 ms. Each removes the opposite pending
        // message, so only the last change takes effect.
        if (state == 0) {
            VLog.i(TAG, "onSmartCover open");
            mSmartCoverDelayHandler.removeMessages(1);
            mSmartCoverDelayHandler.sendEmptyMessageDelayed(0, 200L);
        } else if (state == 1) {
            VLog.i(TAG, "onSmartCover close");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEngine != null) {
                        mEngine.videoPause();
                    }
                }
            });
            mSmartCoverDelayHandler.removeMessages(0);
            mSmartCoverDelayHandler.sendEmptyMessageDelayed(1, 1000L);
        }
    }

    /**
     * Highlights the one entry whose asset ID matches, ignoring case, and clears the rest. For the
     * match, none sets BGM type 0 and clears the engine BGM, and any other theme sets type -2 with
     * its BGM ID and path. mSelectedAssetID is assigned even when nothing matches.
     */
    private void updateSelection(String assetID, boolean isDelete) {
        VLog.d(TAG, "updateSelection : " + assetID);
        for (int i = 0; i < mThemeDataList.size(); i++) {
            VEThemeData data = mThemeDataList.get(i);
            if (data.getAssetID().equalsIgnoreCase(assetID)) {
                data.setIsSelected(true);
                if (data.getThemeId().equals("com.lge.theme.none")) {
                    mEditData.getBgmInfo().setBgmType(0);
                    mEngine.setBGM(null, -1, -1);
                } else {
                    mEditData.getBgmInfo().setBgmType(-2);
                    mEditData.getBgmInfo().setBgmId(data.getBgmId());
                    mEditData.getBgmInfo().setBgmPath(data.getBGMPath());
                    mEngine.setBGM(data.getBGMPath(), -1, -1);
                }
            } else {
                data.setIsSelected(false);
            }
        }
        mSelectedAssetID = assetID;
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Fits the engine view inside mPreviewLayout at the project's aspect ratio and centers it.
     * Ratio modes 1 to 10 map to fixed ratios, and any other value falls back to 16:9.
     */
    private void setPreviewLayout() {
        if (mPreView != null) {
            int ratioMode = mEngine.getRatioMode();
            VLog.d(TAG, "ratio mode:" + ratioMode);
            int screenWidth = mPreviewLayout.getWidth();
            int screenHeight = mPreviewLayout.getHeight();
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(0, 0);
            VLog.d(TAG, "screen_width = " + screenWidth + " screen_height = " + screenHeight);
            float fScreenWidth = screenWidth;
            float fScreenHeight = screenHeight;
            float fScreenRatio = fScreenWidth / fScreenHeight;
            VLog.d(TAG, "fScreenRatio : " + fScreenRatio);
            VLog.d(TAG, "ratioMode : " + ratioMode);

            // aspect ratio of the project, width : height
            float targetRatioWidth;
            float targetRatioHeight;
            switch (ratioMode) {
                case 1:
                    targetRatioWidth = 9.0f;
                    targetRatioHeight = 16.0f;
                    break;
                case 2:
                    targetRatioWidth = 2.0f;
                    targetRatioHeight = 1.0f;
                    break;
                case 3:
                    targetRatioWidth = 1.0f;
                    targetRatioHeight = 2.0f;
                    break;
                case 4:
                    targetRatioWidth = 1.0f;
                    targetRatioHeight = 1.0f;
                    break;
                case 5:
                    targetRatioWidth = 19.5f;
                    targetRatioHeight = 9.0f;
                    break;
                case 6:
                    targetRatioWidth = 9.0f;
                    targetRatioHeight = 19.5f;
                    break;
                case 7:
                    targetRatioWidth = 18.9f;
                    targetRatioHeight = 9.0f;
                    break;
                case 8:
                    targetRatioWidth = 9.0f;
                    targetRatioHeight = 18.9f;
                    break;
                case 9:
                    targetRatioWidth = 20.5f;
                    targetRatioHeight = 9.0f;
                    break;
                case 10:
                    targetRatioWidth = 9.0f;
                    targetRatioHeight = 20.5f;
                    break;
                default:
                    targetRatioWidth = 16.0f;
                    targetRatioHeight = 9.0f;
                    break;
            }
            VLog.d(TAG, "targetRatioWidth : " + targetRatioWidth);
            VLog.d(TAG, "targetRatioHeight : " + targetRatioHeight);

            float targetRatio = targetRatioWidth / targetRatioHeight;
            // Example with a 1080x944 layout (ratio 1.144). The default 16:9 is wider, so the
            // width is 1080 and the height is 1080 * 9 / 16 = 607. Mode 1 (9:16) is narrower, so
            // the height is 944 and the width is 944 * 9 / 16 = 531.
            if (targetRatio < fScreenRatio) {
                param.width = (int) (fScreenHeight * targetRatioWidth / targetRatioHeight);
                param.height = screenHeight;
            } else if (targetRatio > fScreenRatio) {
                param.width = screenWidth;
                param.height = (int) (fScreenWidth * targetRatioHeight / targetRatioWidth);
            } else {
                param.width = screenWidth;
                param.height = screenHeight;
            }
            VLog.d(TAG, "param.width : " + param.width);
            VLog.d(TAG, "param.height : " + param.height);
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            mPreView.setLayoutParams(param);
        }
    }

    /**
     * Builds the entries for one template off the main thread and appends them through
     * addThemeDataOnUiThread. onPostExecute refreshes the adapters and, for the last index,
     * finishes the load.
     */
    private static final class ThemeAsyncTask extends AsyncTask<Void, Void, Void> {

        WeakReference<VEThemeSelectionActivity> wr;
        int index;
        nexTemplateManager.Template template;
        int templateMaxIndex;

        ThemeAsyncTask(VEThemeSelectionActivity tsa, int index, nexTemplateManager.Template template, int templateMaxIndex) {
            wr = new WeakReference<>(tsa);
            this.index = index;
            this.template = template;
            this.templateMaxIndex = templateMaxIndex;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // If the activity has already been collected, the weak reference returns null and
            // nothing is built.
            VEThemeSelectionActivity tsa = wr.get();
            if (tsa != null) {
                nexAssetPackageManager manager = nexAssetPackageManager.getAssetPackageManager(tsa.getApplicationContext());
                Locale locale = tsa.getApplicationContext().getResources().getConfiguration().locale;
                String id = template.id();
                String name = template.packageInfo().assetName(locale.getLanguage());
                Bitmap icon = template.icon();
                Bitmap icon_thumb = null;
                Bitmap thumb = template.thumbnail();
                nexAssetPackageManager.Asset info = template.packageInfo();

                String assetId = info.assetId();
                int idx = info.assetIdx();

                VLog.d(TAG, "id:" + id);
                VLog.d(TAG, "name:" + name);
                VLog.d(TAG, "asset id:" + assetId);
                VLog.d(TAG, "asset index : " + idx);
                boolean mIsExpired = nexAssetPackageManager.checkExpireAsset(info);
                long remain = nexAssetPackageManager.expireRemainTime(info);

                VLog.d(TAG, "expired:" + mIsExpired + ", remain:" + remain);
                // A finite expiry time schedules a check through mExpiredHandler, sent from this
                // background thread.
                if (!mIsExpired && remain < Long.MAX_VALUE) {                  // need to add timer
                    Message message = new Message();
                    Bundle b = new Bundle();
                    b.putString("id", id);
                    b.putString("asset_id", assetId);
                    message.setData(b);
                    message.what = 0;
                    tsa.mExpiredHandler.sendMessageDelayed(message, remain);
                }

                // Preloaded assets, recognized by their asset ID prefix, use the icon instead of
                // the thumbnail for the grid image.
                if (assetId.startsWith("lge_preload")) {
                    thumb = icon;
                }

                // Uses the same center square crop as updateInstalledItem.
                if (thumb != null) {
                    int _w = thumb.getWidth();
                    int _h = thumb.getHeight();
                    int _offsetW = (_w - _h) / 2;

                    VLog.d(TAG, "icon width:" + _w + ", height:" + _h);
                    icon_thumb = Bitmap.createBitmap(thumb, _offsetW, 0, _h, _h);
                }

                String defaultNoneMusicBgmId = null;
                String defaultNoneMusicName = null;
                nexAssetPackageManager.Item asset = null;

                String bgm_path = null;
                defaultNoneMusicBgmId = template.defaultBGMId();      // null allowed
                VLog.d(TAG, "defaultBGMId : " + defaultNoneMusicBgmId);
                // A default BGM ID of "none", in any letter case, is treated as no BGM.
                if (defaultNoneMusicBgmId != null && !"none".equalsIgnoreCase(defaultNoneMusicBgmId)) {
                    asset = manager.getInstalledAssetItemById(defaultNoneMusicBgmId);

                    bgm_path = nexAssetPackageManager.getAssetPackageMediaPath(tsa.getApplicationContext(), defaultNoneMusicBgmId);

                    if (asset != null) {
                        defaultNoneMusicName = asset.packageInfo().assetName(locale.getLanguage());
                    }
                }

                VLog.d(TAG, "bgm_path:" + bgm_path);
                VLog.d(TAG, "bgm_Name:" + defaultNoneMusicName);
                boolean isDefault = VEUtils.isDefaultTheme(id);
                boolean isTripleShot = VEUtils.isTripleShotTheme(assetId);
                // TRIPLE mode lists only triple-shot themes whose asset ID lacks
                // "_3sec_only_for_camera", and THEME mode lists all the others. Non-default THEME
                // entries also get a separate VEThemeData in the delete list.
                if (tsa.mStartMode == START_MODE.TRIPLE) {
                    if (isTripleShot && !assetId.contains("_3sec_only_for_camera")) {
                        tsa.addThemeDataOnUiThread(tsa.mThemeDataList, new VEThemeData(id, name, icon_thumb, defaultNoneMusicBgmId, defaultNoneMusicName, bgm_path, isDefault, idx, -1, assetId, mIsExpired));
                    }
                } else {
                    if (!isTripleShot) {
                        tsa.addThemeDataOnUiThread(tsa.mThemeDataList, new VEThemeData(id, name, icon_thumb, defaultNoneMusicBgmId, defaultNoneMusicName, bgm_path, isDefault, idx, -1, assetId, mIsExpired));
                        if (!isDefault) { // do not add default theme for del list
                            VLog.d(TAG, "delete list added item : " + name);
                            tsa.addThemeDataOnUiThread(tsa.mThemeDeleteList, new VEThemeData(id, name, icon_thumb, defaultNoneMusicBgmId, defaultNoneMusicName, bgm_path, isDefault, idx, -1, assetId, mIsExpired));
                        }
                    }
                }
            } else {
                VLog.d(TAG, "tsa null");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            VEThemeSelectionActivity tsa = wr.get();

            if (tsa != null) {
                if (tsa.mStartMode == START_MODE.THEME) {

                    // The last task refreshes the menu, reapplies the selection, updates the
                    // project, clears the updating flag, and restores the saved delete checks
                    // once.
                    if (index == templateMaxIndex - 1) {
                        tsa.invalidateOptionsMenu();
                        tsa.updateSelection(tsa.mSelectedAssetID, false);
                        tsa.mEngine.projectUpdate();
                        tsa.mIsUpdatingList = false;

                        if (!tsa.mInit) {
                            tsa.restoreCheckedDeleteItem();
                            tsa.mInit = true;
                        }
                    }

                    if (tsa.mCurrentThemeView == 1) {
                        tsa.mGridAdapter.notifyDataSetChanged();
                        if (index == templateMaxIndex - 1) {
                            tsa.mThemeGridView.post(new Runnable() {
                                @Override
                                public void run() {
                                    int index = VEThemeUtils.getIndexByAssetID(tsa.mSelectedAssetID,
                                            tsa.mThemeDataList);
                                    tsa.scrollTo(index);
                                }
                            });
                            // The list is re-sorted before the posted scroll runs, so the scroll
                            // finds the selected entry's index in the sorted order.
                            VEThemeUtils.reSortThemeList(tsa.mThemeDataList);
                        }

                    } else {
                        tsa.mDeletelistAdatper.notifyDataSetChanged();
                    }
                } else {
                    // In TRIPLE mode, every task's completion reapplies the selected theme to the
                    // engine and refreshes the preview.
                    if (tsa.mEngine != null) {
                        tsa.mEngine.setTheme(tsa.mSelectedAssetID);
                        tsa.updateSelection(tsa.mSelectedAssetID, false);
                        tsa.mEngine.videoStop();
                        tsa.mEngine.projectUpdate();
                        tsa.mEngine.videoForceSeek(0);
                    }
                    VEThemeData data = VEThemeUtils.getThemeDataByAssetID(tsa.mSelectedAssetID, tsa.mThemeDataList);
                    // When the selection is not listed, the entry with the fixed default triple
                    // asset ID is used instead. If that is missing too, the method returns before
                    // touching the edit data.
                    if (data == null) {
                        if (tsa.mThemeDataList != null && tsa.mThemeDataList.size() > 0) {
                            VLog.i(TAG, "warning getThemeDataByAssetID null");
                            for (int ii = 0; ii < tsa.mThemeDataList.size(); ii++) {
                                if ("lge_preload_triple_1mistyzoomin".equalsIgnoreCase(tsa.mThemeDataList.get(ii).getAssetID())) {
                                    data = tsa.mThemeDataList.get(ii);
                                }
                            }
                        }
                        if (data == null) {
                            VLog.e(TAG, "current data null");
                            return;
                        }
                    }
                    if (tsa.mEditData != null) {
                        tsa.mEditData.getStyleInfo().setAssetID(data.getAssetID());
                        tsa.mEditData.getStyleInfo().setTheme_id(data.getThemeId());
                        tsa.mEditData.getStyleInfo().setThemeName(data.getThemeName());
                    }

                    tsa.setPreviewLayout();
                    tsa.mGridAdapter.notifyDataSetChanged();
                    tsa.mIsUpdatingList = false;
                }
                super.onPostExecute(v);
            }
        }

    }

    /**
     * Runs a delayed expiry check for one theme. An expired theme is flagged in both lists and, if
     * it is applied, replaced by none. A theme not yet expired is rescheduled for its new
     * remaining time.
     */
    private static final class ExpiredHandler extends Handler {

        WeakReference<VEThemeSelectionActivity> wr;

        ExpiredHandler(VEThemeSelectionActivity tsa) {
            wr = new WeakReference<>(tsa);
        }

        @Override
        public void handleMessage(Message msg) {
            VEThemeSelectionActivity tsa = wr.get();
            if (tsa != null) {
                nexAssetPackageManager manager = nexAssetPackageManager.getAssetPackageManager(tsa.getApplicationContext());

                Bundle b = msg.getData();
                String id = b.getString("id");
                String assetId = b.getString("asset_id");
                VLog.d(TAG, "Expired handler receive id: " + id + ", asset id:" + assetId);
                // The lookup uses the theme ID stored under "id", while the selection check below
                // uses "asset_id".
                nexAssetPackageManager.Item asset = manager.getInstalledAssetItemById(id);

                if (asset == null) {
                    return;
                }
                boolean isExpired = nexAssetPackageManager.checkExpireAsset(asset.packageInfo());
                if (isExpired) {
                    VLog.d(TAG, "mSelectedAssetID : " + tsa.mSelectedAssetID);
                    if (assetId.equalsIgnoreCase(tsa.mSelectedAssetID)) {
                        // set to none when the selected theme expires
                        if (tsa.mEngine != null) {
                            tsa.mEngine.videoPause();
                            tsa.mEngine.setTheme("com.lge.theme.none");
                            tsa.updateSelection("com.lge.theme.none", false);
                            tsa.mEngine.videoStop();
                            tsa.mEngine.projectUpdate();
                            tsa.mEngine.videoForceSeek(0);

                            tsa.mEditData.getStyleInfo().setAssetID("com.lge.theme.none");
                            tsa.mEditData.getStyleInfo().setTheme_id("com.lge.theme.none");
                            tsa.mEditData.getStyleInfo().setThemeName(tsa.getString(R.string.sp_NOTheme_NORMAL));
                        }
                        VToast.show(tsa, R.string.vs_expired_theme);
                        tsa.mGridScrollview.scrollTo(0, 0);
                    }

                    VEThemeData data = VEThemeUtils.getThemeDataByAssetID(assetId, tsa.mThemeDataList);
                    if (data != null) {
                        data.setExpired(true);
                    }

                    data = VEThemeUtils.getThemeDataByAssetID(assetId, tsa.mThemeDeleteList);
                    if (data != null) {
                        data.setExpired(true);
                    }

                    if(tsa.mCurrentThemeView == 1) {
                        if (tsa.mGridAdapter != null) {
                            tsa.mGridAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (tsa.mDeletelistAdatper != null) {
                            tsa.mDeletelistAdatper.notifyDataSetChanged();
                        }
                    }

                } else {
                    // The same bundle is reused for the next check.
                    long remain = nexAssetPackageManager.expireRemainTime(asset.packageInfo());
                    Message message = new Message();
                    message.setData(b);
                    message.what = 0;
                    tsa.mExpiredHandler.sendMessageDelayed(message, remain);
                }
            } else {
                VLog.d(TAG, "tsa null");
            }
        }
    }

    /**
     * Applies a cover change only if the receiver still reports the state carried in msg.what when
     * the delay ends. Closing from 0 stops and releases the engine, and opening from 1 runs
     * initEngine. Any other transition, including one from the initial -1, does nothing.
     */
    private static final class SmartCoverDelayHandler extends Handler {

        WeakReference<VEThemeSelectionActivity> wr;

        SmartCoverDelayHandler(VEThemeSelectionActivity tsa) {
            wr = new WeakReference<>(tsa);
        }

        @Override
        public void handleMessage(Message msg) {
            VEThemeSelectionActivity tsa = wr.get();
            if (tsa != null) {

                if (tsa.mVEExtEventReceiver != null) {
                    int state = msg.what;
                    VLog.d(TAG, "state:" + state +
                            ", current:" + tsa.mVEExtEventReceiver.getSmartCoverState() + ",before state:" + tsa.mSmartCoverState);

                    if (tsa.mVEExtEventReceiver.getSmartCoverState() == state) {
                        switch (state) {
                            case 1: // cover closed
                                if (tsa.mSmartCoverState == 0) {
                                    VLog.d(TAG, "smart cover closed. release engine");
                                    tsa.mSmartCoverState = 1;
                                    if (tsa.mEngine != null) {
                                        tsa.mEngine.videoStop();
                                        tsa.mEngine.videoRelease();
                                    }
                                }
                                break;
                            case 0: // cover opened
                                if (tsa.mSmartCoverState == 1) {
                                    VLog.d(TAG, "smart cover open. init engine");
                                    tsa.mSmartCoverState = 0;

                                    tsa.initEngine();
                                }
                                break;
                        }
                    }
                }
            } else {
                VLog.d(TAG, "tsa null");
            }
        }
    }

    @Override
    public void onDeleteAssetCancelButtonClicked() {
        // Cancel is requested with false, so the worker thread is not interrupted. Only a task
        // that has not yet finished is cancelled.
        if (mDeleteAsyncTask != null && mDeleteAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            mDeleteAsyncTask.cancel(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume redraws the saved preview position.
        if (mEngine != null) {
            VLog.d(TAG, "time ; " + mEngine.getPreviewTime());
            mEngine.videoForceSeek(mEngine.getPreviewTime());
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        super.onAudioFocusChange(focusChange);

        // Permanent and transient loss of focus pause playback; ducking and gain are only logged.
        if (mEngine != null) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    VLog.v(TAG, "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;

                case AudioManager.AUDIOFOCUS_GAIN:
                    VLog.v(TAG, "AUDIOFOCUS_GAIN");
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    VLog.v(TAG, " AudioFocus: received AUDIOFOCUS_LOSS");
                    mEngine.videoPause();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    VLog.v(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                    mEngine.videoPause();
                    break;
                default:
                    VLog.e(TAG, "Unknown audio focus change code");
            }
        }
    }

    /**
     * Scrolls so that grid child index sits near the top. If the child lies in the bottom row
     * band, it retries three positions earlier. With a grid height of 1000 and a child height of
     * 200, a child whose top is 850 is at or below 800, so index - 3 is tried. Out-of-range
     * indexes make getChildAt return null, which ends the walk.
     */
    private void scrollTo(int index) {
        VLog.d(TAG, "index = " + index);
        Rect bounds = new Rect();
        mGridScrollview.getHitRect(bounds);

        if (mThemeGridView.getChildAt(index) != null) {

            Rect gridBounds = new Rect();
            mThemeGridView.getChildAt(index).getHitRect(gridBounds);

            if (gridBounds.top >= mThemeGridView.getHeight() - gridBounds.height()) {
                scrollTo(index - 3);
            } else {
                mGridScrollview.smoothScrollTo(0, gridBounds.top);
            }
        }
    }

    /**
     * In LOADING, cancels the engine load, restores the previous selection and style info, and
     * redraws from 0. In any other state, it only removes the dialog. Either way the state ends at
     * IDLE, under the same lock the worker takes.
     */
    @Override
    public void onThemeLoadingCancelButtonClicked() {
        VLog.d(TAG, "onThemeLoadingCancelButtonClicked. mThemeLoadingState:" + mThemeLoadingState + ", prev:" + mPreviousSelectedAssetId);

        synchronized (mThemeLoadingLock) {
            if (this.mThemeLoadingState == THEME_ASYNC_LOADING_STATE.LOADING) {
                if (mLoadingProgressDialog != null && mLoadingProgressDialog.isAdded()) {
                    mLoadingProgressDialog.setMessage(R.string.cancel);
                }
                mEngine.cancelThemeAsync(true);
                updateSelection(mPreviousSelectedAssetId, false);

                VEThemeData data = VEThemeUtils.getThemeDataByAssetID(mPreviousSelectedAssetId, mThemeDataList);
                if (data == null) {
                    VLog.i(TAG, "warning getThemeDataByAssetID null");
                    data = mThemeDataList.get(0);
                }
                mEditData.getStyleInfo().setAssetID(data.getAssetID());
                mEditData.getStyleInfo().setTheme_id(data.getThemeId());
                mEditData.getStyleInfo().setThemeName(data.getThemeName());

                mEngine.projectUpdate();
                mEngine.videoForceSeek(0);
            } else {
                if (mLoadingProgressDialog != null && mLoadingProgressDialog.isAdded()) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove(mLoadingProgressDialog);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }

            mThemeLoadingState = THEME_ASYNC_LOADING_STATE.IDLE;
        }
    }

    /**
     * Applies notch padding to the action bar, both grids and the section bar, passing delete mode
     * as the flag. The section bar keeps its saved start padding as its base.
     */
    private void setNotchPadding() {
        VENotchDisplayUtils.updateNotchActionBar(mCurrentThemeView == 0, true, this, isInMultiWindowMode());
        VENotchDisplayUtils.updateNotchPadding(mCurrentThemeView == 0, true, mThemeGridView, this, isInMultiWindowMode(), 0);
        VENotchDisplayUtils.updateNotchPadding(mCurrentThemeView == 0, true, mThemeRecommandedTitlebar, this, isInMultiWindowMode(), mSectionBarDefaultPadding);
        VENotchDisplayUtils.updateNotchPadding(mCurrentThemeView == 0, true, mThemeHotGridView, this, isInMultiWindowMode(), 0);
    }

    /**
     * Starts the engine only once the activity is started, the content is set, and the default
     * assets are ready. Any of the three events may come last, so each of them calls this.
     */
    protected void checkStateForEngineInit() {
        VLog.d(TAG,
                "mIsActivityStarted : " + mIsActivityStarted +
                        ",  mIsSetContentDone : " + mIsSetContentDone +
                        ",  mIsDefaultAssetInstalledDone : " + mIsDefaultAssetInstalledDone);
        if (mIsActivityStarted && mIsSetContentDone && mIsDefaultAssetInstalledDone) {

            boolean isPathAvailable = VEUtils.checkPathAvailable(mVEContent.getContentPath());
            VLog.d(TAG, "path availability:" + isPathAvailable);
            // Finishes only when the paths are unavailable and the path list is also empty.
            if (!isPathAvailable && mVEContent.getContentPath().size() == 0) {
                // no selected file -> finish()
                finish();
                return;
            }

            if (mEngine != null) {
                if (mEngine.isUsingEngineOnOtherApp()) {
                    VLog.d(TAG, "Using engine on other app");
                    VToast.show(this, R.string.already_use_warning);
                    finish();
                    return;
                }

                VLog.d(TAG, "SmartCover:" + mSmartCoverManager.getCoverState());
                // A cover state of 1 skips initialization; SmartCoverDelayHandler runs initEngine
                // when the cover opens.
                if (mSmartCoverManager.getCoverState() != 1) {
                    VLog.d(TAG, "SmartCover opened. start engine init");
                    initEngine();
                } else {
                    VLog.d(TAG, "SmartCover closed. Do nothing");
                }
            }
        }
    }

    /**
     * Content events from VEContent, always handled on the UI thread.
     */
    protected VEOnContentListener mContentListener = new VEOnContentListener() {
        @Override
        public void onContentChanged(ArrayList<String> changedPath) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //# if engine is null, this activity is finishing
                    if (mEngine != null) {
                        // A content change aborts any running save with stop reason 1, releases
                        // the engine, and closes all activities.
                        if (mEngine.isSaving()) {
                            //# set mEncodingStopReason, in order not to show any encoding done diallog
                            mEncodingStopReason = 1;
                            mEngine.stopEncoding();
                            mEncodingServiceManager.unbindFromService();
                        }
                        VToast.show(VEThemeSelectionActivity.this, R.string.vs_canceled);
                        VLog.d(TAG, "Content removed. finish");
                        mEngine.videoRelease();
                        finishAllActivity();
                    }
                }
            });
        }

        @Override
        public void onSetContentDone(final ArrayList<String> resultArr) {
            VEThemeSelectionActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VLog.d(TAG, "onSetContentDone, mIsActivityStarted:" + mIsActivityStarted);

                    // Content is marked done even for an empty result, which then finishes with a
                    // toast.
                    mIsSetContentDone = true;

                    if (resultArr.size() < 1) {
                        VToast.show(VEThemeSelectionActivity.this, R.string.vs_no_supported_files);
                        finish();
                        return;
                    }

                    if (mContentPath == null) {
                        mContentPath = new ArrayList<String>();
                    }

                    // mContentPath is cleared and refilled in place with the result paths.
                    mContentPath.clear();
                    mContentPath.addAll(resultArr);

                    checkStateForEngineInit();
                }
            });
        }
    };

    /**
     * Starts the TRIPLE save. The output path is the "save_path" extra if present, otherwise the
     * first content path. With no save running and a non-null path, it estimates the size and
     * either binds the encoding service or shows the storage full dialog.
     */
    private void tripleSaveClicked() {
        String path;
        VLog.i(TAG, "mEngine.isSaving() = " + mEngine.isSaving());
        path = mVEContent.getContentPathIndex(0);

        Intent intent = getIntent();
        String savePath = intent.getStringExtra("save_path");
        if (savePath != null) {
            path = savePath;
        }

        if (!mEngine.isSaving() && path != null) {
            int totalTime = mEngine.getTotalTime();
            int bitrate = VEUtils.getBitrateForEstimate(mEditData);
            VLog.d(TAG, "bitreate : " + bitrate + ", totalTime:" + totalTime);
            long size = VEUtils.getEstimateSize(totalTime, bitrate);
            // The estimate gets a 10 MB margin of 10,485,760 bytes, so a 20 MB estimate needs 30
            // MB free.
            size += 10485760L; // 10 MB margin

            if (VEUtils.isDefaultStorageAvailable(this, size)) {
                mEncodingStopReason = 0;
                mEngine.videoStop();

                mEncodingServiceManager.setDefaultSavePath(3);
                mEncodingServiceManager.bindToService(0, this.getTaskId());

                if (!mEncodingProgressFragment.isAdded()) {
                    mEncodingProgressFragment.show(getSupportFragmentManager(), TAG_ENCODINGPROGRESS_FRAGMENT);
                }
            } else {
                // A secondary storage path is looked up only for sizes below 4 GB (4,294,967,296
                // bytes); otherwise mSecondaryPath keeps its previous value.
                if (size < 4294967296L) { // 4 GB
                    mSecondaryPath = VEUtils.getPathInSecondaryStorage(this, mEditData.getMakeVideoInfo().getMakeVideoMode(), path, size);
                }
                showStorageFullDialog(path, 0);
            }

            // sendIntent : theme option for mlt log
            try {
                // Save details are logged inside a try block, so logging errors do not affect the
                // save.
                MltUtil.sendSaveIntent(getApplicationContext(), mEditData.getSpeedBarInfo().getSpeed1(),
                        mEditData.getSpeedBarInfo().getSpeed2(), bitrate, mEngine.getDuration(),
                        mEditData.getStyleInfo().getAssetID(), mEditData.getStyleInfo().getTitle(), mEditData.getStyleInfo().getSignature(),
                        mEditData.getClipInfo().getFps(), 5,
                        mEditData.getCineEffectInfo().getmCineEffectId(), mEditData.getCineEffectInfo().getStrength(), mEditData.getCineEffectInfo().getVignette());
            } catch(Exception e) {
                VLog.e(TAG, "mlt log error");
            }
        } else {
            VLog.i(TAG, "mEngine.isSaving() = " + mEngine.isSaving() + ", contentPath = " + path);
        }
    }

    /**
     * Picks the dialog variant. With a secondary path it uses type 1 and names both storages.
     * Without one, it uses type 0 when no secondary storage is mounted and type 2 when one is.
     */
    protected void showStorageFullDialog(String path, int status) {
        String pathExternal = VEUtils.getExternalSdPath(this);
        String pathUSB = VEUtils.getOTGPath(this);
        int storageType;
        String storage1;
        String storage2 = null;
        if (mSecondaryPath != null) {
            storageType = 1;
            if (pathExternal != null && mSecondaryPath.contains(pathExternal)) {
                storage1 = getResources().getString(R.string.vs_storage_internal);
                storage2 = getResources().getString(R.string.vs_storage_sdcard);
            } else if (pathUSB != null && mSecondaryPath.contains(pathUSB)) {
                storage1 = getResources().getString(R.string.vs_storage_internal);
                storage2 = getResources().getString(R.string.sp_usb_storage_NORMAL);
            } else {
                String primary;
                // Names the primary storage from the save path, or uses null when that path is
                // neither on the SD card nor on USB.
                if (pathExternal != null && path.contains(pathExternal)) {
                    primary = getResources().getString(R.string.vs_storage_sdcard);
                } else if (pathUSB != null && path.contains(pathUSB)) {
                    primary = getResources().getString(R.string.sp_usb_storage_NORMAL);
                } else {
                    primary = null;
                }
                storage1 = primary;
                storage2 = getResources().getString(R.string.vs_storage_internal);
            }
        } else {
            boolean isSecondaryMounted = VEUtils.isSecondaryStorageMounted(this);
            if (!isSecondaryMounted) {
                storage1 = getResources().getString(R.string.vs_storage_internal);
                storage2 = null;
                storageType = 0;
            } else {
                storage1 = null;
                storage2 = null;
                storageType = 2;
            }
        }

        mStorageFullDialogFragment = new VEStorageFullDialogFragment(this, storageType,
                storage1, storage2, status);
        mStorageFullDialogFragment.show(getSupportFragmentManager(), TAG_STORAGE_FULL_DIALOG_FRAGMENT);
    }

    /**
     * Posts the final UI step: progress 100, dismiss, a toast, then RESULT_OK carrying the
     * original "save_path" extra and the scanned URI as both an extra and the intent data.
     */
    public void updateUiAfterEncoding(final Uri uri) {
        VLog.i(TAG);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                VLog.i(TAG);
                mEncodingProgressFragment.updateProgress(100);
                mEncodingProgressFragment.dismissDialog();

                VToast.show(getBaseContext(), getString(R.string.ve_saved_to, "Quick Video Editor"));

                Intent intent = new Intent();
                intent.putExtra("style_only_result",
                        getIntent().getStringExtra("save_path"));
                Uri contentUri = uri;
                intent.putExtra("result_uri", contentUri);
                intent.setData(contentUri);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onBatteryReceiver(final int level, boolean initCheck) {
        VLog.i(TAG, "onBatteryReceiver level = " + level + "_initCheck = " + initCheck);
        // The threshold is level 5. The first check finishes at 5 or below. Later updates finish
        // only on a drop from above 5, so staying low does not finish the activity again.
        if (initCheck) {
            if (level <= 5) {
                VLog.i(TAG, "low battery");
                VToast.show(this, R.string.vs_low_battery_cannot_edit);
                finish();
                return;
            }
        } else if (level <= 5) {
            if (mPrevBatteryLevel > 5) {
                VLog.i(TAG, "low battery");
                VToast.show(this, R.string.vs_low_battery_cannot_edit);
                finish();
                return;
            }
        }
        mPrevBatteryLevel = level;
    }

    /**
     * Reacts to an asset removed elsewhere. In delete mode, if the only delete entry is no longer
     * installed, the view returns to selection; otherwise the list is rebuilt. In selection mode
     * the list is rebuilt, and the selection falls back to none if needed.
     */
    @Override
    protected void onAssetDeleteFromReceiver(int idx) {
        VLog.d(TAG, "idx : " + idx);
        if (mCurrentThemeView == 0) {
            if (mThemeDeleteList.size() == 1
                && nexAssetPackageManager.getAssetPackageManager(getApplicationContext()).getInstalledAssetItemsByAssetID(mThemeDeleteList.get(0).getAssetID()).size() == 0) {
                switchSelectionView(1);
            }
            else {
                updateList();
            }

        } else if (mCurrentThemeView == 1) {
            updateList();
            // The selection falls back to none when the selected theme is no longer installed.
            if (mSelectedAssetID == null || nexAssetPackageManager.getAssetPackageManager(getApplicationContext())
                    .getInstalledAssetItemsByAssetID(mSelectedAssetID).size() == 0) {
                updateSelection("com.lge.theme.none", false);
            }
        }
    }

    /**
     * List changes happen on the UI thread, which is also where the adapters are notified.
     */
    private void addThemeDataOnUiThread(final ArrayList<VEThemeData> list, final VEThemeData data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                list.add(data);
            }
        });
    }

    /**
     * Restores delete checks by position. Entry i is checked only if it was checked before and its
     * theme ID matches the current entry i, and only when the current list is at least as long as
     * the saved one.
     */
    private void restoreCheckedDeleteItem() {
        VLog.d(TAG);
        if(mRestoredDeleteList != null && mThemeDeleteList != null)
        {
            for(int i = 0; i < mRestoredDeleteList.size(); i++)
            {
                if(mRestoredDeleteList.get(i).getChecked() == true)
                {
                    if(mThemeDeleteList.size() >= mRestoredDeleteList.size())
                    {
                        if(mRestoredDeleteList.get(i).getThemeId().equalsIgnoreCase(mThemeDeleteList.get(i).getThemeId()) == true)
                            mThemeDeleteList.get(i).setChecked(true);
                    }
                }
            }
        }
        changeDeleteButtonDim();
    }

    /**
     * The delete button is enabled and focusable exactly when at least one delete entry is
     * checked.
     */
    private void changeDeleteButtonDim() {
        boolean isCheckedItem = false;
        for(VEThemeData item : mThemeDeleteList) {
            if(item.getChecked()) {
                isCheckedItem = true;
                break;
            }
        }
        if(isCheckedItem) {
            mDeleteButton.setEnabled(true);
            mDeleteButton.setFocusable(true);
        }
        else {
            mDeleteButton.setEnabled(false);
            mDeleteButton.setFocusable(false);
        }
    }

}
