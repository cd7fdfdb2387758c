package com.lge.videostudio.main;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lge.systemservice.core.SmartCoverManager;
import com.lge.videostudio.R;
import com.lge.videostudio.autohighlight.VEAutoHighlight;
import com.lge.videostudio.autohighlight.VEAutoHighlightInterface;
import com.lge.videostudio.autohighlight.VEAutoHighlightUtils;
import com.lge.videostudio.engine.VEContent;
import com.lge.videostudio.engine.VEEngine;
import com.lge.videostudio.engine.VEEngineBase;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.fragment.VEExtendedSpeedControlFragment;
import com.lge.videostudio.fragment.VEFunctionControlFragment;
import com.lge.videostudio.fragment.VEHighLightControlFragment;
import com.lge.videostudio.fragment.VEPreviewFragment;
import com.lge.videostudio.fragment.VESlomoPlayFragment;
import com.lge.videostudio.fragment.VEStorageFullDialogFragment;
import com.lge.videostudio.fragment.VETrimControlFragment;
import com.lge.videostudio.iface.VEConstants;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lge.videostudio.util.VToast;
import com.lanlaza.nexeditorsdk.nexAssetPackageManager;
import com.lanlaza.nexeditorsdk.nexTemplateManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VEMainActivityBase extends FragmentActivity {

    protected VEAutoHighlight mAutoHighlight;

    protected VEEncodingServiceManager mEncodingServiceManager;
    protected VEEngine mEngine;
    protected VEContent mVEContent;
    protected nexTemplateManager mTemplateManager;
    protected boolean mIsSnapShot = true;
    protected boolean mIsActivityStarted = false;
    protected boolean mBGMSelected = false;
    protected boolean mIsSetContentDone = false;
    protected boolean mIsDefaultAssetInstalledDone = false;

    protected SmartCoverManager mSmartCoverManager;
    protected VEEditData mEditData;

    protected String mSecondaryPath;

    protected VEExtendedSpeedControlFragment mExtendedSpeedControlFragment;
    protected VEFunctionControlFragment mFunctionFragment;
    protected VEHighLightControlFragment mHighLightControlFragment;
    protected VEPreviewFragment mPreviewFragment;
    protected VESlomoPlayFragment mSlomoPlayFragment;
    protected VEStorageFullDialogFragment mStorageFullDialogFragment;
    protected VETrimControlFragment mTrimControlFragment;

    protected Handler mCleanViewTimerHandler = new CleanViewTimerHandler(this);

    protected int mFlagForOnActivityResultAutoHighlight = -1;
    protected Handler mDelayHandler = new Handler();

    /**
     * Called as each readiness step completes. It does nothing until the activity is started, the
     * content is set and the default assets are installed, so those steps may finish in any order.
     * It finishes the activity when the content path is unavailable and no edit paths remain, or
     * when the engine is held by another app.
     */
    protected void checkStateForEngineInit() {
        VLog.d("VEMainActivityBase", "mIsActivityStarted:" + mIsActivityStarted + ", mIsSetContentDone:" + mIsSetContentDone + ", mIsDefaultAssetInstalledDone:" + mIsDefaultAssetInstalledDone);

        if (mIsActivityStarted && mIsSetContentDone && mIsDefaultAssetInstalledDone) {
            boolean isAvailable = VEUtils.checkPathAvailable(mVEContent.getContentPath());
            VLog.d("VEMainActivityBase", "path availability:" + isAvailable);

            // An unavailable content path is tolerated only while edit paths remain.
            if (!isAvailable && (mVEContent.getEditPath().size() == 0)) {
                finish();
                return;
            }

            if (mEngine != null) {

                if (mEngine.isUsingEngineOnOtherApp()) {
                    VLog.d("VEMainActivityBase", "Using engine on other app");
                    long initEngineCreatedTime = mEngine.getInitEngineCreatedTime();
                    long currentEngineCreatedTime = mEngine.getCurrentEngineCreatedTime();
                    // Example: an init time of 10000 and a current time of 11500 give 1500, inside
                    // the window, so no toast is shown. A zero or negative difference still shows
                    // the toast.
                    long diffTime = currentEngineCreatedTime - initEngineCreatedTime;

                    VLog.d("VEMainActivityBase", "initEngineCreatedTime:" + initEngineCreatedTime + ", currentEngineCreatedTime:" + currentEngineCreatedTime + ", diff:" + diffTime);

                    // it would not be duplicated call if time diff is more
                    // than 3000
                    if (diffTime > 0 && diffTime < 3000) {
                        VLog.d("VEMainActivityBase", "Duplicated call. do not show toast");
                    } else {
                        VToast.show(this, R.string.already_use_warning);
                    }
                    // Finishes the activity whether or not the toast was shown.
                    finish();
                    return;
                }

                // check Null before use it
                if (mTrimControlFragment != null && mTrimControlFragment.isVisible()) {
                    // Drops any pending message 0 on the clean-view handler while the trim
                    // controls are visible.
                    mCleanViewTimerHandler.removeMessages(0);
                }

                // check Null before use it
                if (mFunctionFragment != null && mFunctionFragment.isVisible()) {
                    mFunctionFragment.setCleanView(false);
                }

                // check Null before use it
                if (mSlomoPlayFragment != null && mEditData.getCurrentMode() == 5) {
                    mSlomoPlayFragment.setCleanView(false);
                }

                // check Null before use it
                if (mExtendedSpeedControlFragment != null && mEditData.getCurrentMode() == 7) {
                    mExtendedSpeedControlFragment.setCleanView(false);
                }

                VLog.d("VEMainActivityBase", "SmartCover:" + mSmartCoverManager.getCoverState());

                // Cover state 1 skips engineInit entirely, so the engine is not started on this
                // call.
                if (mSmartCoverManager.getCoverState() == 1) {
                    VLog.d("VEMainActivityBase", "SmartCover closed. Do nothing");
                } else {
                    VLog.d("VEMainActivityBase", "SmartCover opened. start engine init");
                    if ("com.lge.videostudio.intent.action.make_video.slide_show".equalsIgnoreCase(getIntent().getAction())) {

                        // Only slide-show intents reach this branch. Within it, a theme or
                        // highlight is applied only when the engine has not finished initializing
                        // or a highlight result is pending (flag not -1). Otherwise the current
                        // edit data is kept.
                        if (!mEngine.GetFinishInitializeState() || mFlagForOnActivityResultAutoHighlight != -1) {
                            // Auto highlight initializes the engine itself once connected
                            if (mEditData.getMakeVideoInfo().getAutoHilightEventNumber() != -1) {
                                // Returns without calling engineInit here, because the connection
                                // callback and the timeout callback each call engineInit, so on
                                // this path the engine is started once, from one of them.
                                connectAutoHighlight();
                                return;
                            } else {
                                // No auto highlight event: pick a theme instead
                                setRandomTheme();
                            }
                        }
                    }
                }

                engineInit();
            }
        }
    }

    /**
     * Binds to the auto highlight service for the current event number. mEngine and mEditData must
     * be set. Success and timeout both end in engineInit.
     */
    protected void connectAutoHighlight() {

        VLog.d("VEMainActivityBase", "Auto highlight");
        mAutoHighlight = new VEAutoHighlight(this.getApplicationContext());

        // The album-name title is applied only before the engine's first initialization, so a
        // later highlight pass keeps the existing title.
        if (!mEngine.GetFinishInitializeState()) {
            String t = getIntent().getStringExtra("com.lge.videostudio.intent.extra.album_name");
            VLog.d("VEMainActivityBase", "t : " + t);

            if (t != null) {
                mEditData.getStyleInfo().setTitle(t);
            }
        }

        mAutoHighlight.connectIVEService(mEditData.getMakeVideoInfo().getAutoHilightEventNumber(), new VEAutoHighlightInterface() {
            @Override
            public void onAutoHighlightServiceConnected() {
                VLog.d("VEMainActivityBase", "connected");
                VLog.d("VEMainActivityBase", "mFlagForOnActivityResultAutoHighlight : " + mFlagForOnActivityResultAutoHighlight);
                // -1: default auto highlight, 1: manual highlight, 2: highlight for changed music
                boolean isReadyToPlay = false;
                boolean isMusicDone = false;

                List info = null;
                if (mFlagForOnActivityResultAutoHighlight == -1) {
                    int defaultMusicNum = mAutoHighlight.getDefaultMusicNumber();
                    String[] themeNames = getResources().getStringArray(R.array.music_name);
                    // defaultMusicNum is 1-based. With 5 names, the valid values 1..5 map to
                    // indexes 0..4. A value of 0, a negative value or 6 and above leaves
                    // isMusicDone false.
                    if ((defaultMusicNum - 1) >= themeNames.length || defaultMusicNum <= 0) {
                        isMusicDone = false;
                        VLog.e("VEMainActivityBase", "musicIndex from eden : " + defaultMusicNum);
                    } else {

                        String theme = null;
                        boolean isThemeBGM = false;
                        theme = themeNames[defaultMusicNum - 1];
                        // The loop keeps going after a match. isThemeBGM only records whether any
                        // name matched, ignoring case.
                        for (int i = 0; i < VEConstants.THEMENAMES.length; i++) {
                            if (theme.equalsIgnoreCase(VEConstants.THEMENAMES[i])) {
                                isThemeBGM = true;
                            }
                        }
                        if (isThemeBGM) {
                            nexTemplateManager templateManager = nexTemplateManager.getTemplateManager(getApplicationContext(), getApplicationContext());
                            List<nexTemplateManager.Template> templates = templateManager.getTemplates();
                            templateManager.loadTemplate();
                            Configuration config = getResources().getConfiguration();
                            Locale curlocale = config.locale;
                            // Every template whose localized name matches is applied in order, so
                            // with several matches the last one wins. With no match the BGM info
                            // stays unchanged, yet isMusicDone still becomes true.
                            for (nexTemplateManager.Template template : templates) {
                                String templatebgmId = template.defaultBGMId();
                                String templatebgmPath = nexAssetPackageManager.getAssetPackageMediaPath(getApplicationContext(),
                                        templatebgmId);
                                String temp = template.name(curlocale.getLanguage());
                                if (temp.equalsIgnoreCase(theme)) {
                                    VLog.d("VEMainActivityBase", "Theme BGM : " + theme);
                                    // BGM type -2 is used for a template's default BGM here and in
                                    // setRandomTheme. Type -5 below is used for a track under
                                    // slomo_music, with an empty id.
                                    mEditData.getBgmInfo().setBgmType(-2);
                                    mEditData.getBgmInfo().setBgmPath(templatebgmPath);
                                    mEditData.getBgmInfo().setBgmName(theme);
                                    mEditData.getBgmInfo().setBgmId(templatebgmId);
                                }
                            }
                        } else {
                            VLog.d("VEMainActivityBase", "Slomo BGM : " + theme);
                            mEditData.getBgmInfo().setBgmType(-5);
                            // Example: the theme "Calm" gives the path "slomo_music/Calm.mp3".
                            mEditData.getBgmInfo().setBgmPath("slomo_music" + "/" + theme + ".mp3");
                            mEditData.getBgmInfo().setBgmName(theme);
                            mEditData.getBgmInfo().setBgmId("");
                        }
                        isMusicDone = true;
                    }
                    info = mAutoHighlight.getDefaultHighlight();

                } else {
                    // If the user executed the Auto highlight activity
                    if (mFlagForOnActivityResultAutoHighlight == 1) {
                        int musicIndex = VEAutoHighlightUtils.getMusicIndexByName(getApplicationContext(), mEditData.getBgmInfo().getBgmName());
                        info = mAutoHighlight.getManualHighlight(musicIndex, mEditData.getMakeVideoInfo().getContentsArrayList());
                    } else if (mFlagForOnActivityResultAutoHighlight == 2) {
                        int musicIndex = VEAutoHighlightUtils.getMusicIndexByName(getApplicationContext(), mEditData.getBgmInfo().getBgmName());
                        info = mAutoHighlight.getChangedMusicHighlight(musicIndex, mEditData.getBgmInfo().getBgmStartTime(), mEditData.getBgmInfo().getBgmEndTime(), mEditData.getBgmInfo().getmBgmTotalTime());
                    }
                    isMusicDone = true;
                }

                if (info != null && info.size() != 0) {
                    VLog.d("VEMainActivityBase", "info size : " + info.size());
                    ArrayList<Uri> uris = VEAutoHighlightUtils.getUrisFromMediaID(getContentResolver(), info);
                    if (uris != null && uris.size() != 0) {
                        ArrayList<String> paths = new ArrayList<String>();
                        String tempPath = null;
                        // Uris whose path resolves to null are left out of paths, but all uris are
                        // still passed on below. paths only decides whether at least one of them
                        // resolved.
                        for (int i = 0; i < uris.size(); i++) {
                            tempPath = VEUtils.getPath(getApplicationContext(), uris.get(i));
                            VLog.d("VEMainActivityBase", "getPath : " + tempPath);
                            if (tempPath != null) {
                                paths.add(tempPath);
                            }
                        }

                        if (paths.size() != 0) {
                            mVEContent.resetImageContentUriForAutoHighlight(uris);
                            mEditData.getMakeVideoInfo().setContentsArrayList(uris);
                            isReadyToPlay = true;
                        } else {
                            isReadyToPlay = false;
                            VLog.e("VEMainActivityBase", "Parsing paths err : " + paths.toString());
                        }

                    } else {
                        isReadyToPlay = false;
                        VLog.e("VEMainActivityBase", "Parsing Uri err");
                    }
                } else {
                    isReadyToPlay = false;
                    VLog.e("VEMainActivityBase", "Parsing info err");
                }

                // Any failure clears the highlight state: the event number and the flag both go
                // back to -1, so a later pass takes the default path. A random theme is picked
                // only in the default flow, so manual or changed-music results keep the BGM
                // already in the edit data.
                if (!isReadyToPlay || !isMusicDone) {
                    VLog.e("VEMainActivityBase", "Clip parisng : " + isReadyToPlay);
                    VLog.e("VEMainActivityBase", "music done : " + isMusicDone);
                    if (mFlagForOnActivityResultAutoHighlight == -1) {
                        setRandomTheme();
                    }
                    mEditData.getMakeVideoInfo().setAutoHilightEventNumber(-1);
                    mFlagForOnActivityResultAutoHighlight = -1;
                }
                engineInit();
            }

            @Override
            public void onAutoHighlightConnectionTimeout() {
                VLog.e("VEMainActivityBase", "Connection timeout");
                // A timeout always falls back to a random theme, even for manual or changed-music
                // results. The flag is left as it is.
                mEditData.getMakeVideoInfo().setAutoHilightEventNumber(-1);
                setRandomTheme();
                engineInit();
            }
        });
    }

    /**
     * Keeps templates with more than five minutes left before expiry that are not triple-shot
     * themes, then picks one. Its id, name, asset and default BGM go into the edit data, and the
     * album-name title is applied if the intent carries one.
     */
    protected void setRandomTheme() {
        VLog.d("VEMainActivityBase", "First launch for slide show. Set theme");
        Locale curlocale = getApplicationContext().getResources().getConfiguration().locale;
        mTemplateManager.loadTemplate();
        List<nexTemplateManager.Template> templeteList = mTemplateManager.getTemplates();
        List<nexTemplateManager.Template> mTempleteList = new ArrayList<nexTemplateManager.Template>();
        for (nexTemplateManager.Template template : templeteList) {
            long expiredCount = nexAssetPackageManager.expireRemainTime(template.packageInfo());
            nexAssetPackageManager.Asset asset = template.packageInfo();

            String assetId = "";
            if (asset != null) {
                assetId = asset.assetId();
            }

            // Skip themes expiring within five minutes and triple shot themes
            if (expiredCount > 5 * 60 * 1000 && VEUtils.isTripleShotTheme(assetId) == false) {
                mTempleteList.add(template);
            }
        }
        // Example: with 4 eligible templates, the values 0..9 map to indexes 0,1,2,3,0,1,2,3,0,1.
        // Indexes above 9 are never chosen.
        int randomIndex = (int) (Math.random() * 10) % mTempleteList.size();
        nexTemplateManager.Template template = mTempleteList.get(randomIndex);

        String templateId = template.id();
        nexAssetPackageManager.Asset asset = template.packageInfo();
        String assetID = asset.assetId();
        String themeName = template.name(curlocale.getLanguage());
        String templatebgmId = template.defaultBGMId();
        String templatebgmPath = nexAssetPackageManager.getAssetPackageMediaPath(getApplicationContext(), templatebgmId);

        boolean isDefault = VEUtils.isDefaultTheme(templateId);

        mEditData.getStyleInfo().setIsDefaultTheme(isDefault);
        mEditData.getStyleInfo().setTheme_id(templateId);
        mEditData.getStyleInfo().setThemeName(themeName);
        mEditData.getStyleInfo().setAssetID(assetID);
        mEditData.getBgmInfo().setBgmType(-2);
        mEditData.getBgmInfo().setBgmPath(templatebgmPath);
        mEditData.getBgmInfo().setBgmName(themeName);
        mEditData.getBgmInfo().setBgmId(templatebgmId);

        VLog.d("VEMainActivityBase", "isDefault:" + isDefault + ",id:" + templateId + ", index :" + randomIndex + ", assetId:" + assetID + ",themeName:" + themeName + ",bgmPath:" + templatebgmPath);


        if (isDefault) {
            // The "none" theme uses text effect type 0 with the original font name. Other default
            // themes use type 2, named after the theme. Non-default themes leave the text effect
            // info unchanged.
            if (templateId.equalsIgnoreCase("com.lge.theme.none")) {
                mEditData.getTextEffectInfo().setTextEffectType(0);
                mEditData.getTextEffectInfo().setTextEffectName(getResources().getString(R.string.ve_original_font_PrDdefault));
                mEditData.getTextEffectInfo().setAssetID("com.lge.theme.none");
            } else {
                mEditData.getTextEffectInfo().setTextEffectType(2);
                mEditData.getTextEffectInfo().setTextEffectName(themeName);
                mEditData.getTextEffectInfo().setAssetID(themeName);
            }
        }

        String t = getIntent().getStringExtra("com.lge.videostudio.intent.extra.album_name");
        VLog.d("VEMainActivityBase", "t : " + t);

        if (t != null) {
            mEditData.getStyleInfo().setTitle(t);
        }
    }

    /**
     * When the encoding service is not bound, the engine is handed to it. When it is bound, only
     * its notification is cancelled.
     */
    protected void engineInit() {
        mEngine.startInitialize(mEngineInterface, mVEContent.getEditPath(), mEditData, mIsSnapShot, false);

        if (!mEncodingServiceManager.isBound()) {
            mEncodingServiceManager.setEngine(mEngine);
        } else {
            mEncodingServiceManager.cancelNotification();
        }
    }

    /**
     * While saving, the theme task keeps running and the preview stays visible. Playback is
     * stopped and released in both cases.
     */
    protected void engineStop() {

        if (mEngine != null) {
            if (!mEngine.isSaving()) {
                mEngine.cancelThemeAsync(false);

                if (mPreviewFragment != null) {
                    mPreviewFragment.setVisiblity(View.INVISIBLE);
                }
            }
            mEngine.videoStop();
            mEngine.videoRelease();
        }
    }

    /**
     * Only modes 0, 3, 4 and 6 change the UI. mEngine and mEditData must be non-null, since the
     * log reads both before any check.
     */
    public void changeScreenStateByCurrentMode() {

        VLog.i("VEMainActivityBase", "mEngine.getState() : " + this.mEngine.getState() + ", mCurrentMode: " + this.mEditData.getCurrentMode());

        if (this.mEditData.getCurrentMode() == 0) {
            if (mPreviewFragment != null && mPreviewFragment.isVisible()) {
                setSystemUiFullScreen(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        } else if (this.mEditData.getCurrentMode() == 3) {
            // Mode 3 checks only that both fragments exist, not whether they are visible.
            if (this.mHighLightControlFragment != null && mPreviewFragment != null) {
                setSystemUiFullScreen(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        } else if (this.mEditData.getCurrentMode() == 4) {
            if (mPreviewFragment != null && mEngine.getState() == VEEngineBase.PLAY_STATE.PAUSE) {
                this.mPreviewFragment.setPlayButtonVisibility(View.VISIBLE);
            }
        } else if (this.mEditData.getCurrentMode() == 6) {
            if (mPreviewFragment != null) {
                this.mPreviewFragment.setPlayButtonVisibility(View.GONE);
            }
        }
    }

    /**
     * Dialog type 1 means a secondary path is set, and the left button offers the other storage.
     * Type 2 means there is no secondary path but secondary storage is mounted, so no labels are
     * set. Type 0 means internal storage only, with the internal label.
     */
    protected void showStorageFullDialog(String path, int storageType) {

        String currentStorageLabel = null;
        final String externalSdPath = VEUtils.getExternalSdPath(this);
        final String otgPath = VEUtils.getOTGPath(this);
        int dialogType;
        String leftButtonTitle = null;

        if (mSecondaryPath != null) {
            dialogType = 1;

            // When the secondary path lies on the SD card or OTG, the current storage is internal
            // and the button names the secondary one. Otherwise the label is whichever of SD or
            // OTG holds path, or null if neither does, and the button offers internal.
            if (externalSdPath != null && mSecondaryPath.contains(externalSdPath)) {
                currentStorageLabel = getResources().getString(R.string.vs_storage_internal);
                leftButtonTitle = getResources().getString(R.string.vs_storage_sdcard);
            } else if (otgPath != null && mSecondaryPath.contains(otgPath)) {
                currentStorageLabel = getResources().getString(R.string.vs_storage_internal);
                leftButtonTitle = getResources().getString(R.string.sp_usb_storage_NORMAL);
            } else {
                if (externalSdPath != null && path.contains(externalSdPath)) {
                    currentStorageLabel = getResources().getString(R.string.vs_storage_sdcard);
                } else if (otgPath != null && path.contains(otgPath)) {
                    currentStorageLabel = getResources().getString(R.string.sp_usb_storage_NORMAL);
                }

                leftButtonTitle = getResources().getString(R.string.vs_storage_internal);
            }
        } else {
            if (VEUtils.isSecondaryStorageMounted(this)) {
                dialogType = 2;
            } else {
                dialogType = 0;
                currentStorageLabel = getResources().getString(R.string.vs_storage_internal);
            }
        }

        mStorageFullDialogFragment = new VEStorageFullDialogFragment(this, dialogType, currentStorageLabel, leftButtonTitle, storageType);
        mStorageFullDialogFragment.show(getSupportFragmentManager(), "StorageFullDialogFragment");
    }

    public void setFragmentBundleInfo(Fragment toFragment, String tag) {
        Bundle bundle = new Bundle();
        // Only mode 4 adds preview_only=false. Every other mode gets an empty bundle.
        if(mEditData.getCurrentMode() == 4) {
            bundle.putBoolean("preview_only", false);
        }
        toFragment.setArguments(bundle);
    }

    /*
     * Handles the cancel and save buttons
     */
    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            VLog.d("VEMainActivityBase", "clicked : " + v.getId());

            int id = v.getId();

            switch (id) {
                case R.id.cancel_button:

                    // In mode 0 with make-video mode 2, cancel switches to fragment 2 and clears
                    // the BGM selection. Modes 0, 2 and 8 otherwise call cancelClicked(1), and
                    // other modes ignore the button.
                    if (mEditData.getCurrentMode() == 0 && mEditData.getMakeVideoInfo().getMakeVideoMode() == 2) {
                        fragmentSwitch(2);
                        mBGMSelected = false;
                    } else if (mEditData.getCurrentMode() == 0 ||
                            mEditData.getCurrentMode() == 2 ||
                            mEditData.getCurrentMode() == 8) {
                        cancelClicked(1);
                    }
                    break;

                case R.id.save_button:
                    saveClicked();
                    break;
            }
        }
    };

}
