/*
 * Wraps one process-wide nexEngine and its nexApplicationConfig settings behind the editor's
 * engine interface, so playback, seeking, preview effects and every kind of export go through this
 * class. Static fields hold state that outlives any single instance: the engine itself, the ratio
 * modes that computeRatioMode derives from the first clip, and the export flags. A save call
 * stores its output settings and asks the engine whether a direct export is possible. The
 * asynchronous onCheckDirectExport callback then starts either directExport or startFullExport
 * from those stored settings, and onEncodingDone clears the export flags and re-randomizes clip
 * crops. Engine events go to the app listener, or to the highlight listener while highlight mode
 * is on, and the remaining methods apply cine LUTs, vignette, filters, text overlays, collages and
 * SCMB entries to the engine's current project.
 */
package com.lge.videostudio.midlayer.lgvideoeditor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import com.lge.videostudio.collage.VECollageConstant;
import com.lge.videostudio.collage.VECollageUtils;
import com.lge.videostudio.fragment.cineeffect.VECineConstants;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorCheckerListenerInterface;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorEngineInterface;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorEngineListenerInterface;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorEngineViewInterface;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorHighlightListenerInterface;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorInitListenerInterface;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorMinimumInitListenerInterface;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorOnSurfaceChangeListenerInterface;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorProjectInterface;
import com.lge.videostudio.midlayer.tools.Resolution;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lanlaza.app.common.nexasset.store.AssetLocalInstallDB;
import com.lanlaza.nexeditorsdk.nexApplicationConfig;
import com.lanlaza.nexeditorsdk.nexAspectProfile;
import com.lanlaza.nexeditorsdk.nexAssetPackageManager;
import com.lanlaza.nexeditorsdk.nexChecker;
import com.lanlaza.nexeditorsdk.nexClip;
import com.lanlaza.nexeditorsdk.nexCollageManager;
import com.lanlaza.nexeditorsdk.nexColorEffect;
import com.lanlaza.nexeditorsdk.nexCrop;
import com.lanlaza.nexeditorsdk.nexEngine;
import com.lanlaza.nexeditorsdk.nexEngineListener;
import com.lanlaza.nexeditorsdk.nexExportFormat;
import com.lanlaza.nexeditorsdk.nexExportFormatBuilder;
import com.lanlaza.nexeditorsdk.nexExportListener;
import com.lanlaza.nexeditorsdk.nexOverlayItem;
import com.lanlaza.nexeditorsdk.nexOverlayManager;
import com.lanlaza.nexeditorsdk.nexProject;
import com.lanlaza.scmbsdk.nxSCMBEntry;
import com.lanlaza.scmbsdk.nxSCMBSDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Instances share the static engine and flags, so a second instance sees exports and ratio modes
 * started by the first; per-instance fields hold listeners, the project wrapper and the last
 * export settings.
 */
public class LGVideoEditorEngine implements LGVideoEditorEngineInterface {
    /**
     * Gates most informational logs, including the error-name dump in onEncodingDone; nothing in
     * this class assigns it, so those logs always run.
     */
    private static boolean sVERBOSE = true;

    private final static String MIDLAYER = "LGVideoEditorEngine";

    /**
     * Ratio-mode ids held in sOriginalRatioMode and sCurrentRatioMode. They are not the values
     * given to nexApplicationConfig.setAspectMode: the code maps 16_9 to 1, 1_1 to 2, 9_16 to 3,
     * 2_1 to 4 and 1_2 to 5, while the 18.9:9 and 20.5:9 modes set an aspect profile from the clip
     * size instead. computeRatioMode never assigns the 19.5:9 ids.
     */
    public final static int LGVE_VIEW_16_9 = 0;
    public final static int LGVE_VIEW_9_16 = 1;
    public final static int LGVE_VIEW_2_1 = 2;
    public final static int LGVE_VIEW_1_2 = 3;
    public final static int LGVE_VIEW_1_1 = 4;
    public final static int LGVE_VIEW_195_9 = 5;
    public final static int LGVE_VIEW_9_195 = 6;
    public final static int LGVE_VIEW_189_9 = 7;
    public final static int LGVE_VIEW_9_189 = 8;
    public final static int LGVE_VIEW_205_9 = 9;
    public final static int LGVE_VIEW_9_205 = 10;

    /**
     * Result of checkDirectExport that lets a direct export go ahead; any other value sends
     * onCheckDirectExport to the full re-encoding export.
     */
    public final static int retCheckDirectExport_OK = 0;
    /**
     * Codes this class itself passes as the second argument of onEncodingDone: 1000 when a direct
     * export could not start or was stopped during the check, and 1002 when forceMixExport refuses
     * a clip set that is over the size limit.
     */
    public final static int LGVideoEditorErrorExportFail = 1000;
    public final static int LGVideoEditorErrorVideoSizeCap = 1001;
    public final static int LGVideoEditorErrorMultiSourceUHD = 1002;

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes, applied as the disk limit for detailed clip thumbnails
     * each time an instance is built.
     */
    private static final long LGVE_THUMBNAIL_SIZE_LIMIT = 5 * 1024 * 1024;

    private Context mContext = null;

    /**
     * One engine per process. The constructor creates it only while it is null and release() sets
     * it back to null, so most methods check it before use.
     */
    private static nexEngine sEngine = null;
    private nexEngineListener mKMListener = null;
    /**
     * App listener. Most forwarding callbacks in setEventHandler call it without a null check, so
     * it must be set before engine events arrive.
     */
    private LGVideoEditorEngineListenerInterface mListener = null;

    private nexEngine.OnSurfaceChangeListener mKMOSCListener = null;
    private LGVideoEditorOnSurfaceChangeListenerInterface mOSCListener = null;

    private LGVideoEditorInitListenerInterface mInitListener = null;
    private LGVideoEditorMinimumInitListenerInterface mMinimumInitListener = null;

    private LGVideoEditorHighlightListenerInterface mHighlightListener = null;

    private LGVideoEditorEngineView mEngineView = null;
    private LGVideoEditorProject mProject = null;

    /**
     * Last second argument received by onStateChange; this class only writes it.
     */
    private static int sEngineState = 0;

    // current collage object.
    private nexCollageManager mKmCollageManager;
    /**
     * Collage chosen by setCollage and read by saveForMakeCollage to pick the output size and
     * format. It is null until a known collage id is applied, and again after resetCurrentCollage.
     */
    private nexCollageManager.Collage mCurrentCollage;

    /**
     * While true, thumbnail progress, encoding progress and encoding results go to
     * mHighlightListener instead of mListener; release() clears it.
     */
    private static boolean sIsMakeHighlight = false;
    /**
     * Mode in effect now. It differs from sOriginalRatioMode only after setRatioModeForUsingTheme
     * has switched it for a theme, and both export paths compare the two to see whether the ratio
     * changed.
     */
    private static int sCurrentRatioMode;
    private static int sOriginalRatioMode;
    /**
     * Size and rotation of the first clip as last read by computeRatioMode. Rotation is in
     * degrees, and only 0, 90, 180 and 270 reach a branch that acts on it.
     */
    private static int sFirstClipWidth = 0;
    private static int sFirstClipHeight = 0;
    private static int sFirstOrientation = 0;

    /**
     * Set once setRecordingType has run, so later saves keep the type already written instead of
     * choosing one again.
     */
    private boolean mUsedRecordingType = false;
    /**
     * Set by setCineEffect and cleared by removeCine and release. It makes save() tag the output
     * with "LGCE" instead of "LGVE".
     */
    private boolean mIsCineVideo = false;

    /**
     * Fixed at construction. It stops asynchronous face detection on a newly created engine and
     * makes setCropMode use FILL for modes other than 0 and 2.
     */
    private boolean mIsTripleCameraMode = false;

    /**
     * sIsExporting is raised by every save path except saveForMakeCollage. It is lowered by
     * onEncodingDone, the failure branches of onCheckDirectExport, stop() and release(), and
     * seek() is ignored while it is set. sIsCheckDirectExporting is true only between a successful
     * checkDirectExport in save() and the onCheckDirectExport callback, and sIsStopExport records
     * a stopAsync() made in that window so that the callback does not start the export.
     */
    private static boolean sIsExporting = false;
    private static boolean sIsCheckDirectExporting = false;
    private static boolean sIsStopExport = false;
    private static boolean sCollageStarted = false;

    /**
     * Output settings kept between a save call and the later onCheckDirectExport or
     * startFullExport that reads them. An mOrientation of -1 means the rotation is read from the
     * first clip before export, and 90 or 270 swaps width and height for the engine.
     */
    private String mOutPath = null;
    private long mFreeSize = 0;
    private int mOutBitrate = 0;
    private int mOutWidth = 0;
    private int mOutHeight = 0;
    private int mOrientation = 0;

    /**
     * When true, startFullExport leaves clip crops alone instead of forcing them to the full
     * output frame.
     */
    private boolean mIsSetTheme = false;
    /**
     * Passed to directExport as 1 when true and 0 when false.
     */
    private boolean mIsSlomoService = false;

    /**
     * 0 for save(), otherwise the value given to saveForMakeVideo. A value of 2 sends that call to
     * transcodingExport_ex, and setCropMode reads the field to choose the crop mode after an
     * export.
     */
    private int mCreateMovieMode = 0;
    /**
     * Gates the fast LUT preview in setCineEffectOverlay. The strength setters clear it, and
     * onSetTimeDone sets it again once the engine finishes a seek, so previews resume after the
     * re-render.
     */
    private boolean fastViewCustomLutPower = true;

    /**
     * Last values given to setTotalAudioVolumeProject, stored even when no engine exists.
     */
    public int masterVolume;
    public int slaveVolume;

    public void resetCurrentCollage() {
        mCurrentCollage = null;
    }

    public void setTheme(boolean isSetTheme) {
        mIsSetTheme = isSetTheme;
    }

    /**
     * Replaces the project's text overlay with the given overlay id, putting the title text in its
     * first text slot and blanking the others. If the manager no longer lists that id (the log
     * calls this a ratio change), a replacement from the same asset package is looked up first. An
     * empty title returns before anything changes; otherwise the existing overlay is cleared even
     * when the chosen overlay yields no text slots.
     */
    public void setDownloadedFont(String downloadedFontTitle, String currentOverlayId, Context context) {
        VLog.d(MIDLAYER, "text : " + downloadedFontTitle);

        if(downloadedFontTitle.equalsIgnoreCase("")) {
            return;
        }

        nexOverlayManager kmOverlayManager = nexOverlayManager.getOverlayManager(context, context);
        boolean overlayFind = false;
        List<nexOverlayManager.Overlay> overlayList = kmOverlayManager.getOverlays();

        // Case-insensitive match against every overlay the manager currently lists; the first
        // match ends the search.
        for (nexOverlayManager.Overlay overlay : overlayList) {
            String presentID = overlay.getId();

            if(presentID.equalsIgnoreCase(currentOverlayId)) {
                overlayFind = true;
                break;
            }
        }

        String setOverlayId = currentOverlayId;

        if(!overlayFind) {
            VLog.d(MIDLAYER, "Ratio changed. find new Effect id");
            setOverlayId = findNewTextEffectIdForAspect(context, setOverlayId, kmOverlayManager);
            VLog.d(MIDLAYER, "text Id before:" + currentOverlayId + ", text Id after:" + setOverlayId);
        }

        // Uses the engine's current project rather than mProject, so a live engine is required.
        nexProject proj = sEngine.getProject();
        // Clearing first leaves the project with a single overlay. If parseOverlay yields no
        // titles, the project is left with none.
        proj.clearOverlay();

        List<nexOverlayManager.nexTitleInfo> titles = new ArrayList<nexOverlayManager.nexTitleInfo>();
        kmOverlayManager.parseOverlay(setOverlayId, titles);

        if (titles.size() > 0) {
            // Blanks every slot so that only the first one carries text; for example, an overlay
            // with three title slots ends up with the text, "", "".
            for (nexOverlayManager.nexTitleInfo title : titles) {
                title.setText("");
            }
            titles.get(0).setText(downloadedFontTitle);

            kmOverlayManager.applyOverlayToProjectById(sEngine.getProject(), setOverlayId, titles);
        }

    }

    /**
     * Finds a replacement for an overlay id that the manager no longer lists. It locates the
     * installed overlay item whose id equals savedId, fetches every item in that item's package,
     * and returns the first package item whose id matches a listed overlay, so the result follows
     * the order getInstalledAssetItemsByAssetID returns. When nothing matches, or no items are
     * installed, savedId comes back unchanged.
     */
    private String findNewTextEffectIdForAspect(Context context, String savedId, nexOverlayManager kmOverlayManager) {
        nexAssetPackageManager packageManager = nexAssetPackageManager.getAssetPackageManager(context);
        List<nexAssetPackageManager.Item> items = packageManager.getInstalledAssetItems();
        String assetId;
        if(items != null && items.size() > 0) {
            for (nexAssetPackageManager.Item item : items) {
                if(item.category() == nexAssetPackageManager.Category.overlay) {
                    assetId = item.id();

                    if (assetId != null && assetId.equalsIgnoreCase(savedId)) {
                        List<nexAssetPackageManager.Item> packageItems = packageManager.getInstalledAssetItemsByAssetID(item.packageInfo().assetId());
                        List<nexOverlayManager.Overlay> overlays = kmOverlayManager.getOverlays();
                        for (nexAssetPackageManager.Item packageItem : packageItems) {
                            String packageItemId = packageItem.id();
                            for (nexOverlayManager.Overlay overlay : overlays) {
                                String overlayId = overlay.getId();
                                if (packageItemId.equalsIgnoreCase(overlayId)) {
                                    return packageItemId;
                                }
                            }
                        }
                    }

                }
            }
        }
        return savedId;
    }

    /**
     * Switches where progress and result callbacks go; see sIsMakeHighlight.
     */
    public void setHighlight(boolean isHighlight) {
        if (sVERBOSE) {
            VLog.i(MIDLAYER, "isHighlight: " + isHighlight);
        }
        if (isHighlight) {
            sIsMakeHighlight = true;
        } else {
            sIsMakeHighlight = false;
        }
    }

    /**
     * True from the first construction until release() sets the shared engine to null.
     */
    public static boolean isEngineAlive () {
        if (sEngine != null) {
            return  true;
        } else {
            return false;
        }
    }

    /**
     * Returns the raw EXIF orientation tag, ORIENTATION_NORMAL when the tag is absent, or 0 when
     * the file cannot be read. Callers map both 0 and NORMAL to 0 degrees through their default
     * case.
     */
    private static int getExifOrientation(String path) {
        int orientation = 0;
        try {
            ExifInterface exif =  new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        VLog.d(MIDLAYER, "got orientation " + orientation);
        return orientation;
    }

    /**
     * Reads the first clip's size and rotation, picks a ratio mode from them, and pushes the
     * matching aspect mode or aspect profile into nexApplicationConfig. Videos are read through
     * MediaMetadataRetriever. Images, and any file for which the retriever throws a
     * RuntimeException, take their rotation from EXIF and their size from a bounds-only decode.
     * Both ratio modes end equal, which drops any theme override, and videoMode is only logged.
     */
    public static void computeRatioMode(String firstClipPath, int videoMode){
        VLog.i(MIDLAYER, "firstClipPath: " + firstClipPath);
        VLog.i(MIDLAYER, "isTripleCameraMode : " + (videoMode == 30 || videoMode == 29));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String hasVideo;
        boolean isVideo = false;
        try {
            retriever.setDataSource(firstClipPath);

            hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            // The retriever's has-video key is "yes" for files with a video track; any other
            // value, including null, is handled as an image.
            isVideo  = ("yes".equals(hasVideo)) ? true : false;

            if(isVideo) {
                // A missing key makes parseInt throw NumberFormatException, which the
                // RuntimeException handler turns into the image path.
                sFirstClipWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                sFirstClipHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                sFirstOrientation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

            } else {
                int clipOrientation = getExifOrientation(firstClipPath);
                switch (clipOrientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        sFirstOrientation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        sFirstOrientation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        sFirstOrientation = 270;
                        break;
                    default:
                        sFirstOrientation = 0;
                        break;
                }

                // A bounds-only decode reads the size without allocating pixels. If the file
                // cannot be decoded, BitmapFactory leaves outWidth and outHeight at -1; these
                // compare as equal later and so select 1:1.
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(firstClipPath, opts);
                sFirstClipWidth = opts.outWidth;
                sFirstClipHeight = opts.outHeight;
            }

        } catch (RuntimeException e) {

            int clipOrientation = getExifOrientation(firstClipPath);
            switch (clipOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    sFirstOrientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    sFirstOrientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    sFirstOrientation = 270;
                    break;
                default:
                    sFirstOrientation = 0;
                    break;
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(firstClipPath, opts);
            sFirstClipWidth = opts.outWidth;
            sFirstClipHeight = opts.outHeight;
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (sVERBOSE) {
            VLog.i(MIDLAYER, "sFirstOrientation: " + sFirstOrientation);
            VLog.i(MIDLAYER, "sFirstClipWidth: " + sFirstClipWidth);
            VLog.i(MIDLAYER, "sFirstClipHeight: " + sFirstClipHeight);
        }

        // Decides landscape, portrait or square from the displayed shape. For example, 1920x1080
        // at rotation 0 gives 1920/1080 = 1.778, which is outside both 2.278 ± 0.01 and 2.1 ±
        // 0.01, and 1920 is not 2 × 1080, so the mode is 16_9 with aspect mode 1. A 2268x1080 clip
        // gives exactly 2.1 and takes the 18.9:9 branch with an aspect profile of 2268x1080.
        switch (sFirstOrientation) {
            case 0:
            case 180:
                if (sFirstClipWidth > sFirstClipHeight) {
                    if (calcRatioMode(sFirstClipWidth, sFirstClipHeight, 20.5/9)) {
                        VLog.i(MIDLAYER, "changeViewRatio 20.5:9");
                        // Wide phone ratios get an aspect profile built from the clip's own size
                        // rather than one of the fixed aspect modes.
                        nexApplicationConfig.setAspectProfile(new nexAspectProfile(sFirstClipWidth, sFirstClipHeight));
                        sOriginalRatioMode = LGVideoEditorEngine.LGVE_VIEW_205_9;
                    } else if (calcRatioMode(sFirstClipWidth, sFirstClipHeight, 18.9/9)) {
                        VLog.i(MIDLAYER, "changeViewRatio 18.9:9");
                        nexApplicationConfig.setAspectProfile(new nexAspectProfile(sFirstClipWidth, sFirstClipHeight));
                        sOriginalRatioMode = LGVideoEditorEngine.LGVE_VIEW_189_9;
                    } else if (sFirstClipWidth == sFirstClipHeight*2) {
                        VLog.i(MIDLAYER, "changeViewRatio 2_1: ");
                        sOriginalRatioMode = LGVideoEditorEngine.LGVE_VIEW_2_1;
                        nexApplicationConfig.setAspectMode(4);

                    } else {
                        VLog.i(MIDLAYER, "changeViewRatio 16_9: ");
                        sOriginalRatioMode = LGVideoEditorEngine.LGVE_VIEW_16_9;
                        nexApplicationConfig.setAspectMode(1);
                    }
                } else if (sFirstClipWidth < sFirstClipHeight) {
                    if (calcRatioMode(sFirstClipWidth, sFirstClipHeight, 20.5/9)) {
                        VLog.i(MIDLAYER, "changeViewRatio 9:20.5");
                        nexApplicationConfig.setAspectProfile(new nexAspectProfile(sFirstClipWidth, sFirstClipHeight));
                        sOriginalRatioMode = LGVideoEditorEngine.LGVE_VIEW_9_205;
                    } else if (calcRatioMode(sFirstClipWidth, sFirstClipHeight, 18.9/9)) {
                        VLog.i(MIDLAYER, "changeViewRatio 9:18.9");
                        nexApplicationConfig.setAspectProfile(new nexAspectProfile(sFirstClipWidth, sFirstClipHeight));
                        sOriginalRatioMode = LGVideoEditorEngine.LGVE_VIEW_9_189;
                    } else if (sFirstClipWidth*2 == sFirstClipHeight) {
                        VLog.i(MIDLAYER, "changeViewRatio 1_2: ");
                        sOriginalRatioMode = LGVideoEditorEngine.LGVE_VIEW_1_2;
                        nexApplicationConfig.setAspectMode(5);

                    } else {
                        VLog.i(MIDLAYER, "changeViewRatio 9_16: ");
                        sOriginalRatioMode = LGVideoEditorEngine.LGVE_VIEW_9_16;
                        nexApplicationConfig.setAspectMode(3);
                    }
                } else {
                    VLog.i(MIDLAYER, "changeViewRatio 1_1: ");
                    sOriginalRatioMode = LGVideoEditorEngine.LGVE_VIEW_1_1;
                    nexApplicationConfig.setAspectMode(2);

                }
                break;
            // A 90 or 270 degree rotation shows the stored height as the width, so the comparisons
            // are swapped and aspect profiles get (height, width). For example, a clip stored as
            // 1920x1080 with rotation 90 displays 1080 wide and 1920 tall; 1080 < 1920 sends it to
            // the portrait branch, giving mode 9_16 and aspect mode 3.
            case 90:
            case 270:
                if (sFirstClipHeight > sFirstClipWidth) {
                    if (calcRatioMode(sFirstClipWidth, sFirstClipHeight, 20.5/9)) {
                        VLog.i(MIDLAYER, "changeViewRatio 20.5:9");
                        nexApplicationConfig.setAspectProfile(new nexAspectProfile(sFirstClipHeight, sFirstClipWidth));
                        sOriginalRatioMode = LGVideoEditorEngine.LGVE_VIEW_205_9;
                    } else if (calcRatioMode(sFirstClipWidth, sFirstClipHeight, 18.9/9)) {
                        VLog.i(MIDLAYER, "changeViewRatio 18.9:9");
                        nexApplicationConfig.setAspectProfile(new nexAspectProfile(sFirstClipHeight, sFirstClipWidth));
                        sOriginalRatioMode = LGVideoEditorEngine.LGVE_VIEW_189_9;
                    } else if (sFirstClipHeight == sFirstClipWidth*2) {
                        VLog.i(MIDLAYER, "changeViewRatio 2_1: ");
                        sOriginalRatioMode = LGVideoEditorEngine.LGVE_VIEW_2_1;
                        nexApplicationConfig.setAspectMode(4);

                    } else {
                        VLog.i(MIDLAYER, "changeViewRatio 16_9: ");
                        sOriginalRatioMode = LGVideoEditorEngine.LGVE_VIEW_16_9;
                        nexApplicationConfig.setAspectMode(1);
                    }
                } else if (sFirstClipHeight < sFirstClipWidth) {
                    if (calcRatioMode(sFirstClipWidth, sFirstClipHeight, 20.5/9)) {
                        VLog.i(MIDLAYER, "sFirstClipWidth 9:20.5");
                        nexApplicationConfig.setAspectProfile(new nexAspectProfile(sFirstClipHeight, sFirstClipWidth));
                        sOriginalRatioMode = LGVideoEditorEngine.LGVE_VIEW_9_205;
                    } else if (calcRatioMode(sFirstClipWidth, sFirstClipHeight, 18.9/9)) {
                        VLog.i(MIDLAYER, "sFirstClipWidth 9:18.9");
                        nexApplicationConfig.setAspectProfile(new nexAspectProfile(sFirstClipHeight, sFirstClipWidth));
                        sOriginalRatioMode = LGVideoEditorEngine.LGVE_VIEW_9_189;
                    } else if (sFirstClipHeight*2 == sFirstClipWidth) {
                        VLog.i(MIDLAYER, "changeViewRatio 1_2: ");
                        sOriginalRatioMode = LGVideoEditorEngine.LGVE_VIEW_1_2;
                        nexApplicationConfig.setAspectMode(5);

                    } else {
                        VLog.i(MIDLAYER, "changeViewRatio 9_16: ");
                        sOriginalRatioMode = LGVideoEditorEngine.LGVE_VIEW_9_16;
                        nexApplicationConfig.setAspectMode(3);
                    }
                } else {
                    VLog.i(MIDLAYER, "changeViewRatio 1_1: ");
                    sOriginalRatioMode = LGVideoEditorEngine.LGVE_VIEW_1_1;
                    nexApplicationConfig.setAspectMode(2);

                }
                break;
            // Any other rotation leaves sOriginalRatioMode and the aspect config as they were, but
            // the copy below still resets sCurrentRatioMode to that value.
            default:
                break;
        }

        // Applies the new aspect settings to an engine that already exists; with no engine, only
        // nexApplicationConfig holds them.
        if (sEngine != null)
            sEngine.updateScreenMode();

        sCurrentRatioMode = sOriginalRatioMode;

    }

    /**
     * Adjusts the aspect mode around a theme. With isResetTheme false, a clip-derived 2:1 or 1:1
     * mode switches to 16:9 and 1:2 switches to 9:16, but only while current still equals
     * original, so repeated calls change nothing more; 16:9, 9:16 and the wide phone ratios keep
     * their mode. With isResetTheme true, an overridden mode returns to the original and its
     * aspect mode is set again. For example, an original 1_1 becomes 16_9 with aspect mode 1 when
     * a theme is applied, and a reset restores 1_1 with aspect mode 2. Every call ends with
     * updateScreenMode on the shared engine.
     */
    public static void setRatioModeForUsingTheme(boolean isResetTheme) {
        if(!isResetTheme ) {
            switch (sOriginalRatioMode) {
                case LGVideoEditorEngine.LGVE_VIEW_2_1:
                case LGVideoEditorEngine.LGVE_VIEW_1_1:
                    if (sOriginalRatioMode == sCurrentRatioMode) {
                        sCurrentRatioMode = LGVideoEditorEngine.LGVE_VIEW_16_9;
                        nexApplicationConfig.setAspectMode(1);
                    }
                    break;
                case LGVideoEditorEngine.LGVE_VIEW_16_9:
                case LGVideoEditorEngine.LGVE_VIEW_9_16:
                    break;
                case LGVideoEditorEngine.LGVE_VIEW_1_2:
                    if (sOriginalRatioMode == sCurrentRatioMode) {
                        sCurrentRatioMode = LGVideoEditorEngine.LGVE_VIEW_9_16;
                        nexApplicationConfig.setAspectMode(3);
                    }
                    break;
                case LGVideoEditorEngine.LGVE_VIEW_195_9:
                case LGVideoEditorEngine.LGVE_VIEW_9_195:
                case LGVideoEditorEngine.LGVE_VIEW_189_9:
                case LGVideoEditorEngine.LGVE_VIEW_9_189:
                case LGVideoEditorEngine.LGVE_VIEW_205_9:
                case LGVideoEditorEngine.LGVE_VIEW_9_205:
                    if (sOriginalRatioMode == sCurrentRatioMode) {
                        VLog.d(MIDLAYER, "Neo ratio : do not change aspectMode when set theme");
                    }
                    break;

                default:
                    break;
            }
        } else {
            // Nothing to restore when no theme has switched the mode.
            if (sOriginalRatioMode != sCurrentRatioMode) {
                sCurrentRatioMode = sOriginalRatioMode;
                switch (sOriginalRatioMode) {
                    case LGVideoEditorEngine.LGVE_VIEW_16_9:
                        nexApplicationConfig.setAspectMode(1);
                        break;
                    case LGVideoEditorEngine.LGVE_VIEW_9_16:
                        nexApplicationConfig.setAspectMode(3);
                        break;
                    case LGVideoEditorEngine.LGVE_VIEW_2_1:
                        nexApplicationConfig.setAspectMode(4);
                        break;
                    case LGVideoEditorEngine.LGVE_VIEW_1_2:
                        nexApplicationConfig.setAspectMode(5);
                        break;
                    case LGVideoEditorEngine.LGVE_VIEW_1_1:
                        nexApplicationConfig.setAspectMode(2);
                        break;
                    // For the wide phone ratios only sCurrentRatioMode is restored; the aspect
                    // setting is left alone because the theme path never changed it.
                    case LGVideoEditorEngine.LGVE_VIEW_195_9:
                    case LGVideoEditorEngine.LGVE_VIEW_9_195:
                    case LGVideoEditorEngine.LGVE_VIEW_189_9:
                    case LGVideoEditorEngine.LGVE_VIEW_9_189:
                    case LGVideoEditorEngine.LGVE_VIEW_205_9:
                    case LGVideoEditorEngine.LGVE_VIEW_9_205:
                        VLog.d(MIDLAYER, "Neo ratio : do not change aspectMode when set theme");
                        break;

                    // Unknown ids fall back to aspect mode 1.
                    default:
                        nexApplicationConfig.setAspectMode(1);
                        break;
                }
            }
        }

        VLog.d(MIDLAYER, "setRatioForTheme. Original ratio:" + sOriginalRatioMode + ", current:" + sCurrentRatioMode);
        sEngine.updateScreenMode();
    }

    public void setHighlightEventHandler(LGVideoEditorHighlightListenerInterface listener) {
        mHighlightListener = listener;
    }

    /**
     * Creates the shared engine only if none exists. Later instances reuse it and just record
     * their context and triple-camera flag, so the face-detection choice made by the first
     * instance stays in force until release(). The thumbnail disk limit is applied on every
     * construction.
     */
    public LGVideoEditorEngine(Context context, boolean isTripleCameraMode) {

        if (sVERBOSE)
            VLog.i(MIDLAYER, "LGVideoEditorEngine()");
        mIsTripleCameraMode = isTripleCameraMode;

        mContext = context;
        if (sEngine == null) {
            if (sVERBOSE)
                VLog.i(MIDLAYER, "nexEngine()");

            sEngine = new nexEngine(mContext);
            // Triple-camera mode turns asynchronous face detection off; otherwise a face module is
            // selected by the id string as written.
            if (mIsTripleCameraMode) {
                sEngine.stopAsyncFaceDetect();
            } else {
                sEngine.setFaceModule("6a460d22-cd87-11e7-abc4-cec278b6b50a");
            }
            // A static nexEngine setting, made only when the engine is created.
            nexEngine.setLoadListAsync(true);
        }
        nexClip.setVideoClipDetailThumbnailsDiskLimit(LGVE_THUMBNAIL_SIZE_LIMIT);
    }

    /**
     * Stores the app listener and wraps it in an engine listener that logs and forwards each
     * event. The wrapper routes thumbnail progress, encoding progress and encoding results by
     * sIsMakeHighlight, and makes the direct-export decision in onCheckDirectExport.
     */
    public void setEventHandler(LGVideoEditorEngineListenerInterface listener) {
        mListener = listener;
        mKMListener = new nexEngineListener() {

            @Override
            public void onTimeChange(int arg0) {
                if (sVERBOSE) VLog.i(MIDLAYER,"onTimeChange arg0: " + arg0);
                mListener.onTimeChange(arg0);
            }

            @Override
            public void onSetTimeIgnored() {
                if (sVERBOSE) VLog.i(MIDLAYER,"onSetTimeIgnored ");
                mListener.onSetTimeIgnored();
            }

            @Override
            public void onSetTimeFail(int arg0) {
                if (sVERBOSE) VLog.i(MIDLAYER,"onSetTimeFail arg0: " + arg0);
                mListener.onSetTimeFail(arg0);
            }

            @Override
            public void onSetTimeDone(int arg0) {
                if (sVERBOSE) VLog.i(MIDLAYER,"onSetTimeDone arg0: " + arg0);
                mListener.onSetTimeDone(arg0);

                // A finished seek re-enables the LUT fast previews that the strength setters
                // turned off.
                fastViewCustomLutPower = true;
            }

            @Override
            public void onSeekStateChanged(boolean arg0) {
                if (sVERBOSE) VLog.i(MIDLAYER,"onSeekStateChanged arg0: " + arg0);
                mListener.onSeekStateChanged(arg0);
            }

            @Override
            public void onProgressThumbnailCaching(int arg0, int arg1) {
                if (sVERBOSE) {
                    VLog.i(MIDLAYER,"onProgressThumbnailCaching");
                    VLog.i(MIDLAYER, "sIsMakeHighlight: " + sIsMakeHighlight);
                }
                // While highlight mode is on, thumbnail progress goes to the highlight listener
                // only if one is set; otherwise the event is dropped.
                if (!sIsMakeHighlight) {
                    mListener.onProgressThumbnailCaching(arg0, arg1);
                    if (sVERBOSE) VLog.i(MIDLAYER,"onProgressThumbnailCaching APP");
                } else {
                    if (mHighlightListener != null) {
                        mHighlightListener.onProgressThumbnailCaching(arg0, arg1);
                        if (sVERBOSE) VLog.i(MIDLAYER,"onProgressThumbnailCaching CTO");
                    }
                }
            }

            // Peak-meter and fast-preview events are ignored.
            @Override
            public void onPreviewPeakMeter(int arg0, int arg1) {
            }

            @Override
            public void onPlayStart() {
                if (sVERBOSE) VLog.i(MIDLAYER,"onPlayStart ");
                mListener.onPlayStart();
            }

            @Override
            public void onPlayFail(int arg0, int arg1) {
                if (sVERBOSE) VLog.i(MIDLAYER, "onPlayFail arg0: " + arg0 + " arg1: " + arg1);
                mListener.onPlayFail(arg0, arg1);
            }

            @Override
            public void onPlayEnd() {
                if (sVERBOSE) VLog.i(MIDLAYER,"onPlayEnd ");
                mListener.onPlayEnd();
            }

            @Override
            public void onFastPreviewTimeDone(final int arg0) {
            }

            @Override
            public void onFastPreviewStopDone(final int arg0) {
            }

            @Override
            public void onFastPreviewStartDone(final int arg0, final int arg1, final int arg2) {
            }

            @Override
            public void onEncodingProgress(int arg0) {
                if (sVERBOSE) VLog.i(MIDLAYER, "onEncodingProgress arg0: " + arg0);

                if (!sIsMakeHighlight) {
                    if (sVERBOSE) VLog.i(MIDLAYER,"onEncodingProgress APP");
                    mListener.onEncodingProgress(arg0);
                } else {
                    if (mHighlightListener != null) {
                        if (sVERBOSE) VLog.i(MIDLAYER,"onEncodingProgress CTO");
                        mHighlightListener.onEncodingProgress(arg0);
                    }
                }
            }

            // Lowers both export flags first, so the listener can see that no export is running
            // when it is called. setCropMode then re-randomizes crops, because both export paths
            // may have forced fixed crop rectangles onto the clips.
            @Override
            public void onEncodingDone(boolean arg0, int arg1) {
                VLog.d(MIDLAYER, "onEncodingDone_474 : " + sIsExporting + " -> false");
                sIsExporting = false;
                sIsCheckDirectExporting = false;

                setCropMode();

                if (sVERBOSE) {
                    VLog.i(MIDLAYER, "onEncodingDone arg0: " + arg0 + " arg1: " + arg1);
                    printEncodingErrorLog(arg1);
                }

                if (!sIsMakeHighlight) {
                    mListener.onEncodingDone(arg0, arg1);
                } else {
                    if (mHighlightListener != null) {
                        mHighlightListener.onEncodingDone(arg0, arg1);
                    }
                }
            }

            @Override
            public void onClipInfoDone() {
                if (sVERBOSE) VLog.i(MIDLAYER,"onClipInfoDone");
            }

            @Override
            public void onStateChange(int arg0, int arg1) {
                // Keeps the engine's new state (the second argument) before forwarding the event.
                sEngineState = arg1;

                if (sVERBOSE) VLog.i(MIDLAYER, "sEngineState: " + sEngineState);
                if (sVERBOSE) VLog.i(MIDLAYER, "onStateChange arg0: " + arg0 + " arg1: " + arg1);
                mListener.onStateChange(arg0,arg1);
            }

            // Answer to the asynchronous check started by save(). On OK it starts directExport
            // with the stored path, an unbounded maximum size, the stored free space and the
            // slow-motion flag, unless stopAsync() has asked to stop; if that call returns false
            // or is skipped, code 1000 goes to the active listener. On any other result it runs
            // startFullExport or, when a stop was requested, restores crops and reports 1000. The
            // stop and check flags are cleared at the end so that the next save starts clean.
            @Override
            public void onCheckDirectExport(int arg0) {
                if (arg0 == retCheckDirectExport_OK) {

                    VLog.d(MIDLAYER, "onCheckDirectExport_627+ : " + sIsExporting + " -> true");
                    sIsExporting = true;

                    boolean res = false;
                    if (sVERBOSE) VLog.i(MIDLAYER, "DirectExport: ");

                    // Without an engine or an output path, res stays false and the failure branch
                    // reports 1000.
                    if (sEngine != null && mOutPath != null) {
                        VLog.d(MIDLAYER, "sIsStopExport : " + sIsStopExport + " mIsSlomoService : " + mIsSlomoService);
                        if (!sIsStopExport) {
                            int slomoNum = (mIsSlomoService ? 1 : 0);
                            res = sEngine.directExport(mOutPath, Long.MAX_VALUE, mFreeSize, slomoNum);
                        }
                    }

                    // The check phase is over whichever way directExport went, so a later
                    // stopAsync() no longer sets sIsStopExport.
                    sIsCheckDirectExporting = false;

                    if (res) {
                        VLog.i(MIDLAYER, "directExport");
                    } else {
                        VLog.d(MIDLAYER, "onCheckDirectExport_645+ : " + sIsExporting + " -> false");
                        sIsExporting = false;
                        sIsCheckDirectExporting = false;
                        if (!sIsMakeHighlight) {
                            if (mListener != null) {
                                mListener.onEncodingDone(true, LGVideoEditorErrorExportFail);
                            }

                            if (sVERBOSE) {
                                VLog.i(MIDLAYER, "onEncodingDone(true, " + LGVideoEditorErrorExportFail + ") APP");
                            }
                        } else {
                            if (mHighlightListener != null) {
                                mHighlightListener.onEncodingDone(true, LGVideoEditorErrorExportFail);

                                if (sVERBOSE) {
                                    VLog.i(MIDLAYER, "onEncodingDone(true, " + LGVideoEditorErrorExportFail + ") CTO");
                                }
                            }
                        }
                    }
                } else {
                    // Direct export is not possible, so a full re-encode runs with the stored
                    // settings.
                    if (!sIsStopExport) {
                        VLog.d(MIDLAYER, "onCheckDirectExport_650+ : " + sIsExporting + " -> true");
                        sIsExporting = true;
                        if (sEngine != null)
                            startFullExport(false);
                    } else {
                        // A stop requested during the check cancels the export entirely, and the
                        // crop modes are restored as onEncodingDone would restore them.
                        setCropMode();
                        VLog.d(MIDLAYER, "onCheckDirectExport_838+ : " + sIsExporting + " -> false");
                        sIsExporting = false;

                        if (!sIsMakeHighlight) {
                            if (mListener != null) {
                                mListener.onEncodingDone(true, LGVideoEditorErrorExportFail);
                            }

                            if (sVERBOSE) {
                                VLog.i(MIDLAYER, "onEncodingDone(true, " + LGVideoEditorErrorExportFail + ") APP");
                            }
                        } else {
                            if (mHighlightListener != null) {
                                mHighlightListener.onEncodingDone(true, LGVideoEditorErrorExportFail);
                                if (sVERBOSE) {
                                    VLog.i(MIDLAYER, "onEncodingDone(true, " + LGVideoEditorErrorExportFail + ") CTO");
                                }
                            }
                        }
                    }
                }

                sIsStopExport = false;
                sIsCheckDirectExporting = false;
            }

        };
        // Registers only when an engine exists; after release() the wrapper is built but no engine
        // receives it.
        if (sEngine != null) {
            sEngine.setEventHandler(mKMListener);
        }
    }

    /**
     * Logs a name for an encoding error code. Only onEncodingDone calls it, and only when sVERBOSE
     * is set. Codes outside 0 to 91 log UNKNOWN, as does code 2.
     */
    private void printEncodingErrorLog(int err) {
        switch (err) {
            case 0:
                VLog.i(MIDLAYER, "Encoding error: NONE");
                break;
            case 1:
                VLog.i(MIDLAYER, "Encoding error: GENERAL");
                break;
            case 2:
                VLog.i(MIDLAYER, "Encoding error: UNKNOWN");
                break;
            case 3:
                VLog.i(MIDLAYER, "Encoding error: NO_ACTION");
                break;
            case 4:
                VLog.i(MIDLAYER, "Encoding error: INVALID_INFO");
                break;
            case 5:
                VLog.i(MIDLAYER, "Encoding error: INVALID_STATE");
                break;

            case 6:
                VLog.i(MIDLAYER, "Encoding error: VERSION_MISMATCH");
                break;
            case 7:
                VLog.i(MIDLAYER, "Encoding error: CREATE_FAILED");
                break;
            case 8:
                VLog.i(MIDLAYER, "Encoding error: MEMALLOC_FAILED");
                break;
            case 9:
                VLog.i(MIDLAYER, "Encoding error: ARGUMENT_FAILED");
                break;
            case 10:
                VLog.i(MIDLAYER, "Encoding error: NOT_ENOUGH_NEMORY");
                break;

            case 11:
                VLog.i(MIDLAYER, "Encoding error: EVENTHANDLER");
                break;
            case 12:
                VLog.i(MIDLAYER, "Encoding error: FILE_IO_FAILED");
                break;
            case 13:
                VLog.i(MIDLAYER, "Encoding error: FILE_INVALID_SYNTAX");
                break;
            case 14:
                VLog.i(MIDLAYER, "Encoding error: FILEREADER_CREATE_FAIL");
                break;
            case 15:
                VLog.i(MIDLAYER, "Encoding error: FILEWRITER_CREATE_FAIL");
                break;

            case 16:
                VLog.i(MIDLAYER, "Encoding error: AUDIORESAMPLER_CREATE_FAIL");
                break;
            case 17:
                VLog.i(MIDLAYER, "Encoding error: UNSUPPORT_FORMAT");
                break;
            case 18:
                VLog.i(MIDLAYER, "Encoding error: FILEREADER_FAILED");
                break;
            case 19:
                VLog.i(MIDLAYER, "Encoding error: PLAYSTART_FAILED");
                break;
            case 20:
                VLog.i(MIDLAYER, "Encoding error: PLAYSTOP_FAILED");
                break;

            case 21:
                VLog.i(MIDLAYER, "Encoding error: PROJECT_NOT_CREATE");
                break;
            case 22:
                VLog.i(MIDLAYER, "Encoding error: PROJECT_NOT_OPEN");
                break;
            case 23:
                VLog.i(MIDLAYER, "Encoding error: CODEC_INIT");
                break;
            case 24:
                VLog.i(MIDLAYER, "Encoding error: RENDERER_INIT");
                break;
            case 25:
                VLog.i(MIDLAYER, "Encoding error: THEMESET_CREATE_FAIL");
                break;

            case 26:
                VLog.i(MIDLAYER, "Encoding error: ADD_CLIP_FAIL");
                break;
            case 27:
                VLog.i(MIDLAYER, "Encoding error: ENCODE_VIDEO_FAIL");
                break;
            case 28:
                VLog.i(MIDLAYER, "Encoding error: INPROGRESS_GETCLIPINFO");
                break;
            case 29:
                VLog.i(MIDLAYER, "Encoding error: THUMBNAIL_BUSY");
                break;
            case 30:
                VLog.i(MIDLAYER, "Encoding error: UNSUPPORT_MIN_DURATION");
                break;

            case 31:
                VLog.i(MIDLAYER, "Encoding error: UNSUPPORT_MAX_RESOLUTION");
                break;
            case 32:
                VLog.i(MIDLAYER, "Encoding error: UNSUPPORT_MIN_RESOLUTION");
                break;
            case 33:
                VLog.i(MIDLAYER, "Encoding error: UNSUPPORT_VIDEIO_PROFILE");
                break;
            case 34:
                VLog.i(MIDLAYER, "Encoding error: UNSUPPORT_VIDEO_LEVEL");
                break;
            case 35:
                VLog.i(MIDLAYER, "Encoding error: UNSUPPORT_VIDEO_FPS");
                break;

            case 36:
                VLog.i(MIDLAYER, "Encoding error: TRANSCODING_BUSY");
                break;
            case 37:
                VLog.i(MIDLAYER, "Encoding error: TRANSCODING_NOT_SUPPORTED_FORMAT");
                break;
            case 38:
                VLog.i(MIDLAYER, "Encoding error: TRANSCODING_USER_CANCEL");
                break;
            case 39:
                VLog.i(MIDLAYER, "Encoding error: TRANSCODING_NOT_ENOUGHT_DISK_SPACE");
                break;
            case 40:
                VLog.i(MIDLAYER, "Encoding error: TRANSCODING_CODEC_FAILED");
                break;

            case 41:
                VLog.i(MIDLAYER, "Encoding error: EXPORT_WRITER_INVAILED_HANDLE");
                break;
            case 42:
                VLog.i(MIDLAYER, "Encoding error: EXPORT_WRITER_INIT_FAIL");
                break;
            case 43:
                VLog.i(MIDLAYER, "Encoding error: EXPORT_WRITER_START_FAIL");
                break;
            case 44:
                VLog.i(MIDLAYER, "Encoding error: EXPORT_AUDIO_DEC_INIT_FAIL");
                break;
            case 45:
                VLog.i(MIDLAYER, "Encoding error: EXPORT_VIDEO_DEC_INIT_FAIL");
                break;

            case 46:
                VLog.i(MIDLAYER, "Encoding error: EXPORT_VIDEO_DEC_ENCODE_FAIL");
                break;
            case 47:
                VLog.i(MIDLAYER, "Encoding error: EXPORT_VIDEO_RENDER_INIT_FAIL");
                break;
            case 48:
                VLog.i(MIDLAYER, "Encoding error: EXPORT_NOT_ENOUGHT_DISK_SPACE");
                break;
            case 49:
                VLog.i(MIDLAYER, "Encoding error: UNSUPPORT_AUDIO_PROFILE");
                break;
            case 50:
                VLog.i(MIDLAYER, "Encoding error: THUMBNAIL_INIT_FAIL");
                break;

            case 51:
                VLog.i(MIDLAYER, "Encoding error: UNSUPPORT_AUDIO_CODEC");
                break;
            case 52:
                VLog.i(MIDLAYER, "Encoding error: UNSUPPORT_VIDEO_CODEC");
                break;
            case 53:
                VLog.i(MIDLAYER, "Encoding error: HIGHLIGHT_FILEREADER_INIT_ERROR");
                break;
            case 54:
                VLog.i(MIDLAYER, "Encoding error: HIGHLIGHT_TOO_SHORT_CONTENTS");
                break;
            case 55:
                VLog.i(MIDLAYER, "Encoding error: HIGHLIGHT_CODEC_INIT_ERROR");
                break;

            case 56:
                VLog.i(MIDLAYER, "Encoding error: HIGHLIGHT_CODEC_DECODE_ERROR");
                break;
            case 57:
                VLog.i(MIDLAYER, "Encoding error: HIGHLIGHT_RENDER_INIT_ERROR");
                break;
            case 58:
                VLog.i(MIDLAYER, "Encoding error: HIGHLIGHT_WRITER_INIT_ERROR");
                break;
            case 59:
                VLog.i(MIDLAYER, "Encoding error: HIGHLIGHT_WRITER_WRITE_ERROR");
                break;
            case 60:
                VLog.i(MIDLAYER, "Encoding error: HIGHLIGHT_GET_INDEX_ERROR");
                break;

            case 61:
                VLog.i(MIDLAYER, "Encoding error: HIGHLIGHT_USER_CANCEL");
                break;
            case 62:
                VLog.i(MIDLAYER, "Encoding error: GETCLIPINFO_USER_CANCEL");
                break;
            case 63:
                VLog.i(MIDLAYER, "Encoding error: DIRECTEXPORT_CLIPLIST_ERROR");
                break;
            case 64:
                VLog.i(MIDLAYER, "Encoding error: DIRECTEXPORT_CHECK_ERROR");
                break;
            case 65:
                VLog.i(MIDLAYER, "Encoding error: DIRECTEXPORT_FILEREADER_INIT_ERROR");
                break;

            case 66:
                VLog.i(MIDLAYER, "Encoding error: DIRECTEXPORT_FILEWRITER_INIT_ERROR");
                break;
            case 67:
                VLog.i(MIDLAYER, "Encoding error: DIRECTEXPORT_DEC_INIT_ERROR");
                break;
            case 68:
                VLog.i(MIDLAYER, "Encoding error: DIRECTEXPORT_DEC_INIT_SURFACE_ERROR");
                break;
            case 69:
                VLog.i(MIDLAYER, "Encoding error: DIRECTEXPORT_DEC_DECODE_ERROR");
                break;
            case 70:
                VLog.i(MIDLAYER, "Encoding error: DIRECTEXPORT_ENC_INIT_ERROR");
                break;

            case 71:
                VLog.i(MIDLAYER, "Encoding error: DIRECTEXPORT_ENC_ENCODE_ERROR");
                break;
            case 72:
                VLog.i(MIDLAYER, "Encoding error: DIRECTEXPORT_ENC_INPUT_SURFACE_ERROR");
                break;
            case 73:
                VLog.i(MIDLAYER, "Encoding error: DIRECTEXPORT_ENC_FUNCTION_ERROR");
                break;
            case 74:
                VLog.i(MIDLAYER, "Encoding error: DIRECTEXPORT_ENC_DSI_DIFF_ERROR");
                break;
            case 75:
                VLog.i(MIDLAYER, "Encoding error: DIRECTEXPORT_ENC_FRAME_CONVERT_ERROR");
                break;

            case 76:
                VLog.i(MIDLAYER, "Encoding error: DIRECTEXPORT_RENDER_INIT_ERROR");
                break;

            case 77:
                VLog.i(MIDLAYER, "Encoding error: DIRECTEXPORT_WRITER_WRITE_ERROR");
                break;
            case 78:
                VLog.i(MIDLAYER, "Encoding error: DIRECTEXPORT_WRITER_UNKNOWN_ERROR");
                break;
            case 79:
                VLog.i(MIDLAYER, "Encoding error: FASTPREVIEW_USER_CANCEL");
                break;
            case 80:
                VLog.i(MIDLAYER, "Encoding error: FASTPREVIEW_CLIPLIST_ERROR");
                break;
            case 81:
                VLog.i(MIDLAYER, "Encoding error: FASTPREVIEW_FIND_CLIP_ERROR");
                break;
            case 82:
                VLog.i(MIDLAYER, "Encoding error: FASTPREVIEW_VIDEO_RENDERER_ERROR");
                break;
            case 83:
                VLog.i(MIDLAYER, "Encoding error: FASTPREVIEW_DEC_INIT_SURFACE_ERROR");
                break;
            case 84:
                VLog.i(MIDLAYER, "Encoding error: FASTPREVIEW_DEC_INIT_ERROR");
                break;
            case 85:
                VLog.i(MIDLAYER, "Encoding error: HW_NOT_ENOUGH_MEMORY");
                break;
            case 86:
                VLog.i(MIDLAYER, "Encoding error: EXPORT_USER_CANCEL");
                break;
            case 87:
                VLog.i(MIDLAYER, "Encoding error: FASTPREVIEW_DEC_INIT_ERROR");
                break;
            case 88:
                VLog.i(MIDLAYER, "Encoding error: FASTPREVIEW_FILEREADER_INIT_ERROR");
                break;
            case 89:
                VLog.i(MIDLAYER, "Encoding error: FASTPREVIEW_TIME_ERROR");
                break;
            case 90:
                VLog.i(MIDLAYER, "Encoding error: FASTPREVIEW_RENDER_INIT_ERROR");
                break;
            case 91:
                VLog.i(MIDLAYER, "Encoding error: FASTPREVIEW_OUTPUTSURFACE_INIT_ERROR");
                break;

            default:
                VLog.i(MIDLAYER, "Encoding error: UNKNOWN");
                break;
        }
    }

    /**
     * Attaches the wrapper's native project to the engine and turns on face detection, using ZOOM
     * for clips where no face is found. The argument must be an LGVideoEditorProject because it is
     * cast. With no engine nothing is stored, and getProject keeps returning the previous value.
     */
    @Override
    public void setProject(LGVideoEditorProjectInterface project) {
        if (sEngine != null) {
            mProject = (LGVideoEditorProject)project;
            sEngine.setProject(mProject.getNativeProject());
            sEngine.faceDetect(true, 1, nexEngine.nexUndetectedFaceCrop.ZOOM);
            if (sVERBOSE)
                VLog.i(MIDLAYER, "setProject : " + project);
        }
    }

    /**
     * Returns the wrapper given to the last setProject made while an engine existed, or null.
     */
    @Override
    public LGVideoEditorProjectInterface getProject() {
        if (sVERBOSE)
            VLog.i(MIDLAYER, "getProject : ");
        return mProject;
    }

    @Override
    public void play() {
        if (sEngine != null) {
            if (sVERBOSE)
                VLog.i(MIDLAYER, "play : ");
            sEngine.play();
        }
    }

    /**
     * Synchronous stop. Clearing sIsExporting first lets seek() work again even if no encoding
     * callback follows.
     */
    @Override
    public void stop() {
        if (sEngine != null) {
            if (sIsExporting) {
                VLog.d(MIDLAYER, "stop_1249+ : " + sIsExporting + " -> false");
                sIsExporting = false;
            }
            if (sVERBOSE)
                VLog.i(MIDLAYER, "stopSync : ");
            sEngine.stopSync();
        }
    }

    /**
     * Asynchronous stop. If a direct-export check is pending, the flag makes onCheckDirectExport
     * report failure instead of starting the export, and sIsExporting is left for that callback to
     * clear.
     */
    @Override
    public void stopAsync(){
        if (sEngine != null) {
            if (sIsCheckDirectExporting) {
                sIsStopExport = true;
            }
            if (sVERBOSE)
                VLog.i(MIDLAYER, "stop : ");
            sEngine.stop();
        }
    }
    @Override
    public void pause() {
        if (sEngine!= null) {
            if (sVERBOSE)
                VLog.i(MIDLAYER, "pause : ");
            sEngine.pause();
        }
    }

    @Override
    public void resume() {
        if (sEngine != null) {
            if (sVERBOSE)
                VLog.i(MIDLAYER, "resume : ");
            sEngine.resume();
        }
    }

    /**
     * Seeks are dropped while sIsExporting is set, which includes the window before
     * onCheckDirectExport answers.
     */
    @Override
    public void seek(int time) {
        if (sEngine != null) {
            if (sVERBOSE)
                VLog.i(MIDLAYER, "seek : time: " + time);
            if (!sIsExporting)
                sEngine.seek(time);
        }
    }


    /**
     * Full export with clip crops taken from createNewRect, skipping the direct-export check. The
     * output settings are stored first and an orientation of -1 is replaced by the first clip's
     * rotation. When isCollage is false, every clip the same size as the first gets the same start
     * and end crop, and width and height are swapped for 90 and 270 degrees. Returns 0 whether or
     * not an engine exists.
     */
    public int transcodingExport_ex(String fileName, int videoWidth, int videoHeight, int width, int height, int bitrate, long freeSpace, boolean isCollage, int orientation) {
        VLog.i(MIDLAYER, "[transcodingExport_ex]" + videoWidth + videoHeight + width + height);
        if (sEngine != null) {
            sEngine.updateProject();

            mOutPath = fileName;
            mFreeSize = freeSpace;
            mOutBitrate = bitrate;
            mOutWidth = width;
            mOutHeight = height;
            mOrientation = orientation;

            // -1 asks for the first clip's rotation, which a new LGVideoEditorClip built from that
            // clip's path supplies; getClip(0) needs at least one clip in the project.
            if(mOrientation == -1) {
                LGVideoEditorClip clip = (LGVideoEditorClip)getProject().getClip(0);
                LGVideoEditorClip speedResetClip = new LGVideoEditorClip(clip.getClipPath(), true);
                mOrientation = speedResetClip.getOrientation();
            }

            VLog.d(MIDLAYER, "transcodingExport_1344+ : " + sIsExporting + " -> true");
            sIsExporting = true;

            if (sVERBOSE)
                VLog.i(MIDLAYER,"mOrientation: " + mOrientation);

            // Collage exports keep the crops the collage set up.
            if(!isCollage) {
                Rect createRatio = createNewRect(videoWidth, videoHeight, mOutWidth, mOutHeight, mOrientation);

                int baseClipWidth = 0;
                int baseClipHeight = 0;
                int totalClipCount =0;
                List<nexOverlayItem> overlayItemList = sEngine.getProject().getOverlayItems();
                // Overlay count and ratio change are only logged here; unlike in startFullExport,
                // they do not prevent the cropping.
                int mOverlayCount = (overlayItemList != null) ? overlayItemList.size() : 0;

                boolean isRatioChanged = (sOriginalRatioMode != sCurrentRatioMode);
                totalClipCount = sEngine.getProject().getTotalClipCount(true);

                if (sVERBOSE) {
                    VLog.i(MIDLAYER, "totalClipCount: " + totalClipCount);
                    VLog.i(MIDLAYER, "mOverlayCount: " + mOverlayCount);
                    VLog.i(MIDLAYER, "isRatioChanged: " + isRatioChanged);
                    VLog.i(MIDLAYER, "mOrientation: " + mOrientation);
                }

                if (totalClipCount >= 1) {
                    for (int i = 0; i < totalClipCount; i++) {
                        if (sVERBOSE) {
                            VLog.i(MIDLAYER, "setStartEndPosition(): ");
                            VLog.i(MIDLAYER,
                                    "clip:" + i + " w: " + sEngine.getProject().getClip(i, true).getWidth() + " h: " + sEngine.getProject().getClip(i, true).getHeight());
                        }
                        // Clip 0 sets the reference size on the first pass, so it always matches
                        // itself.
                        if (i == 0) {
                            baseClipWidth = sEngine.getProject().getClip(i, true).getWidth();
                            baseClipHeight = sEngine.getProject().getClip(i, true).getHeight();
                        }
                        int clipIWidth = sEngine.getProject().getClip(i, true).getWidth();
                        int clipIHeight = sEngine.getProject().getClip(i, true).getHeight();
                        // Clips whose size differs from clip 0 keep their current crop.
                        if (baseClipWidth == clipIWidth && baseClipHeight == clipIHeight) {
                            if (sVERBOSE)
                                VLog.i(MIDLAYER, "same size: ");
                            sEngine.getProject().getClip(i, true).getCrop().setStartPosition(createRatio);
                            sEngine.getProject().getClip(i, true).getCrop().setEndPosition(createRatio);
                        }
                    }
                }
            }

            // Example: width 1920, height 1080 and orientation 90 export at 1080x1920, matching
            // the rotated picture.
            if(mOrientation == 90 || mOrientation == 270) {
                sEngine.export(mOutPath, mOutHeight, mOutWidth, mOutBitrate, mFreeSize, 0);
                if (sVERBOSE) {
                    VLog.i(MIDLAYER, "mOutPath: " + mOutPath);
                    VLog.i(MIDLAYER, "width: " + mOutHeight);
                    VLog.i(MIDLAYER, "height: " + mOutWidth);
                    VLog.i(MIDLAYER, "mOutBitrate: " + mOutBitrate);
                    VLog.i(MIDLAYER, "mFreeSize: " + mFreeSize);
                    VLog.i(MIDLAYER, "orientation: " + 0);
                }
            } else {
                sEngine.export(mOutPath, mOutWidth, mOutHeight, mOutBitrate, mFreeSize, 0);
                if (sVERBOSE) {
                    VLog.i(MIDLAYER, "mOutPath: " + mOutPath);
                    VLog.i(MIDLAYER, "width: " + mOutWidth);
                    VLog.i(MIDLAYER, "height: " + mOutHeight);
                    VLog.i(MIDLAYER, "mOutBitrate: " + mOutBitrate);
                    VLog.i(MIDLAYER, "mFreeSize: " + mFreeSize);
                    VLog.i(MIDLAYER, "orientation: " + 0);
                }
            }

            // This path never waits on a direct-export check, so no stop request can be pending.
            sIsCheckDirectExporting = false;
        }
        return 0;
    }

    /**
     * Main save. It writes the recording type on first use, stores the output settings and raises
     * sIsExporting, then takes one of three paths. forceMixExport runs when a clip exceeds the
     * size-times-fps limit, an asynchronous direct export runs when checkDirectExport returns OK,
     * and otherwise a full export starts at once. A refused forceMixExport reports code 1002 to
     * the active listener. Returns 0 in every case.
     */
    public int save(String fileName, int width, int height, int bitrate, long freeSpace, boolean isSlomo, int orientation) {
        mCreateMovieMode = 0;
        mIsSlomoService = isSlomo;
        if (!mUsedRecordingType) {
            if (mIsCineVideo == true) {
                setRecordingType("LGCE");
            } else {
                setRecordingType("LGVE");
            }
        }

        if (sEngine != null) {
            // Video track UUID export is turned on for this path; saveForMakeVideo turns it off.
            nexEngine.setExportVideoTrackUUID(true);

            if (sVERBOSE)
                VLog.i(MIDLAYER, "updateProject: ");
            sEngine.updateProject();

            mOutPath = fileName;
            mFreeSize = freeSpace;
            mOutBitrate = bitrate;
            mOutWidth = width;
            mOutHeight = height;
            mOrientation = orientation;

            VLog.d(MIDLAYER, "save_1523+ : " + sIsExporting + " -> true");
            sIsExporting = true;

            // True when some clip's pixels per second exceed the configured limit; see
            // checkLimitationOverSize.
            boolean isExportUHD = checkLimitationOverSize(sEngine.getProject());

            if (isExportUHD) {
                if (sEngine.forceMixExport(mOutPath) == false) {
                    if (!sIsMakeHighlight) {
                        if (mListener != null) {
                            mListener.onEncodingDone(true, LGVideoEditorErrorMultiSourceUHD);
                        }
                        if (sVERBOSE) {
                            VLog.i(MIDLAYER, "onEncodingDone(true, " + LGVideoEditorErrorMultiSourceUHD + ") APP");
                        }
                    } else {
                        if (mHighlightListener != null) {
                            mHighlightListener.onEncodingDone(true, LGVideoEditorErrorMultiSourceUHD);
                            if (sVERBOSE)
                                VLog.i(MIDLAYER, "onEncodingDone(true, " + LGVideoEditorErrorMultiSourceUHD + ") CTO");
                        }
                    }
                } else {
                    if (sVERBOSE)
                        VLog.i(MIDLAYER, "forceMixUHDExport");
                }
            } else {
                // On OK only the flag is set here. onCheckDirectExport does the work when the
                // engine answers, reading the settings stored above.
                if ( checkDirectExport(isSlomo) == retCheckDirectExport_OK ) {
                    sIsCheckDirectExporting = true;
                } else {
                    startFullExport(false);
                }
            }
        }
        return 0;
    }

    /**
     * Same as save() except that it always tags "LGVE" on first use and never tries a direct
     * export, so clips within the limit go straight to startFullExport.
     */
    public int save_hdr(String fileName, int width, int height, int bitrate, long freeSpace, boolean isSlomo, int orientation) {
        mCreateMovieMode = 0;
        mIsSlomoService = isSlomo;
        if (!mUsedRecordingType) {
            setRecordingType("LGVE");
        }
        if (sEngine != null) {
            nexEngine.setExportVideoTrackUUID(true);

            if (sVERBOSE)
                VLog.i(MIDLAYER, "updateProject: ");
            sEngine.updateProject();

            mOutPath = fileName;
            mFreeSize = freeSpace;
            mOutBitrate = bitrate;
            mOutWidth = width;
            mOutHeight = height;
            mOrientation = orientation;

            VLog.d(MIDLAYER, "save_1523+ : " + sIsExporting + " -> true");
            sIsExporting = true;

            boolean isExportUHD = checkLimitationOverSize(sEngine.getProject());

            if (isExportUHD) {
                if (sEngine.forceMixExport(mOutPath) == false) {
                    if (!sIsMakeHighlight) {
                        if (mListener != null) {
                            mListener.onEncodingDone(true, LGVideoEditorErrorMultiSourceUHD);
                        }
                        if (sVERBOSE) {
                            VLog.i(MIDLAYER, "onEncodingDone(true, " + LGVideoEditorErrorMultiSourceUHD + ") APP");
                        }
                    } else {
                        if (mHighlightListener != null) {
                            mHighlightListener.onEncodingDone(true, LGVideoEditorErrorMultiSourceUHD);
                            if (sVERBOSE)
                                VLog.i(MIDLAYER, "onEncodingDone(true, " + LGVideoEditorErrorMultiSourceUHD + ") CTO");
                        }
                    }
                } else {
                    if (sVERBOSE)
                        VLog.i(MIDLAYER, "forceMixUHDExport");
                }
            } else {
                startFullExport(false);
            }
        }
        return 0;
    }

    /**
     * Export for generated movies. Mode 2 goes to transcodingExport_ex as a collage, so clip crops
     * are not forced; any other mode stores the settings and runs startFullExport at once. The
     * mode stays in mCreateMovieMode, where setCropMode reads it after encoding. Returns -1
     * without an engine, otherwise 0.
     */
    public int saveForMakeVideo(String fileName, int videoWidth, int videoHeight, int width, int height, int bitrate, long freeSpace, int createMovieMode, int orientation) {
        mCreateMovieMode = createMovieMode;
        if (!mUsedRecordingType) {
            setRecordingType("LGVE");
        }

        if (sEngine != null) {
            nexEngine.setExportVideoTrackUUID(false);

            if (mCreateMovieMode == 2) {
                return transcodingExport_ex(fileName, videoWidth, videoHeight, width, height, bitrate, freeSpace, true, orientation);
            } else {
                sEngine.updateProject();

                mOutPath = fileName;
                mFreeSize = freeSpace;
                mOutBitrate = bitrate;
                mOutWidth = width;
                mOutHeight = height;
                mOrientation = orientation;

                VLog.d(MIDLAYER, "save_1523+ : " + sIsExporting + " -> true");
                sIsExporting = true;

                startFullExport(true);
            }
            return 0;
        } else {
            return -1;
        }
    }


    // Runs a full (re-encoding) export with the output settings stored by the save methods.
    private void startFullExport(boolean uuid) {
        // Forces each clip the same size as the first to crop the full output frame, but only when
        // there are no overlays, no theme and no ratio change since computeRatioMode; it then
        // exports with bitrate mode 0. An orientation of -1 is resolved from the first clip, and
        // 90 or 270 swaps width and height in both the crop rectangle and the export call.
        List<nexOverlayItem> overlayItemList = sEngine.getProject().getOverlayItems();
        int mOverlayCount = (overlayItemList != null) ? overlayItemList.size() : 0;

        boolean isRatioChanged = (sOriginalRatioMode != sCurrentRatioMode);
        int totalClipCount = sEngine.getProject().getTotalClipCount(true);

        if (sVERBOSE) {
            VLog.i(MIDLAYER, "totalClipCount: " + totalClipCount);
            VLog.i(MIDLAYER, "mOverlayCount: " + mOverlayCount);
            VLog.i(MIDLAYER, "isRatioChanged: " + isRatioChanged);
            VLog.i(MIDLAYER, "mIsSetTheme: " + mIsSetTheme);
            VLog.i(MIDLAYER, "mOrientation: " + mOrientation);
        }

        // Same -1 handling as in transcodingExport_ex, so save() and save_hdr callers passing -1
        // get the first clip's rotation here.
        if(mOrientation == -1) {
            LGVideoEditorClip clip = (LGVideoEditorClip)getProject().getClip(0);
            LGVideoEditorClip speedResetClip = new LGVideoEditorClip(clip.getClipPath(), true);
            mOrientation = speedResetClip.getOrientation();
        }

        // Example: two 1920x1080 clips with no overlays, no theme, an unchanged ratio and a
        // 1920x1080 output at orientation 0 both get the start and end crop Rect(0, 0, 1920,
        // 1080).
        if (totalClipCount >= 1 && mOverlayCount == 0 && !isRatioChanged && !mIsSetTheme) {
            int baseClipWidth = 0;
            int baseClipHeight = 0;
            for (int i = 0; i < totalClipCount; i++) {
                if (sVERBOSE) {
                    VLog.i(MIDLAYER, "setStartEndPosition(): ");
                    VLog.i(MIDLAYER, "clip:" + i + " w: " + sEngine.getProject().getClip(i, true).getWidth() + " h: " + sEngine.getProject().getClip(i, true).getHeight());
                }
                if (i == 0) {
                    baseClipWidth = sEngine.getProject().getClip(i, true).getWidth();
                    baseClipHeight = sEngine.getProject().getClip(i, true).getHeight();
                }
                int clipIWidth = sEngine.getProject().getClip(i, true).getWidth();
                int clipIHeight = sEngine.getProject().getClip(i, true).getHeight();
                if (baseClipWidth == clipIWidth && baseClipHeight == clipIHeight) {
                    if (sVERBOSE)
                        VLog.i(MIDLAYER, "same size: ");

                    if (mOrientation == 90 || mOrientation == 270) {
                        sEngine.getProject().getClip(i, true).getCrop().setStartPosition(new Rect(0, 0, mOutHeight, mOutWidth));
                        sEngine.getProject().getClip(i, true).getCrop().setEndPosition(new Rect(0, 0, mOutHeight, mOutWidth));
                    } else {
                        sEngine.getProject().getClip(i, true).getCrop().setStartPosition(new Rect(0, 0, mOutWidth, mOutHeight));
                        sEngine.getProject().getClip(i, true).getCrop().setEndPosition(new Rect(0, 0, mOutWidth, mOutHeight));
                    }
                }
            }
        }

        // Passed as the last export argument; transcodingExport_ex passes the same 0 directly.
        int bitrateMode = 0;
        if(mOrientation == 90 || mOrientation == 270) {
            sEngine.export(mOutPath, mOutHeight, mOutWidth, mOutBitrate, mFreeSize, bitrateMode);
            if (sVERBOSE) {
                VLog.i(MIDLAYER, "mOutPath: " + mOutPath);
                VLog.i(MIDLAYER, "width: " + mOutHeight);
                VLog.i(MIDLAYER, "height: " + mOutWidth);
                VLog.i(MIDLAYER, "mOutBitrate: " + mOutBitrate);
                VLog.i(MIDLAYER, "mFreeSize: " + mFreeSize);
                VLog.i(MIDLAYER, "orientation: " + 0);
            }
        } else {
            sEngine.export(mOutPath, mOutWidth, mOutHeight, mOutBitrate, mFreeSize, bitrateMode);
            if (sVERBOSE) {
                VLog.i(MIDLAYER, "mOutPath: " + mOutPath);
                VLog.i(MIDLAYER, "width: " + mOutWidth);
                VLog.i(MIDLAYER, "height: " + mOutHeight);
                VLog.i(MIDLAYER, "mOutBitrate: " + mOutBitrate);
                VLog.i(MIDLAYER, "mFreeSize: " + mFreeSize);
                VLog.i(MIDLAYER, "orientation: " + 0);
            }
        }
    }

    /**
     * Non-collage transcoding export with letterbox cropping. It resets the movie mode to 0, so
     * setCropMode uses FIT afterwards.
     */
    public int save(String fileName, int videoWidth, int videoHeight, int width, int height, int bitrate, long freeSpace, int orientation) {
        mCreateMovieMode = 0;
        return transcodingExport_ex(fileName, videoWidth, videoHeight, width, height, bitrate, freeSpace, false, orientation);
    }

    /**
     * Returns true only when an engine existed to take the volumes.
     */
    public boolean setTotalAudioVolumeWhilePlay(int master, int slave) {
        boolean result = false;
        if (sEngine != null) {
            if (sVERBOSE) {
                VLog.i(MIDLAYER, "setTotalAudioVolumeWhilePlay : ");
            }
            result = true;
            sEngine.setTotalAudioVolumeWhilePlay(master, slave);
        }
        return result;
    }

    /**
     * Records the volumes in the public fields whether or not an engine exists, then passes them
     * on when one does.
     */
    public void setTotalAudioVolumeProject(int master, int slave) {
        if (sEngine != null) {
            if (sVERBOSE)
                VLog.i(MIDLAYER, "setTotalAudioVolumeProject :" + master + ", " + slave);
        } else {
            if(sEngine == null)
                VLog.i(MIDLAYER, "sEngine is null");

        }
        masterVolume = master;
        slaveVolume = slave;
        if (sEngine != null) {
            sEngine.setTotalAudioVolumeProject(master, slave);
        } else {
            VLog.i(MIDLAYER, "sEngine is null");
        }
    }

    /**
     * Returns true when the heaviest clip with a getClipType() of 4 exceeds the limit measured in
     * width × height × fps. The argument is only null-checked; the clips come from the engine's
     * project. For example, against the fallback limit a 3840x2160 clip at 30 fps gives
     * 248,832,000, a ratio of 2, so the method returns true.
     */
    private boolean checkLimitationOverSize(nexProject project) {
        if (project != null) {
            int totalClipCount = sEngine.getProject().getTotalClipCount(true);
            float mCmpSizeLimit = 0;
            float maxClipSize = 0;
            for (int i = 0; i < totalClipCount; i++) {
                if (sEngine.getProject().getClip(i, true).getClipType() == 4) {
                    float clipSize = (float) sEngine.getProject().getClip(i, true).getWidth() * (float) sEngine.getProject().getClip(i, true).getHeight();
                    if (sVERBOSE)
                        VLog.i(MIDLAYER, "fps: " + (float) sEngine.getProject().getClip(i, true).getFramesPerSecond());
                    clipSize = clipSize * (float) sEngine.getProject().getClip(i, true).getFramesPerSecond();
                    if (clipSize > maxClipSize)
                        maxClipSize = clipSize;
                }
            }
            if (sVERBOSE)
                VLog.i(MIDLAYER, "maxClipSize: " + maxClipSize);

            // Fallback limit of 1920 × 1080 × 60 = 124,416,000, used only without a context;
            // otherwise the value from VEUtils.getFullExportLimitation is multiplied by 60.
            float maxSizeLimit = 1920 * 1080 * 60;
            if(mContext!=null) {
                maxSizeLimit = ((float) VEUtils.getFullExportLimitation(mContext) * 60.0f);
            } else
            VLog.e(MIDLAYER, "context null");

            // The test is strictly greater than 1, so a clip exactly at the limit still takes the
            // normal path.
            mCmpSizeLimit = maxClipSize / maxSizeLimit;
            if (sVERBOSE)
                VLog.i(MIDLAYER, "mCmpSizeLimit: " + mCmpSizeLimit);
            if (mCmpSizeLimit > 1) {
                return true;
            }

        }
        return false;
    }

    /**
     * Timeline length from the engine, or 0 without one.
     */
    public int getDuration() {
        if (sEngine != null) {
            if (sVERBOSE)
                VLog.i(MIDLAYER, "getDuration: ");
            return sEngine.getDuration();
        } else {
            return 0;
        }
    }

    /**
     * Binds the preview view; the argument must be an LGVideoEditorEngineView because of the cast.
     * Returns the engine's result, or 0 when no engine exists.
     */
    public int setView(LGVideoEditorEngineViewInterface engineView) {
        if (sEngine != null) {
            if (sVERBOSE)
                VLog.i(MIDLAYER, "setView: + view");
            mEngineView = (LGVideoEditorEngineView) engineView;
            return sEngine.setView(mEngineView);
        } else {
            return 0;
        }
    }

    /**
     * Wraps the listener for the engine's surface-change callback. The wrapper is registered only
     * when an engine exists, and it calls the listener without a null check.
     */
    public void setOnsurfaceChangeListener(LGVideoEditorOnSurfaceChangeListenerInterface listener) {
        mOSCListener = listener;
        mKMOSCListener = new nexEngine.OnSurfaceChangeListener() {
            public void onSurfaceChanged() {
                if (sVERBOSE)
                    VLog.i(MIDLAYER, "onSurfaceChanged: ");
                mOSCListener.onSurfaceChanged();
            }
        };

        if (sEngine != null) sEngine.setOnSurfaceChangeListener(mKMOSCListener);

    }

    /**
     * Runs the listener once nexApplicationConfig finishes loading, but only if the engine still
     * exists at that moment, so a release() in between suppresses it.
     */
    @Override
    public void setInitListener(LGVideoEditorInitListenerInterface listener) {
        mInitListener = listener;
        nexApplicationConfig.waitForLoading(mContext, new Runnable() {

            @Override
            public void run() {
                if (sVERBOSE) VLog.i(MIDLAYER, "waitForLoading run: ");
                if (sEngine != null) mInitListener.run();
            }
        });
    }

    /**
     * Same as setInitListener, for the minimum loading stage.
     */
    public void setMinimumInitListener(LGVideoEditorMinimumInitListenerInterface listener) {
        mMinimumInitListener = listener;
        nexApplicationConfig.waitForMinimumLoading(mContext, new Runnable() {

            @Override
            public void run() {
                if (sVERBOSE) VLog.i(MIDLAYER, "waitForMinimumLoading run: ");
                if (sEngine != null) mMinimumInitListener.run();
            }
        });
    }

    @Override
    public void updateProject() {
        if (sEngine != null) {
            if (sVERBOSE) VLog.i(MIDLAYER, "updateProject: ");
            sEngine.updateProject();
        }
    }

    public void clearTrackCache() {
        if (sVERBOSE)
            VLog.i(MIDLAYER, "clearTrackCache: ");
        // Does nothing without an engine.
        if (sEngine != null) {
            sEngine.clearTrackCache();
        }
    }

    /**
     * Tears down the shared engine. Cine state, custom LUTs and highlight mode are reset, the
     * project's overlays are cleared, nexApplicationConfig is released and the static engine is
     * set to null, so the next constructor builds a fresh one. Ratio modes, first-clip data and
     * collage state are kept.
     */
    @Override
    public void release() {
        if (sEngine != null) {
            mIsCineVideo = false;
            nexColorEffect.removeAllCustomLUT();
            if (sVERBOSE)
                VLog.i(MIDLAYER, "highlight state reset! ");
            sIsMakeHighlight = false;
            if (sVERBOSE)
                VLog.i(MIDLAYER, "releaseApp: ");

            if (sEngine.getProject() != null)
                sEngine.getProject().clearOverlay();

            nexApplicationConfig.releaseApp();
            if (sVERBOSE)
                VLog.i(MIDLAYER, "engine set null ");
            sEngine = null;
            sIsExporting = false;
        }
    }

    /**
     * Asks the engine whether the current project can be exported directly, passing 1 for slow
     * motion. There is no null check, so a live engine is required; save() compares the result
     * with retCheckDirectExport_OK.
     */
    @Override
    public int checkDirectExport(boolean isSlomo) {
        if (sVERBOSE)
            VLog.i(MIDLAYER, "checkDirectExport: ");
        if (isSlomo) {
            return sEngine.checkDirectExport(1);
        } else {
            return sEngine.checkDirectExport();
        }
    }

    /**
     * Static UHD capability check through nexChecker. The result is forwarded unchanged to the
     * listener, which must not be null.
     */
    public static void checkUHD(final LGVideoEditorCheckerListenerInterface listener)	{
        if (sVERBOSE)
            VLog.i(MIDLAYER, "checkUHD: ");

        nexChecker.checkUHD(new nexChecker.nexCheckerListener() {
            @Override
            public void onCheckerCapsResult(int supported) {
                if (sVERBOSE)
                    VLog.i(MIDLAYER, "onCheckerCapsResult: " + supported);
                listener.onCheckerCapsResult(supported);
            }
        });

    }

    /**
     * Seeks through seekIDRorI; unlike seek(), it is not blocked during an export.
     */
    @Override
    public void seekIDROnly(int time) {
        if (sEngine!=null) {
            if (sVERBOSE)
                VLog.i(MIDLAYER, "seekIDROnly: ");
            sEngine.seekIDRorI(time);
        }
    }


    public boolean isExporting() {
        return sIsExporting;
    }

    public int getCurrentRatioMode() {
        return sCurrentRatioMode;
    }

    public int getOriginalRatioMode() {
        return sOriginalRatioMode;
    }

    /**
     * Writes the given text as the recording-type user data and marks the type as set, so the save
     * paths do not write it again. Returns addUdta's result and needs a live engine.
     */
    public int setRecordingType(String isLGVE) {
        mUsedRecordingType = true;
        // user data box 'type'
        return sEngine.addUdta(0x74797065, isLGVE);

    }

    /**
     * Builds the crop used by transcodingExport_ex. It starts as the full source frame, with sides
     * swapped for 90 and 270, and when isUseLetterBox says so, fit widens or heightens it around
     * its centre to the output ratio. For example, at orientation 0 with a 1440x1080 source and a
     * 1920x1080 output, if letterboxing is chosen, fit gives width 1920 around centreX 720, so the
     * result is Rect(-240, 0, 1680, 1080), extending past the source on both sides.
     */
    public Rect createNewRect(int videoWidth, int videoHeight, int width, int height, int orientation) {
        Rect MediaSize;

        if(orientation == 90 || orientation == 270) {
            MediaSize = new Rect(0, 0, videoHeight, videoWidth);
            if (isUseLetterBox(videoWidth, videoHeight, width, height))
                fit(videoHeight, videoWidth, height, width, MediaSize);
        } else {
            MediaSize = new Rect(0, 0, videoWidth, videoHeight);
            if (isUseLetterBox(videoWidth, videoHeight, width, height))
                fit(videoWidth, videoHeight, width, height, MediaSize);
        }
        VLog.i(MIDLAYER,"[bounds.top]"+ MediaSize.top+ " [bounds.bottom]"+ MediaSize.bottom+ " [bounds.left]"+MediaSize.left+ " [bounds.right]"+MediaSize.right);
        return MediaSize;
    }

    /**
     * Letterboxing is skipped for square and 2:1 sources, and when both source and output pass
     * Resolution.Ratio_16_9.isCovered; every other pair gets it.
     */
    private static boolean isUseLetterBox (int sourceWidth, int sourceHeight, int outputWidth, int outputHeight) {

        if (Resolution.isSquare(sourceWidth, sourceHeight)) {
            VLog.i(MIDLAYER, "square ratio !!");
            return false;
        } else if (Resolution.isRectangle_2_1(sourceWidth, sourceHeight)) {
            VLog.i(MIDLAYER, "2:1 ratio !!");
            return false;
        } else if (Resolution.Ratio_16_9.isCovered(sourceWidth, sourceHeight) &&
                Resolution.Ratio_16_9.isCovered(outputWidth, outputHeight)) {
            VLog.i(MIDLAYER, "16 : 9 ratio !!!");
            return false;
        } else {
            VLog.i(MIDLAYER, "abnormal ratio !!");
            return true;
        }
    }

    //Make original ratio
    private static void fit(int width, int height, float frameWidth, float frameHeight, Rect bounds) {

        // Grows bounds in place along one axis until its ratio equals frameWidth / frameHeight,
        // keeping the centre; the width and height arguments are overwritten as scratch values.
        // Example: bounds 0,0,1920,800 against 1920x1080 has a ratio of 2.4, above 1.778, so
        // height becomes 1080, centreY is 400, top is -140 and bottom is 940.
        final float targetRatio = frameWidth / frameHeight;
        final float originalRatio = (float) bounds.width() / bounds.height();

        // The source is narrower than the target, so it is widened; otherwise it is made taller.
        if (originalRatio < targetRatio) {
            VLog.i(MIDLAYER, "original too tall");
            width = (int) (bounds.height() * targetRatio);
            bounds.left = bounds.centerX() - width / 2;
            bounds.right = bounds.left + width;
        } else {
            VLog.i(MIDLAYER, "original too wide");
            height = (int) (bounds.width() / targetRatio);
            bounds.top = bounds.centerY() - height / 2;
            bounds.bottom = bounds.top + height;
        }
    }

    /**
     * Returns the native project's intent with the NEW_TASK and MULTIPLE_TASK flags added, or null
     * when there is no engine or project.
     */
    public Intent makeKinemasterIntent() {
        if (sEngine != null) {
            if( sEngine.getProject() != null) {
                return sEngine.getProject().makeKineMasterIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            } else {
                VLog.d(MIDLAYER, "project is null");
                return null;
            }
        }
        else {
            VLog.d(MIDLAYER, "sEngine is null");
            return null;
        }
    }

    /**
     * Restores per-clip crop animation after an export, only for clips with a getClipType() of 4,
     * then updates the project. Mode 0 always uses FIT. Otherwise triple-camera mode uses FILL
     * unless the mode is 2, mode 1 uses PAN_RAND, and the remaining modes use FIT without a theme
     * and PAN_RAND with one. For example, mode 2 with a theme id set gives PAN_RAND even in
     * triple-camera mode.
     */
    private void setCropMode() {
        VLog.d(MIDLAYER, "isTriple : " + mIsTripleCameraMode);
        if (sEngine != null) {
            if( sEngine.getProject() != null) {
                int count = sEngine.getProject().getTotalClipCount(true);
                for (int idx = 0; idx < count; idx++) {
                    nexClip clip = sEngine.getProject().getClip(idx, true);
                    if (clip != null && clip.getClipType() == 4) {
                        if (mCreateMovieMode == 0) {
                            clip.getCrop().randomizeStartEndPosition(false, nexCrop.CropMode.FIT);
                        } else if (mCreateMovieMode != 2 && mIsTripleCameraMode) {
                            clip.getCrop().randomizeStartEndPosition(false, nexCrop.CropMode.FILL);
                        } else if (mCreateMovieMode == 1) {
                            clip.getCrop().randomizeStartEndPosition(false, nexCrop.CropMode.PAN_RAND);
                        } else {
                            // mProject must be set by this point, because the theme id is read
                            // from it.
                            if (mProject.getThemeID() == null) {
                                clip.getCrop().randomizeStartEndPosition(false, nexCrop.CropMode.FIT);
                            } else {
                                clip.getCrop().randomizeStartEndPosition(false, nexCrop.CropMode.PAN_RAND);
                            }
                        }
                    }
                }
            }
            sEngine.updateProject();
        }
        else {
            VLog.i(MIDLAYER,"sEngine is NULL");
        }
    }

//Collage - set collage id to current project.
    public boolean setCollage(String collageId, String collageSaveData) {
        // Applies a collage to the project set through setProject: it is restored from
        // collageSaveData when that is given, otherwise laid out over the collage's own duration.
        // The aspect mode is switched to the collage's ratio and the screen is updated even when
        // applying fails, while the ratio-mode fields stay as they were. Returns the apply result,
        // or false when the engine, the project or the collage id is not available.
        VLog.d(MIDLAYER, "collage id:" + collageId);

        if (sEngine != null) {
            nexProject proj = mProject.getNativeProject();
            if(proj != null) {
                VLog.d(MIDLAYER, "count:" + proj.getTotalClipCount(true));
                // set collage id to current project.
                if (mKmCollageManager == null) {
                    // The collage manager is created once and kept for later calls.
                    mKmCollageManager = nexCollageManager.getCollageManager(mContext, mContext);
                }
                mCurrentCollage = mKmCollageManager.getCollage(collageId);
                if(mCurrentCollage != null) {
                    boolean collageApplied = false;
                    if(collageSaveData!=null) {
                        collageApplied = mCurrentCollage.loadFromSaveData(mContext, sEngine, proj, collageSaveData);
                    }
                    else {
                        collageApplied = mCurrentCollage.applyCollage2Project(proj, sEngine , mCurrentCollage.getDuration(), mContext);
                    }

                    VLog.d(MIDLAYER, "aspect mode:" + mCurrentCollage.getRatioMode());

                    nexApplicationConfig.setAspectMode(mCurrentCollage.getRatioMode());
                    sEngine.updateScreenMode();

                    return collageApplied;
                }
            } else {
                VLog.e(MIDLAYER, "project is null");
            }
        } else {
            VLog.e(MIDLAYER, "engine is null");
        }
        return false;
    }

//Collage - get the current collage object.
    public nexCollageManager.Collage getCurrentCollage() {
        return mCurrentCollage;
    }

    /**
     * Exports the current collage to path at the target size that VECollageUtils gives for it:
     * dynamic collages as mp4 video, all others as a JPEG at quality 90. Progress, failure and
     * completion go only to mListener, whatever the highlight mode, and the export flags are not
     * touched. Without a collage, context or engine, it only logs.
     */
    @Override
    public void saveForMakeCollage(String path) {
        if(sEngine != null) {
            Context context = mContext;
            if(context != null) {
                if(mCurrentCollage != null) {

                    int targetWidth = VECollageUtils.getCollageTargetWidth(context, mCurrentCollage);
                    int targetHeight = VECollageUtils.getCollageTargetHeight(context, mCurrentCollage);

                    VLog.d(MIDLAYER, "targetWidth:" + targetWidth + ", targetHeight:" + targetHeight);

                    nexExportFormat format = null;
                    // The video codec, bitrate, profile, level and fps are fixed as written; only
                    // the size and the path come from outside.
                    if (mCurrentCollage.getType() == nexCollageManager.CollageType.DynamicCollage) {
                        format = nexExportFormatBuilder.Builder()
                                .setType("mp4")
                                .setVideoCodec(268501760)
                                .setVideoBitrate(12582912)
                                .setVideoProfile(1).setVideoLevel(512).setVideoRotate(0)
                                .setVideoFPS(30 * 100).setWidth(targetWidth).setHeight(targetHeight)
                                .setAudioSampleRate(44100)
                                .setMaxFileSize(Long.MAX_VALUE)
                                .setPath(path)
                                .build();
                    } else {
                        format = nexExportFormatBuilder.Builder()
                                .setType("jpeg")
                                .setWidth(targetWidth)
                                .setHeight(targetHeight)
                                .setPath(path)
                                .setQuality(90)
                                .build();
                    }

                    // A failure passes the engine's error code value as the second argument of
                    // onEncodingDone; success reports false and 0.
                    sEngine.export(format, new nexExportListener() {
                        @Override
                        public void onExportFail(nexEngine.nexErrorCode nexErrorCode) {
                            VLog.e(MIDLAYER, "onExportFail: " + nexErrorCode.toString());
                            if(mListener != null)
                                mListener.onEncodingDone(true, nexErrorCode.getValue());
                        }

                        @Override
                        public void onExportProgress(int i) {
                            VLog.d(MIDLAYER, "onExportProgress: " + i);
                            if(mListener != null)
                                mListener.onEncodingProgress(i);
                        }

                        @Override
                        public void onExportDone(Bitmap bitmap) {
                            VLog.d(MIDLAYER, "onExportDone");
                            if(mListener != null)
                                mListener.onEncodingDone(false, 0);
                        }
                    });
                } else {
                    VLog.e(MIDLAYER, "curCollage is null");
                }
            } else {
                VLog.e(MIDLAYER, "engine is null");
            }
        } else {
            VLog.e(MIDLAYER, "engine is null");
        }

    }

    /**
     * Sets the first clip's custom LUT power to 100 * 1000 = 100,000; needs an engine with at
     * least one clip.
     */
    public void initCineEffect() {

        VLog.d(MIDLAYER);

        sEngine.getProject().getClip(0, true).setCustomLUTPower(100* 1000);
    }

    /**
     * Live preview of the vignette range; setVignetteEngineDone commits the value to the engine.
     */
    public void setVignetteOverlay(int range) {
        sEngine.fastPreview(nexEngine.FastPreviewOption.adj_vignetteRange, range);
    }

    public void setVignetteEngineDone(int range) {
        sEngine.setVignetteRange(range);
    }


    /**
     * Applies a cine LUT to every clip. The first id in CINE_EFFECT_IDS clears the LUT on all
     * clips and leaves mIsCineVideo as it was. Any other id is looked up by position, its LUT file
     * is loaded from the CINE_FILTER_PATHS entry at the same index, and each clip gets that LUT's
     * uid, so the two arrays must stay in the same order. All custom LUTs are removed first, so
     * only one is registered at a time.
     */
    public void setCineEffect(String id, boolean isCineVideo) {
        VLog.d(MIDLAYER, "id : " + id);

        nexColorEffect.removeAllCustomLUT();
        if (id.equalsIgnoreCase(VECineConstants.CINE_EFFECT_IDS[0])) {
            for(int i = 0; i < sEngine.getProject().getTotalClipCount(true); i++) {
                nexClip c = sEngine.getProject().getClip(i, true);
                if(c != null)
                    c.setCustomLUTA(0);
            }

        } else {
            // An id not in the list gives -1, so no LUT is loaded or assigned, but mIsCineVideo is
            // still updated below.
            int idx = Arrays.asList(VECineConstants.CINE_EFFECT_IDS).indexOf(id);
            VLog.d(MIDLAYER, "idx : " + idx);
            if (idx != -1) {
                makeAssetLUT(VECineConstants.CINE_FILTER_PATHS[idx], id, 2);
                for (int i = 0; i < sEngine.getProject().getTotalClipCount(true); i++) {
                    nexClip c = sEngine.getProject().getClip(i, true);
                    if (c != null)
                        c.setCustomLUTA(nexColorEffect.getLUTUID(id));
                }
            }

            mIsCineVideo = isCineVideo;
        }
    }

    /**
     * Commits a LUT strength to every clip, updates the project and seeks to the current time so
     * the frame is redrawn. Fast LUT previews stay off until that seek's onSetTimeDone turns them
     * back on.
     */
    public void setCineEffectStrengthDone(int str) {
        VLog.d(MIDLAYER, "str : " + str);

        for (int i = 0; i < sEngine.getProject().getTotalClipCount(true); i++) {
            nexClip c = sEngine.getProject().getClip(i, true);
            if(c != null)
                c.setCustomLUTPower(str);
        }

        sEngine.updateProject();
        sEngine.seek(sEngine.getCurrentPlayTimeTime());
        fastViewCustomLutPower = false;
    }

    /**
     * Sets the strength without updating or seeking, and turns fast previews off until some later
     * seek completes.
     */
    public void setCineEffectStrength(int str) {
        VLog.d(MIDLAYER, "str : " + str);

        for (int i = 0; i < sEngine.getProject().getTotalClipCount(true); i++) {
            nexClip c = sEngine.getProject().getClip(i, true);
            if(c != null)
                c.setCustomLUTPower(str);
        }
        fastViewCustomLutPower = false;
    }

    /**
     * Fast preview of a strength value, skipped while a committed value is still waiting for its
     * seek to finish.
     */
    public void setCineEffectOverlay(int str) {
        VLog.d(MIDLAYER, "str : " + str + " fastViewCustomLutPower : " + fastViewCustomLutPower);
        if(fastViewCustomLutPower) {
            sEngine.fastPreviewCustomlut(str);
        }
    }

    /**
     * Reads an asset file fully into memory and registers it as a custom LUT under uid with the
     * given type. Returns false if opening or copying throws IOException; once the stream is
     * opened, it is closed either way.
     */
    private boolean makeAssetLUT(String filepath, String uid, int type) {

        try{
            InputStream stream = mContext.getAssets().open(filepath);
            ByteArrayOutputStream bstream = new ByteArrayOutputStream();
            try{
                AssetLocalInstallDB.copy(stream, bstream);
                byte[] data = bstream.toByteArray();
                nexColorEffect.addCustomLUT(uid, data, 0, data.length, type);
            }finally{
                stream.close();
            }
        }catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Turns cine styling off: it clears the flag and all custom LUTs, sets the vignette and its
     * range to 0, and resets the LUT of the first clip only.
     */
    public void removeCine() {
        mIsCineVideo = false;
        nexColorEffect.removeAllCustomLUT();
        if(sEngine != null) {
            sEngine.setVignette(0);
            sEngine.setVignetteRange(0);
            if(sEngine.getProject() != null && sEngine.getProject().getTotalClipCount(true) > 0) {
                sEngine.getProject().getClip(0, true).setCustomLUTA(0);
            }
        }
    }

    /**
     * Applies a LUT colour effect to every clip. Custom LUTs are removed first even for ids
     * outside DEFAULT_FILTER_ID, which then return without changing any clip.
     */
    public void setFilter(String id) {
        VLog.d(MIDLAYER, "id : " + id);

        nexColorEffect.removeAllCustomLUT();
        if(Arrays.asList(VECollageConstant.DEFAULT_FILTER_ID).indexOf(id) == -1)
            return;

        for (int i = 0; i < sEngine.getProject().getTotalClipCount(true); i++) {
            nexClip c = sEngine.getProject().getClip(i, true);
            if(c != null)
                c.setColorEffect(nexColorEffect.getLutColorEffect(id));
        }
    }

    /**
     * True when the ratio of the long side to the short side lies within 0.01 of exactness,
     * whatever the orientation. For example, 2460x1080 gives 2.2778, inside 20.5/9 = 2.2778 ±
     * 0.01, while 2400x1080 gives 2.2222 and fails. A zero short side gives an infinite ratio and
     * false.
     */
    private static boolean calcRatioMode (int width, int height, double exactness) {
        int maxWidth = Math.max(width, height);
        int minWidth = Math.min(width, height);
        double calculateRatio = (double)maxWidth/(double)minWidth;
        boolean res = calculateRatio >= exactness-0.01 && calculateRatio <= exactness+0.01;

        VLog.i(MIDLAYER, "target ratio : " + exactness + " calcedRatio : " + calculateRatio + " res : " + res);
        return res;
    }

    /**
     * Multiplies through BigDecimal values built from decimal strings, so the ratio's printed
     * digits are used as written; for example, 1080 and 2.1 give 2268.0, which intValue truncates
     * to 2268.
     */
    private static int calcRatioMultiply (int value, double ratio) {
        BigDecimal multiplicandBd = new BigDecimal(String.valueOf(value));
        BigDecimal multiplierBd = new BigDecimal(String.valueOf(ratio));
        BigDecimal productBd = multiplicandBd.multiply(multiplierBd);

        int res = productBd.intValue();
        VLog.i(MIDLAYER, "res : " + res);

        return res;
    }

    /**
     * Reads the SCMB entries stored in the file of proj's first clip, opening an SDK instance for
     * the read and destroying it afterwards. Returns null when proj is null or no instance can be
     * created.
     */
    public nxSCMBEntry[] loadSCMB(String template, nexProject proj) {
        nexClip clip = new nexClip(template);
        nexProject p =  proj;
        nxSCMBEntry e[] = null;
        if(p != null) {
            nxSCMBSDK sdk = nxSCMBSDK.createInstance(p.getClip(0,true).getPath());
            if(sdk != null) {
                e = sdk.getEntries();
                sdk.destroyInstance();
            }

        }
        return e;
    }

    /**
     * Clears the SCMB entries of the file at path by writing null entries.
     */
    public void clearSCMB(String path) {
        nxSCMBSDK sdk = nxSCMBSDK.createInstance(path);
        if(sdk != null) {
            sdk.setEntries(null);
            sdk.destroyInstance();
        }
    }

    /**
     * Writes the entries into the file of proj's first clip; a null array opens and closes the
     * instance without writing.
     */
    public void saveSCMB(nxSCMBEntry e[], nexProject proj) {
        if( proj != null ) {
            nxSCMBSDK sdk = nxSCMBSDK.createInstance(proj.getClip(0,true).getPath());
            if(sdk != null) {
                if (e != null)
                    sdk.setEntries(e);
                sdk.destroyInstance();
            }
        }
    }

    /**
     * Static flag shared by all instances; the setter below is an instance method that writes it.
     */
    public static boolean issCollageStarted() {
        return sCollageStarted;
    }

    public void setsCollageStarted(boolean sCollageStarted) {
        LGVideoEditorEngine.sCollageStarted = sCollageStarted;
    }

    /**
     * Passes the string to the engine's "BitrateMode" property; needs a live engine.
     */
    public void setBitrateMode(String h264_CodecOption) {
        sEngine.setProperty("BitrateMode", h264_CodecOption);
    }
}
