/*
 * Base for asset screens. It finishes at once when VEUtils.hasPermission fails, tracks the child
 * activities it starts for results, and closes itself and those children when storage holding the
 * "content_path" items goes away or the battery becomes critical. Install and delete broadcasts
 * are filtered against the screen's category in mCategory and passed to the abstract
 * onAssetInstalled and onAssetDeleteFromReceiver, which subclasses implement. launchAssetStoreApp
 * opens the market app with a category id, or shows one of three dialogs prepared in onCreate when
 * that app is missing, in trash or disabled. Receivers registered in onCreate and onStart are
 * released in onStop and onDestroy.
 */
package com.lge.videostudio.assetcommon;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.lge.videostudio.Manifest;
import com.lge.videostudio.R;
import com.lge.videostudio.main.VEExtEventReceiver;
import com.lge.videostudio.util.AppPacakgeUtil;
import com.lge.videostudio.util.AppPacakgeUtil.AppStatus;
import com.lge.videostudio.util.MltUtil;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexAssetPackageManager;
import com.lanlaza.nexeditorsdk.nexAssetStoreAppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * <code>VEAssetActivityBase</code> class for activity using Asset
 */
public abstract class VEAssetActivityBase extends FragmentActivity implements VEExtEventReceiver.VEExtEventInterface{

    private static final String TAG = "VEAssetActivityBase";

    protected VEExtEventReceiver mVEExtEventReceiver;

    /**
     * Category ids sent as the CATEGORY_ID extra by launchAssetStoreApp. The choice depends on
     * mCategory and, for collages, on mCollageDetailCategory.
     */
    public static final String QVE_THEME = "148";
    public static final String QVE_TEXT_STYLE = "149";
    public static final String QVE_SOUND_TRACK = "150";
    public static final String QVE_PHOTO_COLLAGE = "151";
    public static final String QVE_VIDEO_COLLAGE = "152";

    /**
     * Asset category alias this screen works with, set to the Template alias in onCreate. It
     * decides which install broadcasts reach onAssetInstalled and which category both store
     * launchers request.
     */
    protected String mCategory;
    /**
     * Consulted only when mCategory is the Collage alias, to choose between the photo and video
     * collage ids.
     */
    protected String mCollageDetailCategory;
    /**
     * Last battery level stored by onBatteryReceiver. It starts at 0, so a first discharging
     * reading at or below 5 does not finish the screen.
     */
    protected int mPrevBatteryLevel;
    private boolean mIsAssetInstallReceiverRegist = false;
    /**
     * Paths of the content in use, taken from the "content_path" intent extra. When it is null,
     * both storage receivers do nothing.
     */
    protected ArrayList<String> mContentPath;
    /**
     * Request codes of children started through startActivityForResult that have not yet returned;
     * finishAllActivity closes each of them.
     */
    private ArrayList<Integer> mChildRequestCodeArray;

    private final String ACTION_SHOW_RECENT_UNINSTALLED_APP_LIST = "com.lge.launcher3.intent.action.SHOW_RECENTLY_UNINSTALLED_LIST";
    private final String MARKET_APP_PKG_NAME = "com.lge.lgworld";

    /**
     * Built once in onCreate and shown by launchAssetStoreApp according to the market app's
     * status.
     */
    private AlertDialog mSmartWorldDownloadDialog;
    private AlertDialog mSmartWorldRestoreDialog;
    private AlertDialog mSmartWorldReenableDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishing here happens before any field below is set, so mVEExtEventReceiver stays null
        // and the registration flag stays false. onStop and onDestroy check both before
        // unregistering.
        if(!VEUtils.hasPermission(this)){
            finish();
            return;
        }
        mCategory = nexAssetPackageManager.PreAssetCategoryAlias.Template.toString();

        if (nexAssetStoreAppUtils.isInstalledAssetStoreApp(getApplicationContext())) {
            nexAssetStoreAppUtils.sendAssetStoreAppServiceIntent(getApplicationContext());
        }

        final Intent intent = getIntent();
        mContentPath = intent.getStringArrayListExtra("content_path");

        mChildRequestCodeArray = new ArrayList<Integer>();

        mVEExtEventReceiver = new VEExtEventReceiver(this);
        mVEExtEventReceiver.registerOnCreate();

        // Only senders holding Manifest.permission.BROADCAST get through to this receiver. The
        // flag set afterwards lets onDestroy unregister only when registration happened.
        IntentFilter smartworldFilter = new IntentFilter();
        smartworldFilter.addAction("asset_installed");
        smartworldFilter.addAction("com.lge.videostudio.intent.action.library_deleted_on_receiver");
        registerReceiver(mAssetInstallBroadcastReceiver, smartworldFilter, Manifest.permission.BROADCAST, null);
        mIsAssetInstallReceiverRegist = true;

        // setting popup for {@link #MARKET_APP_PKG_NAME}
        mSmartWorldDownloadDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.app_download_popup_message))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            PackageManager packageManager = getPackageManager();
                            // Starts the launch activity of this package, passing the market
                            // package name as the "packagename" extra. If the package has no
                            // launch intent, nothing happens.
                            String packageName = "com.lge.appbox.client";
                            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                            if (launchIntent != null) {
                                launchIntent.putExtra("packagename", MARKET_APP_PKG_NAME);
                                startActivity(launchIntent);
                            }
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();

        mSmartWorldRestoreDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.lg_market_deleted_temporary))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Opens the recently uninstalled apps list. ActivityNotFoundException
                            // is only logged, so on a device without that screen the button does
                            // nothing.
                            startActivity(new Intent(ACTION_SHOW_RECENT_UNINSTALLED_APP_LIST));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();

        // The re-enable prompt opens the market app's details in system settings.
        mSmartWorldReenableDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.app_disabled_message))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + MARKET_APP_PKG_NAME)));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregisterOnStop in onStop.
        mVEExtEventReceiver.registerOnStart();
    }

    @Override
    protected void onStop() {
        if (mVEExtEventReceiver != null) {
            mVEExtEventReceiver.unregisterOnStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVEExtEventReceiver != null) {
            mVEExtEventReceiver.unregisterOnDestory();
        }

        if (mIsAssetInstallReceiverRegist == true) {
            unregisterReceiver(mAssetInstallBroadcastReceiver);
        }
    }

    /**
     * Runs only when the asset store app is installed, and passes requestCode as a string. A mime
     * type is set only for the Audio, Template and TextEffect aliases; other categories make no
     * setMimeType call.
     */
    protected void launchAssetStoreAppForRecommend(int requestCode) {
        if (nexAssetStoreAppUtils.isInstalledAssetStoreApp(getApplicationContext())) {
            nexAssetStoreAppUtils.setAvailableCategorys(521);
            if (nexAssetPackageManager.PreAssetCategoryAlias.Audio.toString().equals(mCategory)) {
                nexAssetStoreAppUtils.setMimeType(8);
            } else if (nexAssetPackageManager.PreAssetCategoryAlias.Template.toString().equals(mCategory)) {
                nexAssetStoreAppUtils.setMimeType(1);
            } else if (nexAssetPackageManager.PreAssetCategoryAlias.TextEffect.toString().equals(mCategory)) {
                nexAssetStoreAppUtils.setMimeType(512);
            }
            nexAssetStoreAppUtils.runAssetStoreApp(this, String.valueOf(requestCode));
        }
    }

    /**
     * Chooses the action from the market app status. AVAILABLE starts the market VIEW activity
     * with a category id, while NOT_INSTALLED, IN_TRASH and DISABLED each show their matching
     * dialog from onCreate. Any other status does nothing.
     */
    protected void launchAssetStoreApp() {
        final AppStatus marketAppStatus = AppPacakgeUtil.getMarketAppStatus(getApplicationContext());
        VLog.d(TAG, "App status : " + marketAppStatus.name());
        if (marketAppStatus == AppStatus.AVAILABLE) {
            VLog.d(TAG, "mCategory : " + mCategory);
            Intent intent = new Intent("com.lge.lgworld.intent.action.VIEW");
            intent.putExtra("lgworld.receiver", "LGSW_INVOKE_CATEGORY");
            // Example: a Collage screen with mCollageDetailCategory DynamicCollage sends
            // QVE_VIDEO_COLLAGE. A Collage screen with neither detail alias sends no CATEGORY_ID
            // extra.
            if (nexAssetPackageManager.PreAssetCategoryAlias.Collage.toString().equals(mCategory)) {
                if (nexAssetPackageManager.PreAssetCategoryAlias.StaticCollage.toString().equals(mCollageDetailCategory)) {
                    intent.putExtra("CATEGORY_ID", QVE_PHOTO_COLLAGE);
                } else if (nexAssetPackageManager.PreAssetCategoryAlias.DynamicCollage.toString().equals(mCollageDetailCategory)) {
                    intent.putExtra("CATEGORY_ID", QVE_VIDEO_COLLAGE);
                }
            } else if (nexAssetPackageManager.PreAssetCategoryAlias.Audio.toString().equals(mCategory)) {
                intent.putExtra("CATEGORY_ID", QVE_SOUND_TRACK);
            } else if (nexAssetPackageManager.PreAssetCategoryAlias.Template.toString().equals(mCategory)) {
                intent.putExtra("CATEGORY_ID", QVE_THEME);
            } else if (nexAssetPackageManager.PreAssetCategoryAlias.TextEffect.toString().equals(mCategory)) {
                intent.putExtra("CATEGORY_ID", QVE_TEXT_STYLE);
            }
            // Starts the market activity in a new task and clears any activities above an existing
            // instance of it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            // Logging failures are caught so they cannot disturb the launch that has already been
            // started.
            try {
                MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Launch_VASSET");
            } catch (Exception e) {
                VLog.e(TAG, "mlt log error");
            }
        } else if (marketAppStatus == AppStatus.NOT_INSTALLED) {
            mSmartWorldDownloadDialog.show();
        } else if (marketAppStatus == AppStatus.IN_TRASH) {
            mSmartWorldRestoreDialog.show();
        } else if (marketAppStatus == AppStatus.DISABLED) {
            mSmartWorldReenableDialog.show();
        }
    }

    @Override
    public void onSDCardReceiver(Intent intent) {
        VLog.i(TAG, "intent action = " + intent.getAction());
        VLog.i(TAG, "intent data = " + intent.getData());


        if (mContentPath != null) {
            VLog.i(TAG, "mContentPath size = " + mContentPath.size());
            boolean isSDCard = false;

            String str = null;
            if (intent.getData() != null)
                str = intent.getData().getPath();

            if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT) || intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {

                for (int i = 0; i < mContentPath.size(); i++) {
                    if ((str != null) && mContentPath.get(i).contains(str)) {
                        isSDCard = true;
                        break;
                    }
                }
                if (isSDCard) {
                    VLog.i(TAG, "isSDCard :" + isSDCard);
                    finishAllActivity();
                }
            }
        }
    }

    @Override
    public void onStatusbarChange(Intent intent) {
    }

    @Override
    public void onLockScreenReceiver(Intent intent) {
    }

    @Override
    public void onBatteryReceiver(int curLevel, boolean charging) {
        if (charging) {
            if (curLevel <= 5) {
                finish();
                return;
            }
        } else {
            if (curLevel <= 5 && (mPrevBatteryLevel > 5)) {
                finish();
                return;
            }
        }
        mPrevBatteryLevel = curLevel;
    }

    @Override
    public void onPowerSaverChanged() {
    }

    @Override
    public void onPowerOffReceiver(Intent intent) {
    }

    @Override
    public void onCallStateChange(int state) {
    }

    @Override
    public void onCallFloatingReceiver(Intent intent) {
    }

    @Override
    public void onSmartCoverStateChanged(int state) {
    }

    @Override
    public void onAudioFocusChange(int focusState) {
    }

    @Override
    public void onUsbStorageReceiver(Intent intent) {
        VLog.d(TAG, "intent action = " + intent.getAction());
        VLog.d(TAG, "intent data = " + intent.getData());

        if (mContentPath != null) {
            VLog.i(TAG, "mContentPath size = " + mContentPath.size());
            boolean isUsbStorage = false;
            String str = VEUtils.getExternalSdPath(this);

            for (int i = 0; i < mContentPath.size(); i++) {
                String content = mContentPath.get(i);
                VLog.i(TAG, "content : " + content);
                // Example: with primary storage /storage/emulated/0 and a null SD path,
                // /storage/USB1/v.mp4 matches neither, so the flag is set.
                if (!content.contains(Environment.getExternalStorageDirectory().getPath())            //Contents from the usb storage device
                        && !((str != null) && content.contains(str))) {
                    isUsbStorage = true;
                    break;
                } else {
                    VLog.i(TAG, "content is in the internal storage or the sd card ");
                }
            }
            VLog.i(TAG, "Contents in usb storage = " + isUsbStorage);
            if (isUsbStorage) {       // disconnected with the usb storage device
                VLog.i(TAG, "finish activities");
                finishAllActivity();
            }
        }
    }

    /**
     * A missing "index" extra becomes -1. assetInstalled ignores -1, while the delete action
     * passes the value on unchanged. The delete action is matched ignoring case; the install
     * action is matched exactly.
     */
    protected BroadcastReceiver mAssetInstallBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            VLog.d(TAG, "onreceive~~~~");

            if (intent != null) {
                final String action = intent.getAction();
                int idx = intent.getIntExtra("index", -1);

                if ("asset_installed".equals(action)) {
                    String categoryName = intent.getStringExtra("category.alias");
                    assetInstalled(idx, categoryName);
                } else if ("com.lge.videostudio.intent.action.library_deleted_on_receiver".equalsIgnoreCase(action)) {
                    onAssetDeleteFromReceiver(idx);
                }
            }
        }
    };

    /**
     * Looks up the installed asset with this index to get its id, which stays null if none
     * matches. It then calls onAssetInstalled when the broadcast category suits this screen: the
     * same alias, a Template install on an Audio screen, or either collage alias on a Collage
     * screen.
     */
    private void assetInstalled(int idx, String category) {
        VLog.d(TAG, "idx : " + idx + " cn : " + category);
        if (idx != -1) {
            String id = null;

            Configuration config = getApplicationContext().getResources().getConfiguration();
            Locale locale = config.locale;
            nexAssetPackageManager am = nexAssetPackageManager.getAssetPackageManager(getApplicationContext());
            List<nexAssetPackageManager.Asset> allAsset = am.getInstalledAsset();
            Iterator<nexAssetPackageManager.Asset> itr = allAsset.iterator();
            while (itr.hasNext()) {
                nexAssetPackageManager.Asset asset = itr.next();
                if (asset.assetIdx() == idx) {
                    id = asset.assetId();
                    VLog.d(TAG, "id:" + id);
                    VLog.d(TAG, "name:" + asset.assetName(locale.getLanguage()));
                    VLog.d(TAG, "category:" + asset.getCategoryAlias());
                    break;
                }
            }
            VLog.d(TAG, "category:" + category);
            if (category != null && category.equals(mCategory)) {
                onAssetInstalled(id);
            } else if (nexAssetPackageManager.PreAssetCategoryAlias.Template.toString().equals(category)
                    && nexAssetPackageManager.PreAssetCategoryAlias.Audio.toString().equals(mCategory)) {
                onAssetInstalled(id);
            } else if (nexAssetPackageManager.PreAssetCategoryAlias.Collage.toString().equals(mCategory)) {
                if (nexAssetPackageManager.PreAssetCategoryAlias.StaticCollage.toString().equals(category)
                        || nexAssetPackageManager.PreAssetCategoryAlias.DynamicCollage.toString().equals(category)) {
                    onAssetInstalled(id);
                }
            }
        }
    }

    /**
     * onAssetInstalled can receive a null id, and onAssetDeleteFromReceiver can receive -1.
     */
    protected abstract void onAssetInstalled(String assetId);
    protected abstract void onAssetDeleteFromReceiver(int idx);

    protected static final int MSG_WHAT_EXPIRED = 0;

    protected static final String MSG_BUNDLE_DATA_KEY_ID = "id";
    protected static final String MSG_BUNDLE_DATA_KEY_ASSET_ID= "asset_id";

    /**
     * Finishes every child still tracked by request code, then this activity. The storage
     * receivers call it when content disappears.
     */
    public void finishAllActivity() {
        if (mChildRequestCodeArray != null && mChildRequestCodeArray.size() > 0) {
            for( int requestCode : mChildRequestCodeArray ) {
                VLog.d(TAG, "finish child activity:" + mChildRequestCodeArray );
                finishActivity(requestCode);
            }
        }
        finish();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        mChildRequestCodeArray.add(requestCode);
        VLog.d(TAG, "Add child requestCode:" + requestCode );
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if( mChildRequestCodeArray != null ) {
            // Walks backwards so that removing an entry does not shift entries still to be
            // checked, and every copy of the code is removed. The Integer is unboxed, so values
            // are compared rather than references.
            for(int index = mChildRequestCodeArray.size()-1; index >=0; index--)
            {
                if( mChildRequestCodeArray.get(index) == requestCode )
                {
                    mChildRequestCodeArray.remove( index );
                    VLog.d(TAG, "Remove child requestCode:" + requestCode );
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the window background after each configuration change this activity handles
        // itself.
        VEUtils.refreshWindowBackground(this);
    }
}
