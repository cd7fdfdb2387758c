/*
 * Runs the video editor's main screen. onCreate first looks at the launching intent and either
 * hands off to another activity and finishes (permission check, attach limits, collage, triple
 * shot) or builds the edit state: VEEditData (restored from the saved bundle or new), the
 * VEContent list, the VEEngine and the dialog fragments. onStart, the asset-loading callback and
 * the order-screen result each call checkStateForEngineInit. External events reach it through
 * VEExtEventReceiver callbacks (storage, power, battery, calls, audio focus, status bar, smart
 * cover), which pause the engine, stop encoding or finish the activity. Results from the BGM,
 * theme and order screens write into mEditData, then push the change to the engine with setBGM,
 * setTheme or resetUri, followed by projectUpdate and a seek back to 0.
 */
package com.lge.videostudio.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.SmartCoverManager;
import com.lge.videostudio.R;
import com.lge.videostudio.assetcommon.VELoadingProgressDialog;
import com.lge.videostudio.bgm.VEBGMData;
import com.lge.videostudio.engine.VEClipData;
import com.lge.videostudio.engine.VEClipManager;
import com.lge.videostudio.engine.VEContent;
import com.lge.videostudio.engine.VEEngine;
import com.lge.videostudio.engine.VEThumbnailData;
import com.lge.videostudio.engine.VEThumbnailsManager;
import com.lge.videostudio.engine.data.MakeVideoInfo;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.fragment.VEEditCancelDialogFragment;
import com.lge.videostudio.fragment.VEEncodingProgressFragment;
import com.lge.videostudio.fragment.VEHighlightNoteDialogFragment;
import com.lge.videostudio.fragment.VEHighlightTimeDialogFragment;
import com.lge.videostudio.fragment.VEKinemasterDownloadDialogFragment;
import com.lge.videostudio.fragment.VEKinemasterLaunchDialogFragment;
import com.lge.videostudio.fragment.VEThumbnailLoadProgressFragment;
import com.lge.videostudio.fragment.texteffect.VETextEffectUtils;
import com.lge.videostudio.iface.VEConstants;
import com.lge.videostudio.theme.VEThemeData;
import com.lge.videostudio.util.MltUtil;
import com.lge.videostudio.util.VEConfig;
import com.lge.videostudio.util.VENotchDisplayUtils;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lge.videostudio.util.VToast;
import com.lanlaza.nexeditorsdk.nexApplicationConfig;
import com.lanlaza.nexeditorsdk.nexAssetPackageManager;
import com.lanlaza.nexeditorsdk.nexAssetStoreAppUtils;
import com.lanlaza.nexeditorsdk.nexFont;
import com.lanlaza.nexeditorsdk.nexTemplateManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Fields used here but not declared here, such as mEngine, mEditData, mVEContent and the fragment
 * references, are inherited from VEMainActivityImpFrgInterface, so they are shared with the
 * superclass code that switches fragments and drives the engine.
 */
public class VEMainActivity extends VEMainActivityImpFrgInterface implements VEExtEventReceiver.VEExtEventInterface {
    private final static String TAG = "VEMainActivity";
    /**
     * Starts at -1 so the first report after the initial check cannot count as a drop: with level
     * 3 and initCheck false, the test 3 <= 5 && -1 > 5 is false, and only the level gets stored.
     */
    private int mPrevBatteryLevel = -1;
    /**
     * Holds -1 until onStart copies the receiver's cover state. SmartCoverDelayHandler acts only
     * on a recorded 0 or 1, so while the value is -1 a delayed cover message neither starts nor
     * stops the engine.
     */
    private int mSmartCoverState = -1;
    /**
     * Delays the engine reaction to smart cover changes so a quick close-and-open can cancel the
     * pending message; see onSmartCoverStateChanged.
     */
    private Handler mSmartCoverDelayHandler = new SmartCoverDelayHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VLog.i(TAG, "onCreate=" + this);
        // The permission-check action only reports back to the caller. It sets RESULT_OK with
        // result=permission_granted when nothing is blocked. Otherwise it finishes with the
        // activity's default result, which under Android is RESULT_CANCELED. In both cases no
        // editor state is built.
        if (getIntent() != null && getIntent().getAction() != null
                && getIntent().getAction().equalsIgnoreCase("FOR_CHECK_PERMISSION")) {
            VLog.d(TAG, "only check permission");
            if (VEUtils.isBlockPermission(this) == false) {
                VLog.d(TAG, "permission granted");
                Intent resultData = new Intent();
                resultData.putExtra("result", "permission_granted");
                setResult(RESULT_OK, resultData);
            }
            finish();
            return;
        }
        // The navigation bar turns black before the blocked-permission return below, so it is
        // black on that path too.
        if (getWindow() != null) {
            getWindow().setNavigationBarColor(Color.BLACK);
            VLog.d(TAG, "setNavi color block");
        }
        // With permissions blocked, onCreate stops here, so no content, engine or receiver is
        // created.
        if (VEUtils.isBlockPermission(this) == true) {
            return;
        }
        // VToast has to be initialised before the first show call, which can come in the storage
        // check right after it.
        VToast.init();
        if (!VEUtils.isThereSpaceForInitializing(VEMainActivity.this)) {
            VLog.i(TAG, "no space to edit");
            VToast.show(this, R.string.internal_storage_full);
            finish();
            return;
        }
        Intent intent = getIntent();
        // A size or duration limit extra means attach mode. The whole request goes to the internal
        // activity. FLAG_ACTIVITY_FORWARD_RESULT makes that activity answer the original caller
        // directly, and FLAG_GRANT_READ_URI_PERMISSION passes on read access to the data URI.
        if (intent.hasExtra("com.lge.videostudio.intent.extra.output_size_limit")
                || intent.hasExtra("com.lge.videostudio.intent.extra.output_duration_limit")) {
            VLog.i(TAG, "Attach mode. Launch Internal Activity");
            // Usage-log failures are caught and only logged, so a logging error never stops the
            // hand-off.
            try {
                MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Mode_Attach");
            } catch (Exception e) {
                VLog.e(TAG, "mlt log error");
            }
            Intent newIntent = new Intent();
            newIntent.setAction(intent.getAction());
            newIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            newIntent.setData(intent.getData());
            newIntent.putExtras(intent.getExtras());
            newIntent.setClassName("com.lge.videostudio",
                    "com.lge.videostudio.videostudiointernal.VEMainActivity");
            startActivity(newIntent);
            finish();
            return;
        }
        // Single-instance guard for models where VEConfig.isDDModel is true. If the application
        // counts more than one live activity (internal ones excluded), this new one shows a
        // warning and finishes.
        if (getApplication() != null
                && ((VEMainApplication) getApplication()).mAliveActivityCountExceptInternal > 1
                && VEConfig.isDDModel(getApplicationContext())) {
            VLog.d(TAG, "DD model Alive activity 1+ finish");
            VToast.show(this, R.string.already_use_warning);
            finish();
            return;
        }
        // Collage actions are forwarded with every extra of the original intent and
        // FLAG_ACTIVITY_FORWARD_RESULT, so the collage screen's result goes to the caller.
        if ("com.lge.videostudio.intent.action.collage.full".equalsIgnoreCase(getIntent().getAction())
                || "com.lge.videostudio.intent.action.collage.static_only".equalsIgnoreCase(getIntent().getAction())) {
            VLog.i(TAG, "Collage mode. Launch Collage Activity");
            try {
                MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Mode_Collage");
            } catch (Exception e) {
                VLog.e(TAG, "mlt log error");
            }
            Intent newIntent = new Intent();
            newIntent.setAction(intent.getAction());
            newIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            newIntent.setData(intent.getData());
            newIntent.putExtras(intent);
            newIntent.setClassName("com.lge.videostudio",
                    "com.lge.videostudio.collage.VECollageActivity");
            startActivity(newIntent);
            finish();
            return;
        }
        // checkTripleMode starts the theme activity and finishes this one when it returns true.
        // onCreate must then stop before it builds any editor objects.
        if (checkTripleMode(intent)) {
            return;
        }
        // The content list and the event receiver are built from the intent before the video-call
        // check, so they exist even when that check finishes the activity; onDestroy null-checks
        // both.
        mVEContent = new VEContent(VEMainActivity.this, mContentListener);
        mVEExtEventReceiver = new VEExtEventReceiver(this);
        mVEContent.onCreate(getIntent());
        // Android requires requestFeature to run before setContentView, which is why it comes
        // ahead of the layout inflation below.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        // A video call in progress ends the launch with a warning before any layout is inflated.
        if (VEUtils.isVTCallStatus(this)) {
            VToast.show(this, R.string.vs_vt_call_warning_toast);
            finish();
            return;
        }
        setContentView(R.layout.vemain_layout);
        mMainLoadingTextView = (TextView) findViewById(R.id.main_loading_text);
        mLoadingView = findViewById(R.id.loading);
        // The loading overlay is visible from the start.
        mLoadingView.setVisibility(View.VISIBLE);
        mRootLayout = (RelativeLayout) findViewById(R.id.FrameLayout1);
        mButtonSet = (RelativeLayout) findViewById(R.id.button_set);
        mSaveBtn = (Button) findViewById(R.id.save_button);
        mCancelBtn = (Button) findViewById(R.id.cancel_button);
        mCreateMovieFragmentArea = (RelativeLayout) findViewById(R.id.create_movie_fragment_area);
        mPreviewFragmentArea = (RelativeLayout) findViewById(R.id.preview_fragment_area);
        mControlFragmentArea = (RelativeLayout) findViewById(R.id.control_fragment_area);
        mPreviewOutsideArea = (LinearLayout) findViewById(R.id.preview_outside_area);
        mSaveBtn.setOnClickListener(mOnClickListener);
        mCancelBtn.setOnClickListener(mOnClickListener);

        mSaveDrawableBackup = mSaveBtn.getBackground();
        mCancelDrawableBackup = mCancelBtn.getBackground();

        // On recreation, the edit data and its first-init backup come from the bundle. Asset names
        // are then looked up again for the current locale, since the language may have changed
        // while the activity was gone.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("EditData")) {
            mEditData = (VEEditData) savedInstanceState.get("EditData");
            mFirstInitBackupEditData = (VEEditData) savedInstanceState
                    .get("first_init_backup_editData");
            updateNameByLanguage();
        } else {
            // A fresh project starts with the localized no-theme name.
            mEditData = new VEEditData();
            mEditData.getStyleInfo().setThemeName(
                    getResources().getString(R.string.sp_NOTheme_NORMAL));

            // The slide-show and overflow actions both read the checked photo URIs from the same
            // extra but choose different starting modes: slide show opens MODE_FUNCTION, overflow
            // opens the create-movie screen. The template manager is fetched only in these two
            // branches and only on a fresh start.
            if ("com.lge.videostudio.intent.action.make_video.slide_show".equalsIgnoreCase(getIntent().getAction())
                    || "com.lge.videostudio.intent.action.make_video.overflow".equalsIgnoreCase(getIntent().getAction())) {
                if ("com.lge.videostudio.intent.action.make_video.slide_show".equalsIgnoreCase(getIntent().getAction())) {
                    mEditData.getMakeVideoInfo().setMakeVideoMode(MakeVideoInfo.MAKE_VIDEO_MODE_SLIDE_SHOW);
                    ArrayList<Uri> uriList = getIntent().getParcelableArrayListExtra(
                            "com.lge.videostudio.intent.extra.photo_uri_arraylist.checked");
                    // A missing URI extra gives null. Only the log line is guarded, so
                    // setContentsArrayList receives that null as it is.
                    if (uriList != null)
                        VLog.d(TAG, "contents size : " + uriList.size());
                    mEditData.getMakeVideoInfo().setContentsArrayList(uriList);
                    mEditData.setCurrentMode(VEConstants.MODE_FUNCTION);

                    // The event number defaults to -1. The result handlers below use -1 to mean
                    // there is no auto-highlight event, and they skip their flag logic in that
                    // case.
                    if (getIntent().hasExtra("com.lge.videostudio.intent.extra.auto_highlight_event_number")) {
                        int eventNum = getIntent().getIntExtra(
                                "com.lge.videostudio.intent.extra.auto_highlight_event_number", -1);
                        VLog.d(TAG, "Auto Highlight memories event number : " + eventNum);
                        mEditData.getMakeVideoInfo().setAutoHilightEventNumber(eventNum);
                    }

                    try {
                        MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Mode_Memories");
                    } catch (Exception e) {
                        VLog.e(TAG, "mlt log error");
                    }
                } else {
                    mEditData.getMakeVideoInfo().setMakeVideoMode(MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW);
                    ArrayList<Uri> uriList = getIntent().getParcelableArrayListExtra(
                            "com.lge.videostudio.intent.extra.photo_uri_arraylist.checked");
                    mEditData.getMakeVideoInfo().setContentsArrayList(uriList);
                    mEditData.setCurrentMode(VEConstants.MODE_FUNCTION_CREATEMOVIE);

                    try {
                        MltUtil.sendIntent(getApplicationContext(),
                                "VideoStudio_Mode_Create_Movie");
                    } catch (Exception e) {
                        VLog.e(TAG, "mlt log error");
                    }
                }
                mTemplateManager = nexTemplateManager.getTemplateManager(
                        getApplicationContext(), getApplicationContext());
            }

        }

        // The boolean flags are restored one key at a time, so a bundle missing one key leaves
        // that field as it was.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("isActivityStopped")) {
            mIsActivityStopped = savedInstanceState
                    .getBoolean("isActivityStopped");
        }
        VEClipManager backupManager = null;
        if (savedInstanceState != null
                && savedInstanceState.containsKey("clipManager")) {
            backupManager = savedInstanceState
                    .getParcelable("clipManager");
            // For image-based projects, the saved clip list is reduced to paths that
            // VEUtils.checkPathAvailable still accepts before the content is reset. For example, 5
            // saved images with 1 deleted meanwhile leave 4 paths. A null or empty saved list
            // leaves the content untouched.
            if (mEditData.getMakeVideoInfo().getIsMakeVideoFromImage() && backupManager != null) {
                ArrayList<VEClipData> backupClipDataList = backupManager.getBackupClipData();
                if (backupClipDataList != null && backupClipDataList.size() > 0) {
                    ArrayList<String> availablePathList = new ArrayList<String>();
                    for(int i = 0; i< backupClipDataList.size(); i++){
                        String backupClipPath = backupClipDataList.get(i).getClipPath();
                        if(VEUtils.checkPathAvailable(backupClipPath)){
                            availablePathList.add(backupClipPath);
                        }
                    }
                    mVEContent.resetImagePath(availablePathList);
                }
            }
        }

        if (savedInstanceState != null
                && savedInstanceState.containsKey("FinishInit")) {
            mFinishInit = savedInstanceState.getBoolean("FinishInit");
        }
        if (savedInstanceState != null
                && savedInstanceState.containsKey("selectBGM")) {
            mBGMSelected = savedInstanceState.getBoolean("selectBGM");
        }
        if (savedInstanceState != null
                && savedInstanceState.containsKey("selectFont")) {
            mFontSelected = savedInstanceState.getBoolean("selectFont");
        }
        if (savedInstanceState != null
                && savedInstanceState.containsKey("is_trimming")) {
            mIsTrimming = savedInstanceState.getBoolean("is_trimming");
        }
        VLog.d(TAG, "mIsTrimming:" + mIsTrimming);
        // On a fresh start backupManager is null. Otherwise the engine gets the restored clip
        // manager. The last argument is true for every make-video mode except slide show.
        mEngine = new VEEngine(this, backupManager,
                mEditData.getMakeVideoInfo().getMakeVideoMode() != MakeVideoInfo.MAKE_VIDEO_MODE_SLIDE_SHOW);
        // The engine receives the restored mFinishInit value, so a recreated activity keeps its
        // record of whether initialization already finished.
        mEngine.SetFinishInitializeState(mFinishInit);

        mEncodingServiceManager = new VEEncodingServiceManager(this, mVEContent);
        mEncodingProgressFragment = new VEEncodingProgressFragment();
        // The center-trim encoding progress uses a separate fragment instance with its own message
        // text, so it can be shown apart from the normal save progress.
        mCenterTrimEncodingProgressFragment = new VEEncodingProgressFragment(
                getString(R.string.vs_delete_selected_part_ver2));
        mEditCancelDialogFragment = new VEEditCancelDialogFragment();
        mHighlightNoteDialogFragment = new VEHighlightNoteDialogFragment();
        mKinemasterLaunchDialogFragment = new VEKinemasterLaunchDialogFragment();
        mKinemasterDownloadDialogFragment = new VEKinemasterDownloadDialogFragment();
        // Dialog fragments that can survive recreation are looked up by tag first, so the restored
        // instance is reused and no second copy appears. The theme loading tag here must match the
        // tag passed to show in themeActivityResult.
        mHighlightTimeDialogFragment = (VEHighlightTimeDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("HighlightTimeDialogFragment");

        if (mHighlightTimeDialogFragment == null)
            mHighlightTimeDialogFragment = new VEHighlightTimeDialogFragment();

        mThemeLoadingProgressDialog = (VELoadingProgressDialog) getSupportFragmentManager()
                .findFragmentByTag("VEThemeLoadingProgressDialogFragment");

        if (mThemeLoadingProgressDialog == null)
            mThemeLoadingProgressDialog = new VELoadingProgressDialog();

        mThumbnailLoadProgressDialogFragment = (VEThumbnailLoadProgressFragment) getSupportFragmentManager()
                .findFragmentByTag("ThumbnailLoadProgressDialogFragment");

        if (mThumbnailLoadProgressDialogFragment == null)
            mThumbnailLoadProgressDialogFragment = new VEThumbnailLoadProgressFragment();

        // preview_only overrides any restored or action-chosen mode with MODE_PREVIEW_ONLY. In
        // that mode the back key finishes directly, with no cancel dialog.
        if (getIntent().hasExtra("preview_only")) {
            mEditData.setCurrentMode(VEConstants.MODE_PREVIEW_ONLY);
            mIsSnapShot = false;
        }
        if (getIntent().hasExtra("save_path")) {
            VLog.d(TAG, "Enter from Snap Camera");
            mIsSnapShot = false;
        }

        // A gallery track gets BGM type -3, the value onSDCardReceiver checks when deciding
        // whether to re-verify the file. The display name is derived from the file path.
        if (getIntent().hasExtra("bgm_path")) {
            String galleryBGMPath = getIntent().getStringExtra(
                    "bgm_path");
            if(galleryBGMPath != null) {
                VLog.d(TAG, "galleryBGMPath: " + galleryBGMPath);
                mEditData.getBgmInfo().setBgmType(-3);
                mEditData.getBgmInfo().setBgmPath(galleryBGMPath);
                mEditData.getBgmInfo().setBgmName(VEUtils.getFileNameFromPath(galleryBGMPath));
            }
            else {
                VLog.d(TAG, "BGM PATH is null from memories");
            }
        }

        // These restores run after the extras checks above, so a saved enter_from_snapshot value
        // replaces the false they set. A restored result URI is reported again through
        // setResultIntent.
        if (savedInstanceState != null) {
            mHighLightDone = savedInstanceState.getBoolean("highlight_done");
            mResultUri = savedInstanceState.getParcelable("result_uri");
            if (mResultUri != null) {
                VLog.i(TAG, "result uri = " + mResultUri);
                setResultIntent(RESULT_OK, mResultUri);
            }
            mIsSnapShot = savedInstanceState.getBoolean("enter_from_snapshot");
        }

        if (getIntent().hasExtra("is_secure_camera") &&
                getIntent().getBooleanExtra("is_secure_camera", false)) {
            VLog.d(TAG, "SecureCameraMode");
        }

        // Callers get RESULT_CANCELED with style_only_result=fail until a later call sets a
        // different result.
        Intent defaltResultIntent = new Intent();
        defaltResultIntent.putExtra("style_only_result", "fail");
        setResult(RESULT_CANCELED, defaltResultIntent);

        // Cached so onMultiWindowModeChanged can tell a real mode change from a repeated callback.
        mIsInMultiWindowMode = isInMultiWindowMode();
        VLog.d(TAG, "onCreate isMulti:" + mIsInMultiWindowMode);

        // The asset store service intent is sent only when that app is installed.
        if (nexAssetStoreAppUtils.isInstalledAssetStoreApp(getApplicationContext())) {
            nexAssetStoreAppUtils.sendAssetStoreAppServiceIntent(getApplicationContext());
        }

        // A system UI visibility change can alter the usable area, so the root layout is measured
        // again and the preview weights are recalculated for the current configuration.
        getWindow()
                .getDecorView()
                .setOnSystemUiVisibilityChangeListener(
                        new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                VLog.d(TAG, "onSystemUiVisibilityChanged.:" + visibility);
                                mRootLayout.requestLayout();
                                if (mPreviewFragment != null) {
                                    mPreviewFragment.setLayoutWeight(getResources().getConfiguration());
                                }
                            }
                        });
        // The smart cover manager comes from the platform's extended system service context under
        // the key smartcover.
        LGContext lgContext = new LGContext(getApplicationContext());
        mSmartCoverManager = (SmartCoverManager) lgContext.getLGSystemService("smartcover");
        // Registration comes in three pairs: registerOnCreate with unregisterOnDestory, and
        // registerOnStart in onStart with unregisterOnStop in onStop.
        if (mVEExtEventReceiver != null) {
            mVEExtEventReceiver.registerOnCreate();
        }
        // Full-screen flags are applied only outside multi-window; onMultiWindowModeChanged
        // updates them when the mode changes.
        if (!isInMultiWindowMode()) {
            VEUtils.setWindowFullScreen(true, getWindow().getDecorView(), getWindow());
        }
        getActionBar().hide();
        // The callback records that the default assets have loaded and then calls
        // checkStateForEngineInit. onStart does the same after setting mIsActivityStarted, so the
        // check runs again whichever of the two happens second.
        nexApplicationConfig.waitForLoading(getApplicationContext(), new Runnable() {
            @Override
            public void run() {
                VLog.d(TAG, "waitForLoading");
                mIsDefaultAssetInstalledDone = true;
                checkStateForEngineInit();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Each regain of window focus in single-window mode applies the full-screen UI flags
        // again, for example after a dialog or the status bar took focus.
        if (hasFocus && !isInMultiWindowMode()) {
            setSystemUiFullScreen(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        VLog.i(TAG, "onStart is called");
        // Storage space is checked on every start, not only in onCreate. The thumbnail cache path
        // is checked again, and the current cover state is copied for SmartCoverDelayHandler's
        // comparisons.
        if (VEUtils.isThereSpaceForInitializing(VEMainActivity.this) && getApplication() instanceof VEMainApplication) {
            ((VEMainApplication) getApplication()).recheckThumbnailCachePath();
            if (mVEExtEventReceiver != null) {
                mVEExtEventReceiver.registerOnStart();
                mSmartCoverState = mVEExtEventReceiver.getSmartCoverState();
            }
            // mIsActivityStarted must be true before checkStateForEngineInit is called.
            mIsActivityStarted = true;
            checkStateForEngineInit();
        } else {
            VLog.i(TAG, "no space to edit");
            VToast.show(this, R.string.internal_storage_full);
            finish();
        }
        // The display cutout mode is applied before super.onStart, and onConfigurationChanged
        // applies it again.
        VENotchDisplayUtils.setDisplayCutoutMode(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        VLog.i(TAG, "onResume");
        super.onResume();
        // The screen layout is applied again for whatever mode mEditData holds, including a mode
        // restored from the bundle.
        changeScreenStateByCurrentMode();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The version check runs once per activity instance; the null check stops it from starting
        // again on every resume.
        if (mVersionCheckTask == null) {
            mVersionCheckTask = new VersionCheckTask();
            mVersionCheckTask.execute(getApplicationContext());
            try {
                VLog.d(TAG, "===========================================");
                VLog.d(TAG, "VideoStudio version : " +
                        getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                VLog.d(TAG, "===========================================");
            } catch (PackageManager.NameNotFoundException e) {
                VLog.e(TAG, "e : " + e);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        VLog.i(TAG, "onRestart is called ");
        // A video call that began while the activity was stopped ends the session when the
        // activity restarts.
        if (VEUtils.isVTCallStatus(this)) {
            VToast.show(this, R.string.vs_vt_call_warning_toast);
            finish();
        }
    }

    @Override
    protected void onPause() {
        VLog.i(TAG, "onPause");
        // Playback pauses on every pause. The track cache is cleared only when the activity is
        // really finishing, not when it is only covered.
        mEngine.videoPause();
        super.onPause();
        if (isFinishing()){
            mEngine.clearTrackCache();
        }
    }

    @Override
    protected void onStop() {
        VLog.i(TAG, "onStop");
        if (mVEExtEventReceiver != null) {
            mVEExtEventReceiver.unregisterOnStop();
        }
        // The stop flags, the start-once marker and engineStop here are the same steps
        // SmartCoverDelayHandler takes when the cover closes; keep the two in step.
        mIsActivityStopped = true;
        mIsActivityStarted = false;
        mResumeVideo = false;
        if (mEditData != null && mEditData.getClipInfo() != null) {
            mEditData.getClipInfo().setIsStartOnceWhenLaunchingApp(true);
        }
        engineStop();
        // The SDK's built-in font cache is cleared on every stop.
        nexFont.clearBuiltinFontsCache();
        if (mPreviewFragment != null) {
            mPreviewFragment.setTimeInfoVisibility(View.GONE);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        VLog.i(TAG, "onDestroy");
        if (mVEExtEventReceiver != null) {
            mVEExtEventReceiver.unregisterOnDestory();
        }
        // The progress dialogs are removed with commitAllowingStateLoss because by onDestroy the
        // state may already be saved, and a plain commit would then throw IllegalStateException.
        if (mThemeLoadingProgressDialog != null) {
            if (mThemeLoadingProgressDialog.isAdded()) {
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                ft.remove(mThemeLoadingProgressDialog);
                ft.commitAllowingStateLoss();
            }
        }
        if (mThumbnailLoadProgressDialogFragment != null) {
            if (mThumbnailLoadProgressDialogFragment.isAdded()) {
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                ft.remove(mThumbnailLoadProgressDialogFragment);
                ft.commitAllowingStateLoss();
            }
        }

        // Thumbnail bitmaps are released only when finishing, so a configuration recreate can keep
        // them. Highlight making, encoding, the player and the backup project are torn down on
        // every destroy.
        if (mEngine != null) {
            if (isFinishing()) {
                VLog.i(TAG, "isFinishing, release thumbnail in ThumbnailManager");
                mEngine.releaseThumbnailBitmap();
            }
            mEngine.stopMakingHighlight();
            mEngine.stopEncoding();
            mEngine.videoForceRelease();
            mEngine.removeBackupProject();
        }
        if (mEncodingServiceManager != null) {
            mEncodingServiceManager.unbindFromService();
        }
        // Content is released after the engine is torn down, and the view tree is released last,
        // just before super.onDestroy.
        if (mVEContent != null) {
            mVEContent.onDestory();
        }

        if (getWindow() != null) {
            VEUtils.releaseViews(getWindow().getDecorView());
        }

        super.onDestroy();
    }

    @Override
    public void onSDCardReceiver(Intent intent) {
        VLog.i(TAG, "intent action = " + intent.getAction());
        VLog.i(TAG, "intent data = " + intent.getData());
        // The mounted volume's path comes from the intent's data URI; it stays null when the
        // intent has no data.
        String sdCardPath = null;
        if (intent.getData() != null) {
            sdCardPath = intent.getData().getPath();
        }
        // On unmount, the content list is checked against the removed card, and an attached
        // create-movie fragment is told its contents changed.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            if (mVEContent != null) {
                mVEContent.checkContentOnScardUnmounted();
                if (mCreateMovieFragment != null
                        && mCreateMovieFragment.isAdded()) {
                    mCreateMovieFragment.contentsChanged();
                }
            }
        }
        // On eject or unmount, losing the volume that holds the thumbnail cache ends the activity.
        // Otherwise any clip whose path contains the volume path stops a running encode. The
        // activity then finishes, except for image-based projects. For example, with the volume at
        // /storage/card, a clip at /storage/card/DCIM/a.mp4 matches.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)
                || intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            if (VEMainApplication.sThumbnailCachePath != null
                    && VEMainApplication.sThumbnailCachePath
                    .contains(sdCardPath)) {
                VLog.d(TAG,
                        "SD card for thumbnail cache is removed. finish app");
                VToast.show(this, R.string.internal_storage_full);
                finish();
            } else {
                boolean isSDCard = false;
                for (int i = 0; i < mEngine.getClipManager().getClipCount(); i++) {
                    if (sdCardPath != null &&
                            mEngine.getClipManager().getClipData(i)
                                    .getNativeClip().getClipPath()
                                    .contains(sdCardPath)) {
                        isSDCard = true;
                        break;
                    }
                }
                if (isSDCard) {
                    VLog.i(TAG, "isSDCard :" + isSDCard);
                    if (mEncodingServiceManager.isBound()) {
                        mEngine.stopEncoding();
                    }
                    if (!mEditData.getMakeVideoInfo().getIsMakeVideoFromImage()) {
                        finish();
                    }
                }
            }
        }
        // BGM taken from the gallery may have lived on the removed storage
        if (mEditData.getBgmInfo().getBgmType() == -3) {
            VLog.d(TAG, "Checking file availability : " + mEditData.getBgmInfo().getBgmPath());
            // Playback pauses before the file check. If the gallery track is gone, the BGM info is
            // cleared. When the function fragment exists, the engine also gets no BGM at 100/100
            // volume and a project update. Any exception here is printed and does not end the
            // activity.
            try {
                if (mEngine != null) {
                    mEngine.videoPause();
                    File f = new File(mEditData.getBgmInfo().getBgmPath());
                    if (!f.exists()) {
                        VLog.d(TAG, "File disappeared, set to NONE BGM");
                        mEditData.getBgmInfo().clear();
                        if (mFunctionFragment != null) {
                            mEngine.setBGMVolume(100, 100);
                            mEngine.setBGM(null, -1, -1);
                            mEngine.projectUpdate();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPowerOffReceiver(Intent intent) {
        VLog.i(TAG, "onPowerOffReceiver");
        // Power-off stops a running encode if the encoding service is bound; otherwise it releases
        // the player.
        if (mEncodingServiceManager.isBound()) {
            mEngine.stopEncoding();
        } else {
            mEngine.videoRelease();
        }
    }

    @Override
    public void onCallFloatingReceiver(Intent intent) {
        VLog.i(TAG, "onCallFloatingReceiver");
    }

    @Override
    public void onLockScreenReceiver(Intent intent) {
        VLog.i(TAG, "onLockScreenReceiver");
        VLog.d(TAG, intent.getAction());
        // Only ACTION_USER_PRESENT, meaning the user has unlocked, brings the full-screen flags
        // back.
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            setSystemUiFullScreen(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    @Override
    public void onUsbStorageReceiver(Intent intent) {
        VLog.d(TAG, "intent action = " + intent.getAction());
        VLog.d(TAG, "intent data = " + intent.getData());
        String extSdPath = VEUtils.getExternalSdPath(this);
        boolean isUsbStorage = false;
        for (int i = 0; i < mEngine.getClipManager().getClipCount(); i++) {
            String path = mEngine.getClipManager().getClipData(i)
                    .getNativeClip().getClipPath();
            VLog.i(TAG, "content : " + path);
            if (path
                    .contains(Environment.getExternalStorageDirectory()
                            .getPath())
                    || (extSdPath != null && path.contains(extSdPath))) {
                VLog.i(TAG,
                        "content is in the internal storage or the sd card ");
            } else {
                isUsbStorage = true;
                break;
            }
        }

        VLog.i(TAG, "Contents in usb storage = " + isUsbStorage);
        if (isUsbStorage) {
            if (mEncodingServiceManager.isBound()) {
                mEngine.stopMakingHighlight();
                mEngine.stopEncoding();
            }
            VLog.i(TAG, "finish app");
            finish();
        }
    }

    @Override
    public void onBatteryReceiver(int level, boolean initCheck) {
        VLog.i(TAG, "onBatteryReceiver level = " + level + "_initCheck = "
                + initCheck);
        // The initial check ends the session at any level of 5 or below. Later reports end it only
        // when the level crosses from above 5 to 5 or below: 6 then 5 finishes, 5 then 4 does not.
        // The stored level is updated only when the activity keeps running.
        if (initCheck) {
            if (level <= 5) {
                VLog.i(TAG, "low battery");
                VToast.show(this, R.string.vs_low_battery_cannot_edit);
                finish();
                return;
            }
        } else {
            if (level <= 5
                    && mPrevBatteryLevel > 5) {
                VLog.i(TAG, "low battery");
                VToast.show(this, R.string.vs_low_battery_cannot_edit);
                finish();
                return;
            }
        }
        mPrevBatteryLevel = level;
    }

    @Override
    public void onCallStateChange(int state) {
        VLog.d(TAG, "callstate : " + state);
        // The listener's state is compared with OFFHOOK, and the platform call state is read
        // separately for the video-call test. Nothing happens unless the encoding service is
        // bound.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int vtCallState = tm.getCallState();
        // call states of 100 and above are video calls
        if (state == TelephonyManager.CALL_STATE_OFFHOOK && vtCallState >= 100) {
            if(mEncodingServiceManager != null && mEncodingServiceManager.isBound()){
                VLog.d(TAG, "vtCallState : " + vtCallState);
                for (int i = 0; i < mEngine.getClipManager().getClipCount(); i++) {
                    // video clips larger than 1920x1080
                    if (mEngine.getClipManager().getClipData(i).getNativeClip().getClipType() == 4
                            && mEngine.getClipManager().getClipData(i).getWidth()
                            * mEngine.getClipManager().getClipData(i).getHeight() > 2073600) {
                        VLog.d(TAG, "callstate : " + state);
                        // mEncodingStopReason is set to 2 before stopEncoding. Highlight making is
                        // also stopped for encoding modes 3, 4 and 5, and the toast depends on
                        // whether the mode is 0.
                        mEncodingStopReason = 2;
                        if (mEncodingServiceManager.getEncodingMode() == 3
                                || mEncodingServiceManager.getEncodingMode() == 4
                                || mEncodingServiceManager.getEncodingMode() == 5) {
                            mEngine.stopMakingHighlight();
                        }
                        mEngine.stopEncoding();
                        VToast.show(
                                this,
                                (mEncodingServiceManager.getEncodingMode() == 0)
                                        ? R.string.vs_saving_canceled
                                        : R.string.highlight_retry);
                        finish();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only permanent and transient focus loss pause playback. Ducking is ignored, and
        // regaining focus does not resume playback.
        switch (focusChange) {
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
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                VLog.v(TAG, "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
            default:
                VLog.e(TAG, "Unknown audio focus change code");
        }
    }

    @Override
    public void onStatusbarChange(Intent intent) {
        // Collapsing the status bar brings back the full-screen flags that pulling it down had
        // cleared.
        if (intent.getAction().equals("com.lge.statusbar.collapsed")) {
            setSystemUiFullScreen(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    @Override
    public void onSmartCoverStateChanged(int state) {
        // Closing pauses playback at once on the UI thread, cancels any pending open message and
        // schedules the close handling after 1000 ms. Opening cancels a pending close and
        // schedules after 200 ms. So a cover closed and reopened within a second removes message
        // 1, and the engine never stops.
        switch (state) {
            case 1: // closed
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
                break;
            case 0: // open
                VLog.i(TAG, "onSmartCover open");
                mSmartCoverDelayHandler.removeMessages(1);
                mSmartCoverDelayHandler.sendEmptyMessageDelayed(0, 200L);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VLog.d(TAG, "data : " + data + " requestCode : " + requestCode);
        VLog.d(TAG, "resultCode : " + resultCode);
        // With an initialized engine, the preview is set to INVISIBLE and straight back to
        // VISIBLE, so it passes through a visibility change after the other screen closes.
        boolean isEngineInit = mEngine.isEngineInit();
        VLog.d(TAG, "isEngineInit : " + isEngineInit);
        if(isEngineInit && mPreviewFragment != null){
            mPreviewFragment.setVisiblity(View.INVISIBLE);
            mPreviewFragment.setVisiblity(View.VISIBLE);
        }

        // Requests are dispatched by request code; other codes are left to the superclass call
        // above.
        if (requestCode == VEConstants.REQUEST_ID_BGMSELCTION) {
            bgmActivityResult(resultCode, data);
        } else if (requestCode == VEConstants.REQUEST_ID_THEME_SELECTION) {
            themeActivityResult(resultCode, data);
        } else if (requestCode == VEConstants.REQUEST_ID_MAKE_VIDEO_ORDER) {
            orderActivityResult(resultCode, data);
        } else if (requestCode == VEConstants.REQUEST_ADD_IMAGE_PICK_FROM_GALLERY) {
            cmAddActivityResult(resultCode, data);
        }
    }

    private void bgmActivityResult(int resultCode, Intent data) {
        // The BGM picked is stored and applied through setBGMData and onBGMChanged, and playback
        // then starts again from 0. For auto-highlight projects with BGM type -2 or -5, the flag
        // becomes 2 only while it is still -1, so a value already set, such as 1 from the order
        // screen, is kept.
        if (resultCode == RESULT_OK) {
            VEBGMData bgm = data.getParcelableExtra("bgm_original_data");
            setBGMData(bgm);
            onBGMChanged();
            if(mEditData.getMakeVideoInfo().getAutoHilightEventNumber() != -1) {
                if (mEditData.getBgmInfo().getBgmType() == -2 ||
                        mEditData.getBgmInfo().getBgmType() == -5) {
                    if (mFlagForOnActivityResultAutoHighlight == -1) {
                        mFlagForOnActivityResultAutoHighlight = 2;
                    } else {
                        VLog.d(TAG, "mFlagForOnActivityResultAutoHighlight order changed : " + mFlagForOnActivityResultAutoHighlight);
                    }
                }
            }
            mEngine.videoForceSeek(0);
            mEngine.setPreviewTime(0);
        } else if (resultCode == RESULT_CANCELED){
            if (data != null) {
                VEBGMData selectedBgmData = data.getParcelableExtra("bgm_original_data");
                if (selectedBgmData.getmBgmType() == 0) {    //the custom bgm that was set before is removed
                    VLog.d(TAG, "the custom bgm that was set before is removed");
                    if (mSoundtrackFragment != null) {
                        VLog.d(TAG, "Clear original bgm data");
                        mSoundtrackFragment.clearOriginalBGMData();
                    }
                    mEditData.getBgmInfo().setBgmType(0);
                    mEngine.setPreviewTime(0);
                    mEditData.getTrimBarInfo().setTrimPlayPos(0);
                    if (mSoundtrackFragment != null) {
                        boolean isAllVideoClip = mEngine.hasAllClipAudio();
                        // This evaluates to false here, because the type was set to 0 two lines
                        // above, so the volume popup is shown for the no-BGM state.
                        boolean isBgmSelected = mEditData.getBgmInfo().getBgmType() != 0;
                        mSoundtrackFragment
                                .setBGMVolumePopupVisibility(
                                        isAllVideoClip, isBgmSelected,
                                        mEditData.getBgmInfo().getRecordedVolume(),
                                        mEditData.getBgmInfo().getBgmVolume());
                    }
                    mEngine.setBGM(null, -1, -1);
                    mEngine.projectUpdate();
                }

                if(mEditData.getMakeVideoInfo().getAutoHilightEventNumber() != -1) {
                    if (mEditData.getBgmInfo().getBgmType() == -2 ||
                            mEditData.getBgmInfo().getBgmType() == -5) {
                        if (mFlagForOnActivityResultAutoHighlight == -1) {
                            mFlagForOnActivityResultAutoHighlight = 2;
                        } else {
                            VLog.d(TAG, "mFlagForOnActivityResultAutoHighlight order changed : " + mFlagForOnActivityResultAutoHighlight);
                        }
                    }
                }
            }
        }
    }

    private void themeActivityResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            VEThemeData selectedThemeData = data
                    .getParcelableExtra("selected_theme_item");
            String themeId = selectedThemeData.getThemeId();
            String themeName = selectedThemeData.getThemeName();
            String themeBgmId = selectedThemeData.getBgmId();
            String themeBgmName = selectedThemeData.getBgmName();
            String themeBgmPath = selectedThemeData.getBGMPath();
            String assetId = selectedThemeData.getAssetID();
            boolean isDefaultTheme = selectedThemeData.getIsDefault();
            VLog.d(TAG, "Theme id:" + themeId);
            VLog.d(TAG, "Theme name:" + themeName);
            VLog.d(TAG, "bgmId:" + themeBgmId);
            VLog.d(TAG, "bgmName:" + themeBgmName);
            VLog.d(TAG, "bgmPath : " + themeBgmPath);
            VLog.d(TAG, "isDefulttheme : " + isDefaultTheme);
            VLog.d(TAG, "mBGMSelected : " + mBGMSelected);
            VLog.d(TAG, "AssetID : " + assetId);

            // Without an explicit BGM choice, the theme decides the track. The none theme clears
            // the BGM; any other theme uses its own track with type -2. The volume goes back to
            // 100 only when the previous theme was none.
            if (!mBGMSelected) {
                if(themeId.equalsIgnoreCase("com.lge.theme.none")){
                    mEditData.getBgmInfo().setBgmType(0);
                    mEditData.getBgmInfo().setBgmPath("");
                    mEditData.getBgmInfo().setBgmVolume(100);
                }else{
                    mEditData.getBgmInfo().setBgmType(
                            -2);
                    mEditData.getBgmInfo().setBgmPath(themeBgmPath);
                    mEditData.getBgmInfo().setBgmName(themeName);
                    mEditData.getBgmInfo().setBgmId(themeBgmId);
                    // This reads the previous theme id on purpose, since the new id is stored only
                    // after the BGM and font choices, further down.
                    if(mEditData.getStyleInfo().getTheme_id().equalsIgnoreCase("com.lge.theme.none")){
                        mEditData.getBgmInfo().setBgmVolume(100);
                    }
                }
            }

            // Without an explicit font choice, a default theme other than none gives text effect
            // type 2 named after the theme. The none theme and non-default themes fall back to the
            // original font. When the user did choose a font, a type 1 effect has its font id and
            // overlay width refreshed. The title and signature are redrawn in both cases.
            if (!mFontSelected) {
                if (isDefaultTheme) {
                    if(themeId.equalsIgnoreCase("com.lge.theme.none")){
                        mEditData
                        .getTextEffectInfo()
                        .setTextEffectType(0);

                        mEditData.getTextEffectInfo().setTextEffectName(
                                getResources().getString(
                                        R.string.ve_original_font_PrDdefault));
                        mEditData.getTextEffectInfo().setAssetID("com.lge.theme.none");
                    }else{
                        mEditData.getTextEffectInfo().setTextEffectType(2);
                        mEditData.getTextEffectInfo().setTextEffectName(themeName);
                        mEditData.getTextEffectInfo().setAssetID(themeName);
                    }

                } else {
                    mEditData.getTextEffectInfo().setTextEffectType(
                            0);

                    mEditData.getTextEffectInfo().setTextEffectName(
                            getResources().getString(
                                    R.string.ve_original_font_PrDdefault));
                    mEditData.getTextEffectInfo().setAssetID("com.lge.theme.none");
                }
                styleTitleSignatureUpdate(
                        mEditData.getStyleInfo().getTitle(), mEditData
                                .getStyleInfo().getSignature(), true);
            } else {
                styleTitleSignatureUpdate(
                        mEditData.getStyleInfo().getTitle(), mEditData
                                .getStyleInfo().getSignature(), true);
                if (mEditData.getTextEffectInfo().getTextEffectType() == 1) {
                    VETextEffectUtils.refreshFontIDAndOverlayWidth(
                            getApplicationContext(),
                            mEditData.getTextEffectInfo().getAssetID(),
                            mEditData);
                }
            }
            mEditData.getStyleInfo().setIsDefaultTheme(isDefaultTheme);
            mEditData.getStyleInfo().setTheme_id(themeId);
            mEditData.getStyleInfo().setThemeName(themeName);
            mEditData.getStyleInfo().setAssetID(assetId);
            // projects longer than 30 minutes apply the theme asynchronously
            if ((mEditData.getClipInfo().getTotalTime() > 1800000)
                    && !"com.lge.theme.none".equals(assetId)) {
                // The loading dialog is shown only if not already added or visible, so a second
                // theme result cannot stack a duplicate.
                if (mThemeLoadingProgressDialog != null
                        && !mThemeLoadingProgressDialog.isAdded()
                        && !mThemeLoadingProgressDialog.isVisible()) {
                    mThemeLoadingProgressDialog
                            .show(this.getSupportFragmentManager(),
                                    "VEThemeLoadingProgressDialogFragment");
                }
                mEngine.setThemeAsync(assetId, new Runnable() {
                    @Override
                    public void run() { // set Theme Done
                        // After the theme is set, an automatic track plays in full (-1, -1), while
                        // a user-chosen track keeps its start and end times. The update, seek and
                        // trim-position reset then match the synchronous branch.
                        if (!mBGMSelected) {
                            mEngine.setBGM(
                                    mEditData.getBgmInfo().getBgmPath(), -1,
                                    -1);
                        } else {
                            mEngine.setBGM(mEditData.getBgmInfo()
                                    .getBgmPath(), mEditData.getBgmInfo()
                                    .getBgmStartTime(), mEditData
                                    .getBgmInfo().getBgmEndTime());
                        }

                        mEngine.projectUpdate();
                        mEngine.videoForceSeek(0);
                        mEngine.setPreviewTime(0);
                        mEditData.getTrimBarInfo().setTrimPlayPos(0);
                    }
                });
            } else {
                mEngine.setTheme(assetId);
                if (!mBGMSelected) {
                    mEngine.setBGM(mEditData.getBgmInfo().getBgmPath(), -1,
                            -1);
                } else {
                    mEngine.setBGM(mEditData.getBgmInfo().getBgmPath(),
                            mEditData.getBgmInfo().getBgmStartTime(),
                            mEditData.getBgmInfo().getBgmEndTime());
                }
                mEngine.projectUpdate();
                mEngine.videoForceSeek(0);
                mEngine.setPreviewTime(0);
                mEditData.getTrimBarInfo().setTrimPlayPos(0);
            }
            // The play-mode switch after a theme change happens only for a real theme while the
            // function fragment is attached.
            if (!"com.lge.theme.none".equals(assetId) &&
                    mFunctionFragment != null && mFunctionFragment.isAdded()) {
                mFunctionFragment.switchPlayModeAfterSetTheme();
            }
        } else if (resultCode == RESULT_CANCELED && data != null) {
            VLog.d(TAG, "Base theme deleted");
            mEditData.getStyleInfo().setIsDefaultTheme(true);
            mEditData.getStyleInfo().setAssetID(
                    "com.lge.theme.none");
            mEditData.getStyleInfo().setTheme_id(
                    "com.lge.theme.none");
            mEditData
                    .getStyleInfo()
                    .setThemeName(
                            getResources().getString(
                                    R.string.sp_NOTheme_NORMAL));
            mEngine.setTheme(mEditData.getStyleInfo().getAssetID());
            if (!mBGMSelected) {
                mEditData
                        .getBgmInfo()
                        .setBgmType(0);
                mEditData.getBgmInfo().setBgmPath("");
                mEditData.getBgmInfo().setBgmName(
                        getResources().getString(
                                R.string.vs_no_soundtrack));
                mEditData.getBgmInfo().setBgmVolume(100);
                mEngine.setBGM(mEditData.getBgmInfo().getBgmPath(), -1,
                        -1);
            } else {
                mEngine.setBGM(mEditData.getBgmInfo().getBgmPath(),
                        mEditData.getBgmInfo().getBgmStartTime(),
                        mEditData.getBgmInfo().getBgmEndTime());
            }

            if (!mFontSelected) {
                mEditData
                        .getTextEffectInfo()
                        .setTextEffectType(0);

                mEditData
                        .getTextEffectInfo()
                        .setTextEffectName(
                                getResources().getString(
                                        R.string.ve_original_font_PrDdefault));
                mEditData.getTextEffectInfo().setAssetID("com.lge.theme.none");

            }
            styleTitleSignatureUpdate(
                    mEditData.getStyleInfo().getTitle(), mEditData
                            .getStyleInfo().getSignature(), true);

            mEngine.projectUpdate();
            mEngine.videoForceSeek(0);
            mEngine.setPreviewTime(0);
            mEditData.getTrimBarInfo().setTrimPlayPos(0);
        }
    }

    private void orderActivityResult(int resultCode, Intent data) {
        // A result with no data is ignored. RESULT_OK replaces the content URIs, hands the new
        // paths to the engine and checks engine init again. For auto-highlight projects it always
        // sets the flag to 1, unlike the BGM handler. RESULT_FIRST_USER closes the editor.
        if (data != null) {
            if (resultCode == RESULT_OK) {
                ArrayList<Uri> uris = data
                        .getParcelableArrayListExtra("com.lge.videostudio.intent.extra.photo_uri_arraylist.checked");
                mVEContent.resetImageContentUri(uris);
                mEditData.getMakeVideoInfo().setContentsArrayList(uris);
                ArrayList<String> contentList = mVEContent.getContentPath();
                mEngine.setPreviewTime(0);
                mEditData.getTrimBarInfo().setTrimPlayPos(0);
                mEngine.resetUri(contentList);
                checkStateForEngineInit();
                if(mEditData.getMakeVideoInfo().getAutoHilightEventNumber() != -1){
                    mFlagForOnActivityResultAutoHighlight = 1;
                }
            } else if (resultCode == RESULT_FIRST_USER) {
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VLog.d(TAG);
        if (mEngine != null) {
            // Thumbnails are reloaded for the new configuration and passed to the trim bar in the
            // function, create-movie and trim-only modes, or to the slow-motion bar in slow-motion
            // mode. Other modes ignore them, and a load failure is only logged.
            mEngine.getMainThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
                @Override
                public void onThumbnailLoaded(
                        ArrayList<VEThumbnailData> thumbnailList) {
                    if (mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION
                            || mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE
                            || mEditData.getCurrentMode() == VEConstants.MODE_TRIM_ONLY) {
                        if (mTrimControlFragment != null) {
                            mTrimControlFragment.setThumbnails(thumbnailList,
                                    mEngine.getTrimedTime());

                            // Whether the trim bar is enabled follows the currently selected clip,
                            // not the first one.
                            int index = mEditData.getMakeVideoInfo()
                                    .getSelectedIndex();

                            // image clips and clips of a second or less cannot be trimmed
                            if (mEngine.getClipManager().getClipData(index)
                                    .getClipType() == 1) {
                                mTrimControlFragment.setTrimBarEnabled(false);
                            } else if (mEngine.getClipManager().getClipData(index)
                                    .getDuration() <= 1000) {
                                mTrimControlFragment.setTrimBarEnabled(false);
                            } else {
                                mTrimControlFragment.setTrimBarEnabled(true);
                            }
                        }
                    } else if(mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY){
                        if(mSlomoPlayFragment != null){
                            mSlomoPlayFragment.setThumbnails(thumbnailList, mEngine.getTrimedTime());
                        }
                    }
                }
                @Override
                public void onThumbnailLoadFailed(VEThumbnailsManager thumbnail) {
                    VLog.d(TAG,"onThumbnailLoadFailed");
                }
            });
        }
        VENotchDisplayUtils.setDisplayCutoutMode(this);
        // Only overflow projects on the create-movie screen need their layout rebuilt for the new
        // configuration.
        if (mEditData != null && mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW &&
                mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE) {
            switchToCreateMovieLayout(true, newConfig);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        VLog.d(TAG,"keyCode" + keyCode +":KeyEvent"+event);
        // Headset and media play/pause keys are consumed on key-up, so they never reach the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                VLog.d(TAG,"BT Media key input");
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (mEditData != null) {
                    // In highlight mode, back cancels the highlight and returns to the function
                    // screen without asking.
                    if (mEditData.getCurrentMode() == VEConstants.MODE_HIGHLIGHT) {
                        if(mHighLightControlFragment!=null){
                            mHighLightControlFragment.clearSortedSNSList();
                        }
                        highLightCanceled();
                        fragmentSwitch(VEConstants.MODE_FUNCTION);
                        return true;
                    } else if (mEditData.getCurrentMode() == VEConstants.MODE_PREVIEW_ONLY
                            || mEditData.getCurrentMode() == VEConstants.MODE_MEMORIES_PLAY) {
                        finish();
                        return true;
                    } else if (mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION && mEditData
                            .getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                        fragmentSwitch(VEConstants.MODE_FUNCTION_CREATEMOVIE);
                        return true;
                    } else if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                        // Back is ignored while the engine is still saving.
                        if (mEngine != null && mEngine.isSaving()) {
                            VLog.d(TAG, "onEncodingDone not received ignore back key");
                            return true;
                        }
                        // A slow-motion video whose BGM and trim are unchanged can close without
                        // confirmation if its speed settings are still the defaults.
                        if (mEditData.getClipInfo().getIsSlowMotionVideo()
                                && !isBGMChanged() && !mEditData.getTrimBarInfo().isTrimEdited()) {
                            if (mEditData.getSlomoSpeedBarInfo().isFullSlomo()) {
                                boolean isDefaultFullSlomoVal = false;
                                int currentSpeed = mEditData.getSlomoSpeedBarInfo().getSpeed1();
                                int startPos = mEditData.getSlomoSpeedBarInfo().getSpeed1StartPos();
                                int endPos = mEditData.getSlomoSpeedBarInfo().getSpeed1EndPos();
                                float totalDuration = mEditData.getClipInfo().getTotalTime();
                                // The default full range runs from 15% to 85% of the total time,
                                // truncated to int. For 10000 ms that is 1500 to 8500. The match
                                // must be exact.
                                int defaultFullSlomoStartPos = (int)(0.15F * totalDuration);
                                int defaultFullSlomoEndPos = (int)(totalDuration * 0.85F);
                                // The expected default speed depends on whether fps is above 132
                                // and on VEUtils.isSupportSuperSlowModel: 3 or 12 above 132 fps,
                                // and 6 or 25 otherwise.
                                if (mEditData.getClipInfo().getFps() > 132.0F) {
                                    if ((VEUtils
                                            .isSupportSuperSlowModel(getApplicationContext()) ?
                                            currentSpeed == 3 : currentSpeed == 12)
                                            && startPos == defaultFullSlomoStartPos && endPos == defaultFullSlomoEndPos) {
                                        isDefaultFullSlomoVal = true;
                                    }
                                } else {
                                    if ((VEUtils
                                            .isSupportSuperSlowModel(getApplicationContext()) ?
                                            currentSpeed == 6 : currentSpeed == 25)
                                            && startPos == defaultFullSlomoStartPos && endPos == defaultFullSlomoEndPos) {
                                        isDefaultFullSlomoVal = true;
                                    }
                                }
                                if (isDefaultFullSlomoVal) {
                                    finish();
                                    return true;
                                }
                            } else {
                                if (!isSlomoSpeedDataChanged()) {
                                    finish();
                                    return true;
                                }
                            }
                        }
                    }

                    // Every case not handled above, including edited slow-motion videos, shows the
                    // cancel dialog once; isAdded stops a second copy on a repeated back press.
                    if (!mEditCancelDialogFragment.isAdded()) {
                        mEditCancelDialogFragment.show(
                                getSupportFragmentManager(),
                                "EditCancelDialogFragment");
                    }

                    return true;
                }
                // With no edit data, back is consumed and nothing else happens.
                VLog.d(TAG,"BT Media key input");
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        VLog.d(TAG, "onMultiWindowModeChanged. old multi:" + mIsInMultiWindowMode + ", new multi:" + isInMultiWindowMode);
        // The UI flags and the create-movie layout change only when the mode really changes: 1 in
        // multi-window, SYSTEM_UI_FLAG_VISIBLE otherwise.
        if (mIsInMultiWindowMode != isInMultiWindowMode) {
            mIsInMultiWindowMode = isInMultiWindowMode;
            if (mIsInMultiWindowMode) {
                setSystemUiFullScreen(1);
            } else {
                setSystemUiFullScreen(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            if (mEditData != null && mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW &&
                    mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE) {
                switchToCreateMovieLayout(true, newConfig);
            }
        }
    }

    /**
     * Asset-backed names are refreshed for the current language: BGM types -1 and -2, non-default
     * themes, and text effect type 1. If the asset is not installed, or has no name for that
     * language, the saved name stays.
     */
    private void updateNameByLanguage() {
        String languageForNameByLanguage;
        Locale locale = getResources().getConfiguration().locale;
        languageForNameByLanguage = locale.getLanguage();
        nexAssetPackageManager.Item item;
        String newName;
        if (mEditData.getBgmInfo().getBgmType() == -1 ||
                mEditData.getBgmInfo().getBgmType() == -2) {
            item = nexAssetPackageManager.getAssetPackageManager(getApplicationContext())
                    .getInstalledAssetItemById(mEditData.getBgmInfo().getBgmId());
            if (item != null) {
                newName = item.packageInfo().assetName(languageForNameByLanguage);
            } else {
                newName = null;
            }
            if (newName != null) {
                mEditData.getBgmInfo().setBgmName(newName);
            }
        }
        if (!mEditData.getStyleInfo().getIsDefaultTheme()) {
            item = nexAssetPackageManager.getAssetPackageManager(getApplicationContext())
                    .getInstalledAssetItemById(mEditData.getStyleInfo().getTheme_id());
            if (item != null) {
                newName = item.packageInfo().assetName(languageForNameByLanguage);
            } else {
                newName = null;
            }
            if (newName != null) {
                mEditData.getStyleInfo().setThemeName(newName);
            }
        }
        if (mEditData.getTextEffectInfo().getTextEffectType() == 1) {
            item = nexAssetPackageManager.getAssetPackageManager(getApplicationContext())
                    .getInstalledAssetItemById(mEditData.getTextEffectInfo().getTextEffectID());
            if (item != null) {
                newName = item.packageInfo().assetName(languageForNameByLanguage);
            } else {
                newName = null;
            }
            if (newName != null) {
                mEditData.getTextEffectInfo().setTextEffectName(newName);
            }
        }
    }

    @Override
    public void onPowerSaverChanged() {
        if(mTrimControlFragment != null) {
            mTrimControlFragment.checkCodecLimitation();
        }
    }

    private boolean checkTripleMode(Intent intent) {
        VLog.d(TAG);
        String tripleFilePath = null;
        Uri uri = null;
        int cameraType = -1;
        ArrayList<String> multiUri_strings = new ArrayList<String>();
        // The edit_all extra provides the file path directly. Otherwise the data URI is resolved
        // in one of three ways: as a document URI, through the photos content provider, or by the
        // generic lookup.
        if (intent.hasExtra("edit_all")) {
            VLog.d(TAG, "EDIT ALL EXTRA");
            multiUri_strings.add(intent.getStringExtra("edit_all"));
            if (multiUri_strings.size() > 0) {
                tripleFilePath = multiUri_strings.get(0);

                uri = VEUtils.getUriFromFilePath(getContentResolver(), tripleFilePath);
                cameraType = VEUtils.getCameraMode(getApplicationContext(), uri);
            }
        } else {
            uri = intent.getData();
            VLog.d(TAG, "uri : " + uri);
            // With no data URI and no edit_all extra, there is nothing to check, so onCreate goes
            // on normally.
            if (uri == null) {
                return false;
            }
            if(DocumentsContract.isDocumentUri(getApplicationContext(), uri)){
                tripleFilePath = VEUtils.getFilePathFromDocumentUri(getApplicationContext(), uri);
            }else if ("com.google.android.apps.photos.contentprovider".equals(uri.getAuthority())) {
                tripleFilePath = VEUtils.getPathFromPhotoUri(getApplicationContext(), uri);
            }else{
                tripleFilePath = VEUtils.getPath(getApplicationContext(), uri);
            }

            // The URI is rebuilt from the resolved file path, so the camera mode is read from the
            // media URI for that file and not from the provider URI the caller passed.
            uri = VEUtils.getUriFromFilePath(getContentResolver(), tripleFilePath);
            VLog.d(TAG, "refreshed uri : " + uri);

            cameraType = VEUtils.getCameraMode(getApplicationContext(), uri);
        }

        VLog.d(TAG, "filePath : " + tripleFilePath);
        VLog.d(TAG,"Has triple extra : " + intent.hasExtra("triple_effect_30"));
        VLog.d(TAG,"Has triple extra  : " + intent.hasExtra("triple_combined_image"));
        // Triple mode applies when the camera mode is 29 or either triple extra is present. The
        // theme activity gets the file path, and for a combined image it also gets the image-only
        // flag and both offsets (0 when missing). Results are forwarded to the original caller.
        if(cameraType == 29 || intent.hasExtra("triple_effect_30")
                || intent.hasExtra("triple_combined_image")) {
            VLog.i(TAG, "Triple shot mode. Launch Theme Activity");
            try {
                MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Mode_TripleShot");
            } catch (Exception e) {
                VLog.e(TAG, "mlt log error");
            }

            Intent newIntent = new Intent();
            newIntent.setAction("com.lge.videostudio.intent.action.triple");
            newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            newIntent.putExtra("triple_save", tripleFilePath);
            if (intent.hasExtra("triple_combined_image")) {
                newIntent.putExtra("triple_save_image_only", true);
                newIntent.putExtra("negative_offset_1",
                        intent.getLongExtra("negative_offset_1", 0));
                newIntent.putExtra("negative_offset_2",
                        intent.getLongExtra("negative_offset_2", 0));
            }
            newIntent.setClassName("com.lge.videostudio",
                    "com.lge.videostudio.theme.VEThemeActivityImpDialogInterface");
            startActivity(newIntent);
            finish();
            return true;
        }
        return false;
    }
    
    @Override
    public void onMovedToDisplay(int displayId, Configuration config) {
        super.onMovedToDisplay(displayId, config);
        VLog.d(TAG, "onMovedToDisplay : " + displayId);
        // Configuration handling is posted to the UI thread with the resources' current
        // configuration, so thumbnails and layout are rebuilt for the new display.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                onConfigurationChanged(getResources().getConfiguration());
            }
        });
    }

    /**
     * The handler is static and holds the activity through a WeakReference, so delayed cover
     * messages do not keep a destroyed activity alive; if it has been collected, the message is
     * only logged.
     */
    private final static class SmartCoverDelayHandler extends Handler {
        WeakReference<VEMainActivity> activityRef;
        SmartCoverDelayHandler(VEMainActivity activity) {
            activityRef = new WeakReference<VEMainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VEMainActivity mainActivity = activityRef.get();
            if (mainActivity != null) {
                if (mainActivity.mVEExtEventReceiver != null) {
                    int state = msg.what;
                    VLog.d(TAG, "state:" + state + ", current:" +  mainActivity.mVEExtEventReceiver.getSmartCoverState() + ",before state:" + mainActivity.mSmartCoverState);
                    // The message acts only if the receiver still reports the state it was sent
                    // for; a cover that flipped back during the delay leaves the engine alone.
                    if (mainActivity.mVEExtEventReceiver.getSmartCoverState() == state) {
                        switch (state) {
                        case 0: // open
                            // The engine starts only after a recorded close. A state of -1 (not
                            // yet read) or 0 (already open) is ignored, so repeated open messages
                            // do not start it twice.
                            if (mainActivity.mSmartCoverState == 1) {
                                VLog.d(TAG, "smart cover open. init engine");
                                mainActivity.mSmartCoverState = 0;
                                mainActivity.mIsActivityStarted = true;
                                mainActivity.engineInit();
                            }
                            break;
                        case 1: // closed
                            // Closing sets the same flags as onStop and stops the engine, but only
                            // from a recorded open state.
                            if (mainActivity.mSmartCoverState == 0) {
                                VLog.d(TAG, "smart cover closed. release engine");
                                mainActivity.mSmartCoverState = 1;
                                mainActivity.mIsActivityStopped = true;
                                mainActivity.mIsActivityStarted = false;
                                mainActivity.mResumeVideo = false;
                                mainActivity.engineStop();
                            }
                            break;
                        default:
                            break;
                        }
                    }
                }
            } else {
                VLog.d(TAG, "ma null");
            }
        }
    }
}
