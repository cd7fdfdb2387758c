/*
 * Runs a bound service that re-encodes one clip, or a triple-shot set, on behalf of another app
 * and reports back over a Messenger. A REPLYTO or CONTINUE_SAVE message calls init. init checks
 * permission, storage kind, call state, duration and free space, turns the received URIs into file
 * paths, then starts engine initialization. The engine then drives the rest through
 * mEngineInterface: initialized, ready to save (which calls externalSave), progress and done. The
 * mode (slow motion, HDR or triple) comes from the bind intent's extras and picks the engine
 * setup, output path and post-processing. mEngine also acts as the busy marker, since init refuses
 * to start while it is non-null. Progress, results and errors all go to the client's reply
 * Messenger.
 */
package com.lge.videostudio.main;

import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.DocumentsContract;

import com.lge.videostudio.R;
import com.lge.videostudio.autohighlight.VEAutoHighlight;
import com.lge.videostudio.engine.VEClipManager;
import com.lge.videostudio.engine.VEEngine;
import com.lge.videostudio.engine.VEEngineListener;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.iface.VEConstants;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexApplicationConfig;
import com.lanlaza.nexeditorsdk.nexAssetPackageManager;
import com.lanlaza.nexeditorsdk.nexTemplateManager;
import com.lanlaza.scmbsdk.nxImageEntry;
import com.lanlaza.scmbsdk.nxSCMBSDK;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class VEExternalSaveService extends Service{
    private static final String TAG = "VEExternalSaveService";

    /**
     * Non-null only while a save is set up or running; init treats a non-null engine as busy, and
     * the done, error and cancel paths release it and set it back to null.
     */
    protected VEEngine mEngine;
    private Uri mRecevicedUri;
    private ArrayList<Uri> mReceivedUriArrayList;
    /**
     * Captured in onBind; parseIntent reads the mode, URIs, task id and client names from its
     * extras, and init passes it to the permission check.
     */
    private Intent mRecevicedIntent = null;
    private String mReceivedMediaPath;
    /**
     * Paths resolved from the triple-save URI list, in list order; the path at index 0 is also
     * copied into mReceivedMediaPath.
     */
    private ArrayList<String> mReceivedMultipleMediaPath;
    private String mClientPackageName;
    private String mClientClassName;
    /**
     * Output file chosen by externalSave; onEncodingDone, the cancel handler, addOriginalFiles and
     * onDestroy all work on this path.
     */
    private String mNewSavePath;
    private Uri mResultUri;

    /**
     * Set only when init runs from a REPLYTO message, so a CONTINUE_SAVE keeps replying to the
     * Messenger from the earlier REPLYTO.
     */
    private Messenger mReplyTo;

    final Messenger mMessenger = new Messenger(new VEExternalSaveService.IncomingHandler(this));
    private VEClipManager mClipManager = null;
    private VEEditData mVEEditData;
    /**
     * Time of the last progress message sent, used to throttle SAVE_PROGRESS replies in
     * onEncodingProgress.
     */
    private long mPastTimeMillis = 0;

    /**
     * Negative codes sent as arg1 of SAVE_ERR replies; engine failures pass the engine's own
     * result code instead.
     */
    private static final int ERROR_KEY_PERMISSION = -100;
    private static final int ERROR_KEY_ENGINEUSING = -99;
    private static final int ERROR_KEY_CNAS = -98;
    private static final int ERROR_KEY_NOTENOUGHSPACE = -94;
    private static final int ERROR_KEY_VIDEOCALL = -96;
    private static final int ERROR_KEY_MINIMUNDURATION = -95;

    /**
     * Starts as MODE_SLO_MOTION; parseIntent switches it from the bind intent's extras, and a
     * CONTINUE_SAVE keeps the last value.
     */
    private int mTransType = 1;
    private static final int MODE_SLO_MOTION = 1;
    private static final int MODE_HDR = 2;
    private static final int MODE_TRIPLE = 3;

    private int mTaskId;

    /**
     * Input list handed to the engine: the single media path, the received triple paths, or the
     * three images extracted from a combined triple file.
     */
    private ArrayList<String> mConvertedPath;
    /**
     * 1 by default and set to 0 only when the triple-save extra holds exactly three URIs; non-zero
     * means the client sent one combined file, which changes extraction, theme choice, file
     * replacement and cleanup.
     */
    private int mTripleClient = 1;

    /**
     * Set to STOP_REASON_USER by the cancel message so a late onEncodingDone does nothing; init
     * resets it to 0 when it creates a new engine.
     */
    protected int mEncodingStopReason = 0;
    private static final int STOP_REASON_USER = 1;


    @Override
    public void onCreate() {
        mEncodingFinished = false;
        mTaskId = 0;
        VLog.d(TAG);
        mReceivedMultipleMediaPath = new ArrayList<>();
        mConvertedPath = new ArrayList<>();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        VLog.d(TAG, "intent : " + intent + " flags : " + flags  + " startID : " + startID);
        if(intent != null){
            // The slow-motion key is checked first, so if both task-id extras are present only the
            // slow-motion confirmation is broadcast.
            if(intent.hasExtra("slomo_save_taskid")){
                mTaskId = intent.getIntExtra("slomo_save_taskid", -1);
                VLog.d(TAG, "Intent has taskID : " + mTaskId);
                // Broadcasts the received task id (or -1 if the extra has no int) under an action
                // and extra key of the same name, so the starting client can match the
                // confirmation to its task.
                Intent permissionBroadcast = new Intent("slomo_service_permission_confirmed");
                permissionBroadcast.putExtra("slomo_service_permission_confirmed", mTaskId);
                sendBroadcast(permissionBroadcast);
                VLog.d(TAG,"Broadcast sent");
            } else if(intent.hasExtra("save_taskid")){
                mTaskId = intent.getIntExtra("save_taskid", -1);
                VLog.d(TAG, "Intent has taskID : " + mTaskId);
                Intent permissionBroadcast = new Intent("service_permission_confirmed");
                permissionBroadcast.putExtra("service_permission_confirmed", mTaskId);
                sendBroadcast(permissionBroadcast);
                VLog.d(TAG,"Broadcast sent");
            } else {
                VLog.i(TAG, "No taskID");
            }
        }

        return super.onStartCommand(intent, flags, startID);
    }

    @Override
    public IBinder onBind(Intent intent) {
        VLog.d(TAG);
        // Kept so init can check permission and parseIntent can read the extras once the client
        // sends its first message.
        mRecevicedIntent = intent;
        return mMessenger.getBinder();
    }

    /**
     * Checks run in a fixed order and each failure replies straight to msg.replyTo and returns.
     * Only the permission failure also stops the service. mVEEditData is created before
     * parseIntent because parseIntent writes the triple camera mode into it.
     */
    public void init(Message msg, boolean IsFromExternalApp){
        VLog.d(TAG);
        VLog.d(TAG, "Type : " + mTransType);

        if(VEUtils.isBlockPermission(this, mRecevicedIntent)){
            VLog.d(TAG,"Service permission is needed");
            sendErrorMessageToClient(msg.replyTo, VEConstants.ExternalSave.SAVE_ERR, ERROR_KEY_PERMISSION, null, null);
            stopSelf();
            return;
        }

        mVEEditData = new VEEditData();
        parseIntent(msg, IsFromExternalApp);

        // parseIntent must run first: this check and the duration check read mReceivedMediaPath,
        // which is filled from the resolved URI.
        if(VEUtils.isNasStorageTypeFromPath(this, mReceivedMediaPath)){
            VLog.d(TAG, "It is CNAS file. finish app");
            sendErrorMessageToClient(msg.replyTo, VEConstants.ExternalSave.SAVE_ERR, ERROR_KEY_CNAS
                    , getResources().getString(R.string.cnas_toast), null);
            return;
        }

        if(VEUtils.isVTCallStatus(this)){
            VLog.d(TAG, "CallStatusError");
            sendErrorMessageToClient(msg.replyTo, VEConstants.ExternalSave.SAVE_ERR, ERROR_KEY_VIDEOCALL
                    , getResources().getString(R.string.vs_vt_call_warning_toast), null);
            return;
        }

        // Triple input is skipped here because it is a set of stills or a combined file rather
        // than one video path.
        if(mTransType != MODE_TRIPLE){
            if(!VEUtils.isDurationSupported(this,
                    new ArrayList<>(Arrays.asList(mReceivedMediaPath)))){
                VLog.d(TAG, "Under 2 sec");
                sendErrorMessageToClient(msg.replyTo, VEConstants.ExternalSave.SAVE_ERR, ERROR_KEY_MINIMUNDURATION
                        , getResources().getString(R.string.vs_not_support_video_2sec), null);
                return;
            }
        }

        if(!VEUtils.isThereSpaceForInitializing(this)){
            VLog.i(TAG, "no space to edit");
            sendErrorMessageToClient(msg.replyTo, VEConstants.ExternalSave.SAVE_ERR, ERROR_KEY_NOTENOUGHSPACE
                    , getResources().getString(R.string.internal_storage_full)
                    , null);
            return;
        }

        // A second request while an engine exists is refused with ERROR_KEY_ENGINEUSING rather
        // than queued.
        if(mEngine == null){
            mEncodingStopReason = 0;
            mEngine = new VEEngine(getApplicationContext(), mClipManager, false);
            // A newly built engine that reports another app is using it is released at once, so
            // mEngine stays null and a later request can try again.
            if(mEngine.isUsingEngineOnOtherApp()){
                VLog.d(TAG, "Using engine on other app");
                sendErrorMessageToClient(msg.replyTo, VEConstants.ExternalSave.SAVE_ERR, ERROR_KEY_ENGINEUSING
                        , getResources().getString(R.string.already_use_warning), null);
                mEngine.videoRelease();
                mEngine = null;
                return;
            }

            // Only the first REPLYTO records the reply Messenger, and engine callbacks report to
            // it from then on.
            if(IsFromExternalApp){
                mReplyTo = msg.replyTo;
            }

            if(mTransType == MODE_TRIPLE){
                mConvertedPath.clear();
                mConvertedPath.addAll(mReceivedMultipleMediaPath);
                // For a combined file the single received path is replaced by the images extracted
                // from it; anything other than exactly three results aborts with error code 12 and
                // releases the engine.
                if(mTripleClient != 0){
                    // Triple shot uses combined file. So, add extracted 3 images.
                    String tripleFileName = mConvertedPath.get(0);
                    mConvertedPath.clear();

                    ArrayList<String> tripleOriginalFiles = new ArrayList<>();

                    tripleOriginalFiles.addAll(VEUtils.extractTripleShotOriginalFiles(getApplicationContext(), tripleFileName));
                    if(tripleOriginalFiles.size() != 3){
                        VLog.e(TAG,"error can't extract 3 images");
                        sendErrorMessageToClient(msg.replyTo, VEConstants.ExternalSave.SAVE_ERR, 12
                                , getResources().getString(R.string.vs_cannot_save_video), null);
                        mEngine.videoRelease();
                        mEngine = null;
                        return;
                    }
                    mConvertedPath.addAll(tripleOriginalFiles);
                }

            }else{
                mConvertedPath.clear();
                mConvertedPath.add(mReceivedMediaPath);
            }

            // Triple mode must wait for asset loading, because setDefaultThemeForTripleShot picks
            // a theme from the loaded templates and only then starts initialization. The other
            // modes start the engine directly.
            if(mTransType == MODE_TRIPLE){

                nexApplicationConfig.waitForLoading(getApplicationContext(), new Runnable() {
                    @Override
                    public void run() {
                        VLog.d(TAG, "waitForLoading");
                        setDefaultThemeForTripleShot();
                    }
                });
            }else{
                mEngine.startInitialize(mEngineInterface, mConvertedPath, mVEEditData, true, false);
            }
        }else{
            VLog.d(TAG, "Using engine on other app. Engine not null");
            sendErrorMessageToClient(msg.replyTo, VEConstants.ExternalSave.SAVE_ERR, ERROR_KEY_ENGINEUSING
                    , getResources().getString(R.string.already_use_warning), null);
        }
    }

    /**
     * Only written false in onCreate and read in onDestroy.
     */
    private boolean mEncodingFinished;

    protected VEEngineListener mEngineInterface = new VEEngineListener() {
        @Override
        public void onEncodingDone(boolean isError, int result) {
            VLog.i(TAG, "isError = " + isError + ", result = " + result + ", stopReason = "+ mEncodingStopReason);
            // A user cancel has already released the engine and deleted the output in the handler,
            // so nothing is reported or released here.
            if(mEncodingStopReason == STOP_REASON_USER) {
                return;
            }
            if (!isError && result == 0) {
                String sendPath = mNewSavePath;

                if (mTransType == MODE_TRIPLE) {
                    addOriginalFiles();
                    // addOriginalFiles deletes the output and sends its own error when a source
                    // image can't be used, so a missing file means the client has been told and
                    // only the engine needs releasing.
                    if (!new File(mNewSavePath).exists()) {
                        if(mEngine != null){
                            mEngine.videoRelease();
                            mEngine = null;
                        }
                        return;
                    }

                    try {
                        File reEncodedFile = new File(mNewSavePath);
                        // For a combined-file client the re-encoded output replaces the received
                        // file: the original is deleted, the new file is renamed onto its path,
                        // and that path is what gets scanned and reported.
                        if (mTripleClient != 0 && reEncodedFile.exists()) {
                            VEUtils.deleteFile(mReceivedMediaPath);
                            VEUtils.renameFile(mNewSavePath, mReceivedMediaPath);
                            sendPath = mReceivedMediaPath;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                VLog.i(TAG, "scan File");

                // The reply is sent from the scan callback because the content Uri exists only
                // once scanning finishes. arg1 is 2 and the Uri goes into the data Bundle under
                // the mode's result key.
                MediaScannerConnection.scanFile(getApplicationContext() , new String[]{sendPath}, new String[]{"video/*"},
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                VLog.i(TAG, "path = " + path + ", uri = " + uri);
                                mResultUri = uri;
                                VLog.d(TAG,"result uri : "+String.valueOf(mResultUri));
                                if(mTransType == MODE_SLO_MOTION) {
                                    replyToClient(mReplyTo,
                                            VEConstants.SlomoSave.SLOMO_SAVE_DONE,
                                            2,
                                            VEConstants.SlomoSave.SLOMO_SAVE_RESULT_PATH,
                                            null,
                                            mResultUri);
                                } else {
                                    replyToClient(mReplyTo,
                                            VEConstants.ExternalSave.SAVE_DONE,
                                            2,
                                            VEConstants.ExternalSave.SAVE_RESULT_PATH,
                                            null,
                                            mResultUri);
                                }
                            }
                        });
            } else {
                // Any error flag or non-zero result becomes SAVE_ERR with the engine result as
                // arg1.
                sendErrorMessageToClient(mReplyTo, VEConstants.ExternalSave.SAVE_ERR, result,
                        getResources().getString(R.string.vs_cannot_save_video), null);
            }
            if(mEngine != null){
                mEngine.videoRelease();
                mEngine = null;
            }else{
                VLog.d(TAG, "mEngine is null");
            }
        }

        @Override
        public void onEncodingProgress(int percent) {
            VLog.d(TAG, "onEncodingProgress : " + percent);

            // Triple saves send at most one update per 100 ms and never send 100; other modes send
            // one update per 1200 ms. For example, with a last send at t=0, a non-triple callback
            // at t=1000 is dropped (1200 < 1000 is false) and one at t=1300 is sent and becomes
            // the new mark.
            boolean isNeedToSend = false;
            if (mTransType == MODE_TRIPLE) {
                isNeedToSend = (mPastTimeMillis + 100 < System.currentTimeMillis()) && (percent != 100);
            } else {
                isNeedToSend = (mPastTimeMillis + 1200 < System.currentTimeMillis());
            }

            if (isNeedToSend) {
                mPastTimeMillis = System.currentTimeMillis();
                replyToClient(mReplyTo, VEConstants.ExternalSave.SAVE_PROGRESS, percent, null, null, null);
            }
        }

        @Override
        public boolean isMainActivityFinishing() {
            return false;
        }

        @Override
        public void onEngineInitialized(int result) {
            VLog.d(TAG, "onEngineInitialized : " + result);
            if (result == 0) {

                if(mTransType != MODE_TRIPLE){
                    if(mEngine.getFirstClipFps() <= 0 ) {
                        VLog.e(TAG, "fps error. Not supported files");
                        replyToClient(mReplyTo, VEConstants.ExternalSave.SAVE_ERR, -1, VEConstants.ExternalSave.ERR_TOKEN,
                                getResources().getString(VEUtils.getErrMessageId(-1)), null);
                        mEngine.videoRelease();
                        mEngine = null;
                        return;
                    }
                    // The camera mode is read from the received URI, which convertUri may have
                    // replaced with the video URI resolved from a document URI.
                    int cameraMode = VEUtils.getCameraMode(getApplicationContext(), mRecevicedUri);

                    mVEEditData.getClipInfo().setCameraMode(cameraMode);

                    if (mTransType == MODE_HDR) {
                        mEngine.setHDRSave();
                    } else if (mTransType == MODE_SLO_MOTION) {
                        mEngine.setSpeedForSlomoSave();
                    }
                } else {
                    // Triple mode skips the fps check and camera-mode lookup; parseIntent already
                    // set the triple camera mode.
                    mEngine.setTripleSave();
                }
            } else {
                VLog.d(TAG, "Initialize Error");
                sendErrorMessageToClient(mReplyTo, VEConstants.ExternalSave.SAVE_ERR, result
                        , getResources().getString(VEUtils.getErrMessageId(result))
                        , null);
                mEngine.videoRelease();
                mEngine = null;
            }
        }

        // The remaining callbacks are for playback, themes, highlights and thumbnails, which this
        // service never uses, so they are empty or return fixed values.
        @Override
        public void onSetTimeDone() {

        }

        @Override
        public void onTimeChange(int time) {

        }

        @Override
        public void onStateChange(int oldState, int newstate) {

        }

        @Override
        public void onEngineAdjustStarted(boolean started) {

        }

        @Override
        public void onPlayStart() {

        }

        @Override
        public void onPlayEnd() {

        }

        @Override
        public boolean onTryToPlay() {
            return false;
        }

        @Override
        public void onSetThemeAsyncStarted() {

        }

        @Override
        public void onSetExpiredTheme() {

        }

        @Override
        public void onSetExpiredTextEffect() {

        }

        @Override
        public void onSetExpiredBgm(boolean streaming) {

        }

        @Override
        public void onSetClipForExternalSave() {
            VLog.d(TAG, "onSetClipForExternalSave");

            // Passes the current mode through as the engine save type.
            externalSave(mTransType);
        }

        @Override
        public VEAutoHighlight getAutoHighlight() {
            return null;
        }

        @Override
        public int getAutoHighlightFlag() {
            return -1;
        }

        @Override
        public void setAutoHighlightFlag(int flag) {
        }

        @Override
        public void setFirstPreviewDone() {

        }

        @Override
        public void onHighlightDone(boolean isError, int result) {

        }

        @Override
        public void onHighlightProgress(int percent) {
        }

        @Override
        public void onEngineMetadataThreadAborted() {

        }

        @Override
        public void onCenterTrimEncodingProgress(int percent) {

        }

        @Override
        public void onCenterTrimEncodingDone(boolean isError, int result, final boolean isCancelled) {

        }

        @Override
        public void onFirstMainThumbnailLoadingStart(int projectIndex) {

        }

        @Override
        public void onFirstMainThumbnailLoadingProgress(int projectIndex, int thumbIndex) {

        }

        @Override
        public void onFirstMainThumbnailLoadingDone(int projectIndex) {

        }

        @Override
        public void onAddContentThumbnailLoadingStart(int projectIndex){

        }

        @Override
        public void onAddContentThumbnailLoadingProgress(int projectIndex, int thumbIndex){

        }

        @Override
        public void onAddContentThumbnailLoadingDone(int projectIndex){

        }

        @Override
        public void onAddContentThumbnailLoadingFail(int projectIndex){

        }
    };

    /**
     * Holds the service through a WeakReference so that the handler, reachable from the Messenger
     * binder, does not keep a destroyed service alive; messages that arrive after the service is
     * gone are only logged.
     */
    private static final class IncomingHandler extends Handler {
        WeakReference<VEExternalSaveService> wr;
        IncomingHandler(VEExternalSaveService ess) {
            this.wr = new WeakReference<VEExternalSaveService>(ess);
        }
        @Override
        public void handleMessage(Message msg) {
            VEExternalSaveService ss = wr.get();
            if (ss != null) {
                VLog.d(TAG, "handleMessage : " + msg.what);
                switch (msg.what) {
                    // REPLYTO is the first message from an external client: it reads the bind
                    // intent and records msg.replyTo. CONTINUE_SAVE resolves a new URI or URI list
                    // from msg.obj in the current mode.
                    case VEConstants.ExternalSave.REPLYTO:
                        ss.init(msg, true);
                        break;
                    case VEConstants.ExternalSave.SAVE_CANCEL:
                        VLog.i(TAG, "cancel encoding : VEEngine.stop");
                        // The stop reason is set before stopEncoding so that a completion callback
                        // caused by the stop returns early instead of reporting an error.
                        ss.mEncodingStopReason = STOP_REASON_USER;
                        if (ss.mEngine != null) {
                            ss.mEngine.stopEncoding();
                            ss.mEngine.videoRelease();
                            ss.mEngine = null;
                        }
                        // Deletes the partial output; mNewSavePath is still null if cancel arrives
                        // before externalSave chose a path.
                        VEUtils.deleteFile(ss.mNewSavePath);
                        break;
                    case VEConstants.ExternalSave.CONTINUE_SAVE:
                        ss.init(msg, false);
                        break;
                    case VEConstants.ExternalSave.CLIENT_ONSTOP:
                        VLog.i(TAG, "client onstop");
                        break;
                    case VEConstants.ExternalSave.CLIENT_ONRESUME:
                        VLog.i(TAG, "client onresume");
                        break;
                     default:
                        super.handleMessage(msg);
                    }

            } else {
                VLog.d(TAG,"ess null");
            }

        }
    }

    @Override
    public void onDestroy() {
        VLog.d(TAG);

        VLog.i(TAG, "mEncodingFinished = " + mEncodingFinished);

        // The flag is copied but this local is not read afterwards.
        boolean encodingFinished = mEncodingFinished;
        // Stops any encoding still running when the service is destroyed, for example after the
        // client unbinds mid-save.
        if (mEngine != null) {
            mEngine.stopEncoding();
            mEngine.videoRelease();
            mEngine = null;
        }

        //Triple Shot
        //We should delete the below internal files.
        //only when client sends combined file and the triple save was finished.
        if(mTransType == MODE_TRIPLE
           && mTripleClient != 0 && mNewSavePath != null){

            // Cleanup targets internal files named after the output file's name plus a fixed
            // suffix, together with the paths in mConvertedPath.
            String deleteFileName = VEUtils.getFileNameFromPath(mNewSavePath)
                        + "_QuickVideoEditor_trple_save_appendix";
            VEUtils.deleteInternalFiles(getApplicationContext(), deleteFileName, mConvertedPath);
        }

        super.onDestroy();
    }

    /**
     * Picks the output location and starts the engine save. The size estimate comes from total
     * time and first-clip bitrate plus a fixed 10 MiB margin; for example an estimate of
     * 50,000,000 bytes becomes 60,485,760. Triple output is always derived from the received path
     * with no space check. Other modes try default storage first, then secondary storage when the
     * estimate is below 2^32 bytes, otherwise reply with a storage-full error.
     */
    private void externalSave(int type){
        VLog.d(TAG, "externalSave");
        long estSize = VEUtils.getEstimateSize(mEngine.getTotalTime(), mEngine.getFirstClipBitrate());
        estSize += 10485760L;
        VLog.d(TAG, " estSize : " + estSize);

        if(mTransType == MODE_TRIPLE){
            if(mReceivedMediaPath != null){
                mNewSavePath = VEUtils.makeNewFilePathForExternalTripleSaveService(mReceivedMediaPath);
                VLog.d(TAG, "mNewSavePath : " + mNewSavePath);
            } else {
                VLog.e(TAG, "mReceivedMediaPath null");
            }

            if(mNewSavePath != null){
                mEngine.externalSave(mNewSavePath, type, mTripleClient);
            }
        } else if(VEUtils.isDefaultStorageAvailable(getApplicationContext(), estSize)){
            StringBuilder GallerySaveFileBuilder = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());
            GallerySaveFileBuilder.append(File.separator);
            GallerySaveFileBuilder.append("Gallery");
            GallerySaveFileBuilder.append(File.separator);
            File mDefaultSaveDir = new File(GallerySaveFileBuilder.toString());
            // mkdir creates only one level, so the parent folder is created before the subfolder
            // appended next.
            if(!mDefaultSaveDir.exists()){
                VLog.i(TAG, "make default directory:" + mDefaultSaveDir.getAbsolutePath());
                VLog.d(TAG, "mkdir:" + mDefaultSaveDir.mkdir());
            }

            GallerySaveFileBuilder.append("Quick Video Editor");
            GallerySaveFileBuilder.append(File.separator);
            File mRootSaveDir = new File(GallerySaveFileBuilder.toString());

            if(!mRootSaveDir.exists()){
                VLog.i(TAG, "make default directory:" + mRootSaveDir.getAbsolutePath());
                VLog.d(TAG, "mkdir:" + mRootSaveDir.mkdir());
            }
            if(mReceivedMediaPath != null){
                // The output keeps the source file's name inside the subfolder, and
                // VEUtils.makeNewFilePath derives the final path from it.
                GallerySaveFileBuilder.append(new File(mReceivedMediaPath).getName());
                mNewSavePath = VEUtils.makeNewFilePath(GallerySaveFileBuilder.toString());
            } else {
                VLog.e(TAG, "Original path is null!");
            }
            mEngine.externalSave(mNewSavePath, type, mTripleClient);
        } else if(estSize < 4294967296L){
            mNewSavePath = VEUtils.getPathInSecondaryStorage(getApplicationContext(),
                    0, mReceivedMediaPath, estSize);
            if(mNewSavePath != null){
                mEngine.externalSave(mNewSavePath, type, mTripleClient);
            } else {//SDCard can be full too
                sendErrorMessageToClient(mReplyTo, VEConstants.ExternalSave.SAVE_ERR, ERROR_KEY_NOTENOUGHSPACE
                        , getResources().getString(R.string.vs_storage_full_all), null);
            }
        } else {
            String errorMessage = String.format(getResources().getString(R.string.vs_storage_full_internal_only)
                    , getResources().getString(R.string.vs_storage_internal));
            sendErrorMessageToClient(mReplyTo, VEConstants.ExternalSave.SAVE_ERR, ERROR_KEY_NOTENOUGHSPACE
                    , errorMessage , null);
        }
    }

    /**
     * The data Bundle is attached only when a key is given: the error text if present, otherwise
     * the Uri. A message with no key, such as progress, carries only what and arg1. A send failure
     * is printed and dropped, and a null replyTo sends nothing.
     */
    private void replyToClient(Messenger replyTo, int msgWhat, int msgArg1, String path, String errorMsg, Uri pathUri){
        if(replyTo != null){
            Message msg = new Message();
            msg.what = msgWhat;
            msg.arg1 = msgArg1;
            if(path != null){
                if(errorMsg != null){
                    Bundle data = new Bundle();
                    data.putString(path, errorMsg);
                    msg.setData(data);
                }else if(pathUri != null){
                    Bundle data = new Bundle();
                    data.putParcelable(path, pathUri);
                    msg.setData(data);
                }
            }
            try {
                replyTo.send(msg);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }else{
            VLog.d(TAG, "RplayTo null");
        }
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        VLog.d(TAG);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        VLog.d(TAG,"onUnbind");
        // Unbinding ends the service; onDestroy then stops and releases any engine still running.
        stopSelf();
        return super.onUnbind(intent);
    }

    /**
     * An external request reads the mode, URIs, task id and client names from the bind intent's
     * extras. A continue request keeps the current mode and takes a Uri or Uri list from msg.obj.
     */
    private void parseIntent(Message msg, boolean IsFromExternalApp){
        if(IsFromExternalApp && mRecevicedIntent != null){
            // Extras are checked in the order slow motion, HDR, triple; the first present one sets
            // the mode and the rest are ignored.
            if(mRecevicedIntent.hasExtra("slomo_save")){
                mTransType = MODE_SLO_MOTION;
                mRecevicedUri = mRecevicedIntent.getParcelableExtra("slomo_save");
                VLog.d(TAG, "VEConstants.SLOMO_SAVE : " + mRecevicedUri);
                convertUri();
            } else if(mRecevicedIntent.hasExtra("hdr_save")){
                mTransType = MODE_HDR;
                mRecevicedUri = mRecevicedIntent.getParcelableExtra("hdr_save");
                VLog.d(TAG, "VEConstants.HDR_SAVE : " + mRecevicedUri);
                convertUri();
            } else if(mRecevicedIntent.hasExtra("triple_save")){
                mTransType = MODE_TRIPLE;
                if(mVEEditData != null){
                    mVEEditData.getClipInfo().setCameraMode(VEConstants.CameraModeValue.CAMERA_MODE_TRIPLE_SHOT);
                }
                mReceivedUriArrayList = (ArrayList) mRecevicedIntent.getSerializableExtra("triple_save");
                VLog.d(TAG, "VEConstants.TRIPLE_SAVE : " + mReceivedUriArrayList.toString());
                // Exactly three URIs means the client sent the separate images; any other count
                // keeps mTripleClient non-zero, so the first entry is treated as a combined file.
                if(mReceivedUriArrayList != null && mReceivedUriArrayList.size() == 3){
                    mTripleClient = 0;
                }
                VLog.d(TAG, "Client : " + mTripleClient);
                convertMultipleUri();
            } else {
                VLog.e(TAG, "No file path");
            }

            if(mVEEditData != null) {
                mVEEditData.getClipInfo().setIsExternalServiceWorking(true);
            }
            // The slow-motion task id is read first and save_taskid overwrites it when both are
            // present; "No taskID" is logged whenever save_taskid is absent.
            if(mRecevicedIntent.hasExtra("slomo_save_taskid")){
                mTaskId = mRecevicedIntent.getIntExtra("slomo_save_taskid", 0);
                VLog.d(TAG, "Slomo save client taskID : " + mTaskId);
            }

            if(mRecevicedIntent.hasExtra("save_taskid")){
                mTaskId = mRecevicedIntent.getIntExtra("save_taskid", 0);
                VLog.d(TAG, "save client taskID : " + mTaskId);
            } else {
                VLog.i(TAG, "No taskID");
            }

            if (mRecevicedIntent.hasExtra("slomo_client_package")) {
                mClientPackageName = mRecevicedIntent.getStringExtra("slomo_client_package");
                VLog.d(TAG, "Slomo save package : " + mClientPackageName);
            } else if (mRecevicedIntent.hasExtra("client_package")) {
                mClientPackageName = mRecevicedIntent.getStringExtra("client_package");
                VLog.d(TAG, "save package : " + mClientPackageName);
            } else {
                VLog.i(TAG, "No package name");
            }

            if (mRecevicedIntent.hasExtra("slomo_client_class")) {
                mClientClassName = mRecevicedIntent.getStringExtra("slomo_client_class");
                VLog.d(TAG, "Slomo save client : " + mClientClassName);
            } else if (mRecevicedIntent.hasExtra("client_class")) {
                mClientClassName = mRecevicedIntent.getStringExtra("client_class");
                VLog.d(TAG, "save client : " + mClientClassName);
            } else {
                VLog.i(TAG, "No class name");
            }

        } else {
            VLog.d(TAG, "Multiple case");
            if(mTransType == MODE_TRIPLE){
                mReceivedUriArrayList = (ArrayList<Uri>) msg.obj;
                convertMultipleUri();
            } else {
                mRecevicedUri = (Uri)msg.obj;
                convertUri();
            }
        }
    }

    /**
     * A document URI is resolved through the document provider to a file path and, when possible,
     * replaced by the matching video URI so later lookups such as getCameraMode use it. Other URIs
     * go straight through VEUtils.getPath. A failed resolution leaves mReceivedMediaPath null.
     */
    private void convertUri(){
        Uri convertedUri;
        if(DocumentsContract.isDocumentUri(this, mRecevicedUri)) {
            VLog.d(TAG, "document uri received");
            mReceivedMediaPath = VEUtils.getFilePathFromDocumentUri(getApplicationContext(), mRecevicedUri);
            if(mReceivedMediaPath == null) {
                VLog.e(TAG, "document uri pasing error! return;");
            }
            convertedUri = VEUtils.getVideoUriFromDocumentUri(getApplicationContext(), mRecevicedUri);
            if(convertedUri != null){
                mRecevicedUri = convertedUri;
            }

            VLog.d(TAG, "Converted uri : " + mRecevicedUri);
        }else{
            mReceivedMediaPath = VEUtils.getPath(getApplicationContext(), mRecevicedUri);
        }

        VLog.d(TAG, "converted file path : " + mReceivedMediaPath);
    }

    /**
     * Resolves each URI in order and appends its path, including null results, so positions in
     * mReceivedMultipleMediaPath match the URI list. Replacing an entry with set during the loop
     * keeps the list size unchanged, so iteration continues normally.
     */
    private void convertMultipleUri(){
        Uri convertedUri;
        String filePath;

        mReceivedMultipleMediaPath.clear();
        for(Uri uriPath : mReceivedUriArrayList){
            int uriIndex = mReceivedUriArrayList.indexOf(uriPath);
            if(DocumentsContract.isDocumentUri(this, uriPath)) {
                VLog.d(TAG, "document uri received");
                filePath = VEUtils.getFilePathFromDocumentUri(getApplicationContext(), uriPath);
                if(filePath == null) {
                    VLog.e(TAG, "document uri pasing error! return;");
                }
                convertedUri = VEUtils.getVideoUriFromDocumentUri(getApplicationContext(), uriPath);

                if(convertedUri != null){
                    mReceivedUriArrayList.set(uriIndex, convertedUri);
                }

                VLog.d(TAG, "Converted uri : " + convertedUri);
            }else{
                filePath = VEUtils.getPath(getApplicationContext(), uriPath);
            }
            // The path at index 0 is copied to mReceivedMediaPath, which externalSave uses to name
            // the output and which combined-file clients see replaced.
            if(uriIndex == 0){
                VLog.d(TAG, "set first file's path for save file name : " + filePath);
                mReceivedMediaPath = filePath;
            }
            VLog.d(TAG, "converted file path : " + filePath);
            mReceivedMultipleMediaPath.add(filePath);
        }
    }

    private void sendErrorMessageToClient(Messenger replyTo, int msgWhat, int msgArg1, String errorMsg, Uri uri) {

        // Slow-motion errors use the slow-motion token as the Bundle key, and every other mode
        // uses the general one; a null errorMsg sends the message without a Bundle.
        String mToken = (mTransType == MODE_SLO_MOTION) ? VEConstants.SlomoSave.SLOMO_ERR_TOKEN : VEConstants.ExternalSave.ERR_TOKEN;

        replyToClient(replyTo, msgWhat,msgArg1, mToken, errorMsg, uri);
    }

    /**
     * Runs after asset loading completes. It keeps only templates whose asset id passes
     * VEUtils.isTripleShotTheme, picks the default, fills the style and BGM info in mVEEditData,
     * then starts engine initialization. If no triple template is found it returns without
     * starting the engine.
     */
    private void setDefaultThemeForTripleShot() {
        VLog.d(TAG,"Triple shot save service. Set theme");
        nexTemplateManager manager = null;
        manager = nexTemplateManager.getTemplateManager(getApplicationContext(), getApplicationContext());

        Locale systemLocale = getApplicationContext().getResources().getConfiguration().locale;
        manager.loadTemplate();
        List<nexTemplateManager.Template> allTemplates = manager.getTemplates();
        VLog.d(TAG, "templateList : " + allTemplates.size());
        ArrayList<nexTemplateManager.Template> tripleTemplateList = new ArrayList<>();
        for (nexTemplateManager.Template eachTemplate : allTemplates) {
            // A template with no package info is tested with an empty asset id.
            String assetId = "";
            nexAssetPackageManager.Asset temptemplate = eachTemplate.packageInfo();
            if(temptemplate != null) {
                assetId = temptemplate.assetId();
            }
            if(VEUtils.isTripleShotTheme(assetId)){
                tripleTemplateList.add(eachTemplate);
            }
        }
        // The index stays 0 unless a template matches the asset id for the current client kind:
        // one id when the client sent three images, another for a combined file. If several match,
        // the last one wins.
        int defaultThemeIndex = 0;
        if(tripleTemplateList.size() > 0) {
            for(int tIndex = 0; tIndex <tripleTemplateList.size(); tIndex++ ){
                if(tripleTemplateList.get(tIndex).packageInfo() != null) {
                    String tAssetID = tripleTemplateList.get(tIndex).packageInfo().assetId();
                    if((mTripleClient == 0) && "lge_preload_triple_1mistyzoomin_3sec_only_for_camera".equalsIgnoreCase(tAssetID)){
                        VLog.d(TAG, "Default triple effect index : " + tIndex + " assetId : " + tAssetID);
                        defaultThemeIndex = tIndex;
                    }else if((mTripleClient != 0) && "lge_preload_triple_1mistyzoomin".equalsIgnoreCase(tAssetID)){
                        VLog.d(TAG, "Default triple effect index : " + tIndex + " assetId : " + tAssetID);
                        defaultThemeIndex = tIndex;
                    }
                }
            }
        }else{
            return;
        }

        nexTemplateManager.Template selectedTemplate = tripleTemplateList.get(defaultThemeIndex);

        String selectedTheme = selectedTemplate.id();
        VLog.d(TAG, "selected theme : " + selectedTheme);
        String assetID = selectedTemplate.packageInfo().assetId();
        // The theme name is looked up in the system locale's language and also used as the BGM
        // name.
        String themeName = selectedTemplate.name(systemLocale.getLanguage());
        String bgmAssetID = selectedTemplate.defaultBGMId();
        String bgmPath = nexAssetPackageManager.getAssetPackageMediaPath(getApplicationContext()
                , bgmAssetID);

        boolean isDefaultTheme = VEUtils.isDefaultTheme(selectedTheme);

        mVEEditData.getStyleInfo().setIsDefaultTheme(isDefaultTheme);
        mVEEditData.getStyleInfo().setTheme_id(selectedTheme);
        mVEEditData.getStyleInfo().setThemeName(themeName);
        mVEEditData.getStyleInfo().setAssetID(assetID);
        mVEEditData.getBgmInfo().setBgmType(-2);
        mVEEditData.getBgmInfo().setBgmPath(bgmPath);
        mVEEditData.getBgmInfo().setBgmName(themeName);
        mVEEditData.getBgmInfo().setBgmId(bgmAssetID);

        if(mEngine != null){
            mEngine.startInitialize(mEngineInterface, mConvertedPath, mVEEditData, true,false);
        }
    }

    /**
     * Opens the encoded output with the SDK and attaches one image entry per converted path, in
     * order. A null path leaves its slot null. An unusable path sends error 12, deletes the output
     * and skips setImageEntries, which onEncodingDone detects by the missing file.
     */
    private void addOriginalFiles(){
        VLog.d(TAG);

        nxSCMBSDK sdk = nxSCMBSDK.createInstance(mNewSavePath);

        if(sdk != null){
            nxImageEntry[] imageEntries = null;

            if(mConvertedPath.size() > 0) {
                boolean isCreatedBitmapError = false;
                imageEntries = new nxImageEntry[mConvertedPath.size()];

                for (int index = 0; index < mConvertedPath.size(); index++) {
                    VLog.d(TAG, "mConvertedPath " + index + " : " + mConvertedPath.get(index));
                    try {
                        if(mConvertedPath.get(index) != null){
                            if(VEUtils.checkPathAvailable(mConvertedPath.get(index))) {
                                imageEntries[index] = nxImageEntry.createEntry(mConvertedPath.get(index)
                                        , 1000000, 1000000);
                            } else {
                                VLog.e(TAG, "Can't use original file : " + mConvertedPath.get(index));
                                sendErrorMessageToClient(mReplyTo, VEConstants.ExternalSave.SAVE_ERR, 12
                                        , getResources().getString(R.string.vs_cannot_save_video), null);
                                VEUtils.deleteFile(mNewSavePath);
                                isCreatedBitmapError = true;
                            }
                        }else{
                            VLog.e(TAG, index + " th path is null");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try{
                    if(!isCreatedBitmapError){
                        sdk.setImageEntries(imageEntries);
                    }else{
                        VLog.e(TAG, "createBitmap err");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The SDK instance is destroyed whenever it was created, whether or not the entries
            // were attached.
            sdk.destroyInstance();
        }
        VLog.d(TAG,"end File attach");
    }
}
