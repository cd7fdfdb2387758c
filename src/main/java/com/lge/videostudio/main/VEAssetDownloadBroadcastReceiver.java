/*
 * Handles three asset requests that arrive as broadcasts: install a package file, delete an
 * installed asset, and check whether an asset is installed. Each request that carries its expected
 * extra gets a reply broadcast to one fixed external receiver class, guarded by a broadcast
 * permission, with a "result" extra of "pass" or "fail". An install request gets "need_permission"
 * instead when storage read access is not granted. Install and delete run through asynchronous
 * helpers, so their replies are sent from callbacks after onReceive has returned.
 */
package com.lge.videostudio.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lge.app.permission.RequestPermissionsHelper;
import com.lge.videostudio.assetcommon.AssetReceiveInterface;
import com.lge.videostudio.assetcommon.VEAssetDeleteAsync;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexAssetPackageManager;

import java.io.File;

public class VEAssetDownloadBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "VEAssetDownloadBroadcastReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        VLog.d(TAG, "Received action : " + action);
        // A switch on a null String throws NullPointerException, so a null action has to return
        // before the switch.
        if (action == null) {
            return;
        }

        switch (action) {
            case "com.lge.videostudio.intent.action.library_downloaded": {
                // Installing reads the asset file from storage, so the request is refused with
                // "need_permission" before any install is attempted.
                if (needPermission(context)) {
                    Intent permissionIntent = new Intent();
                    permissionIntent.setClassName("com.lge.lgworld", "com.lge.lgworld.QVEBroadcastReceiver");
                    permissionIntent.setAction("com.lge.videostudio.intent.action.library_install_result");
                    String result = "need_permission";
                    permissionIntent.putExtra("result", result);
                    context.sendBroadcast(permissionIntent, "com.lge.lgworld.broadcast.permission.PERMISSION");
                    break;
                }

                // Without an "asset_path" extra nothing is installed and no reply is sent, so the
                // sender gets no result at all.
                if (intent.hasExtra("asset_path")) {
                    VLog.d(TAG, "asset path : " + intent.getStringExtra("asset_path"));

                    String path = intent.getStringExtra("asset_path");
                    // The path is wrapped as a file Uri because installAsset takes a Uri rather
                    // than a String path.
                    Uri uri = Uri.fromFile(new File(path));
                    VLog.d(TAG, "uri : " + uri);

                    VEUtils.installAsset(new AssetReceiveInterface() {
                        @Override
                        public void installDone(int idx, String category, int eventType) {
                            VLog.d(TAG, "install done idx : " + idx + " category : " + category + " event : " + eventType);
                            // An eventType of 0 is treated as success; every other value is
                            // reported as "fail" together with the same index.
                            if (eventType == 0) {
                                // setPackage limits this broadcast to the app's own package, so
                                // other screens can refresh with the new index and category alias.
                                Intent _idx = new Intent();
                                _idx.setPackage("com.lge.videostudio");
                                _idx.setAction("asset_installed");
                                _idx.putExtra("index", idx);
                                _idx.putExtra("category.alias", category);
                                context.sendBroadcast(_idx);

                                // This shadows the outer intent; it is the reply to the external
                                // receiver and carries the installed asset's index.
                                Intent intent = new Intent();
                                intent.setClassName("com.lge.lgworld", "com.lge.lgworld.QVEBroadcastReceiver");
                                intent.setAction("com.lge.videostudio.intent.action.library_install_result");
                                intent.putExtra("asset_index", idx);
                                String result = "pass";
                                intent.putExtra("result", result);
                                context.sendBroadcast(intent, "com.lge.lgworld.broadcast.permission.PERMISSION");
                            } else {
                                // The fail reply carries the same extras as the pass reply, so the
                                // receiver can match it to its request by "asset_index".
                                Intent intent = new Intent();
                                intent.setClassName("com.lge.lgworld", "com.lge.lgworld.QVEBroadcastReceiver");
                                intent.setAction("com.lge.videostudio.intent.action.library_install_result");
                                intent.putExtra("asset_index", idx);
                                String result = "fail";
                                intent.putExtra("result", result);
                                context.sendBroadcast(intent, "com.lge.lgworld.broadcast.permission.PERMISSION");
                            }
                        }

                        @Override
                        public void deleteDone(int idx) {
                            // never used on installing
                        }
                    }, uri, context.getApplicationContext());
                }
                break;
            }
            case "com.lge.videostudio.intent.action.library_delete_request": {
                if (intent.hasExtra("asset_index")) {
                    // If the extra exists but is not an int, getIntExtra returns -1, and -1 is
                    // passed on to the delete task unchanged.
                    int index = intent.getIntExtra("asset_index", -1);
                    // execute takes varargs, so the single index is wrapped in a one-element
                    // array. For example, asset_index 7 becomes {7}.
                    Integer[] indices = {
                            index
                    };
                    new VEAssetDeleteAsync(new VEAssetDeleteAsync.DeleteAssetCallback() {
                        @Override
                        public void onDeleteProgress(int odp) {
                            VLog.d(TAG, "odp : " + odp);
                        }

                        @Override
                        public void onDeleteComplete() {
                            VLog.d(TAG, "delete completed");

                            // Other parts of the app are told first through a package-local
                            // broadcast, and then the external requester gets "pass".
                            Intent _idx = new Intent();
                            _idx.setPackage("com.lge.videostudio");
                            _idx.setAction("com.lge.videostudio.intent.action.library_deleted_on_receiver");
                            _idx.putExtra("index", index);
                            context.sendBroadcast(_idx);
                            Intent intent = new Intent();
                            intent.setClassName("com.lge.lgworld", "com.lge.lgworld.QVEBroadcastReceiver");
                            intent.setAction("com.lge.videostudio.intent.action.library_delete_request_result");
                            intent.putExtra("asset_index", index);
                            String result = "pass";
                            intent.putExtra("result", result);
                            context.sendBroadcast(intent, "com.lge.lgworld.broadcast.permission.PERMISSION");
                        }

                        @Override
                        public void onDeleteCancelled() {
                            VLog.d(TAG, "delete canceled");

                            Intent intent = new Intent();
                            intent.setClassName("com.lge.lgworld", "com.lge.lgworld.QVEBroadcastReceiver");
                            intent.setAction("com.lge.videostudio.intent.action.library_delete_request_result");
                            intent.putExtra("asset_index", index);
                            String result = "fail";
                            intent.putExtra("result", result);
                            context.sendBroadcast(intent, "com.lge.lgworld.broadcast.permission.PERMISSION");
                        }
                    }, context.getApplicationContext()).execute(indices);
                }
                break;
            }
            case "com.lge.videostudio.intent.action.library_install_check": {
                if (intent.hasExtra("asset_index")) {
                    // Unlike install and delete, this check runs synchronously, and the reply is
                    // always sent once the extra is present.
                    int idx = intent.getIntExtra("asset_index", -1);
                    VLog.d(TAG, "idx : " + idx);

                    nexAssetPackageManager apm = nexAssetPackageManager.getAssetPackageManager(context.getApplicationContext());

                    Intent resultIntent = new Intent();
                    resultIntent.setClassName("com.lge.lgworld", "com.lge.lgworld.QVEBroadcastReceiver");
                    resultIntent.setAction("com.lge.videostudio.intent.action.library_install_check_result");
                    resultIntent.putExtra("asset_index", idx);
                    // A non-null lookup result means "pass". A missing asset, including index -1,
                    // means "fail".
                    if (apm.getInstalledAssetByIdx(idx) != null) {
                        VLog.d(TAG, "asset installed");
                        String result = "pass";
                        resultIntent.putExtra("result", result);
                    } else {
                        VLog.d(TAG, "asset not exist");
                        String result = "fail";
                        resultIntent.putExtra("result", result);
                    }
                    context.sendBroadcast(resultIntent, "com.lge.lgworld.broadcast.permission.PERMISSION");
                }
                break;
            }
        } //end Switch
    }

    //read permission on external storage is required to install an asset file
    private boolean needPermission(Context context) {
        RequestPermissionsHelper.PermissionStatus ps = null;
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;

        ps = RequestPermissionsHelper.getPermissionStatus(context, permission);

        // Only a known, non-granted status counts as needing permission. A null status falls
        // through and returns false, so the install goes ahead.
        if (ps != null && ps != RequestPermissionsHelper.PermissionStatus.GRANTED) {
            VLog.d(TAG, "need permission");
            return true;
        } //end if

        VLog.d(TAG, "ps : " + ps);
        return false;

    }
}
