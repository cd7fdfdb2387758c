/*
 * Builds the lists of text-effect items shown for editing and keeps the edit data's text effect in
 * step with installed overlay assets. The theme loader fills a caller-owned list with a fixed
 * first entry followed by one entry per theme taken from the constant tables. The download loader
 * asks the overlay manager to load its overlays, matches each one to an installed asset package,
 * and reads the width and font from the overlay's first parsed title. Both loaders clear the
 * passed list first, so it ends up holding only their own result. The refresh method repeats the
 * same overlay-to-package lookup for a single asset id, and a private helper filters remote assets
 * down to at most ten text effects that are not yet downloaded.
 */
package com.lge.videostudio.fragment.texteffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.lge.videostudio.R;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.iface.VEConstants;
import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexAssetPackageManager;
import com.lanlaza.nexeditorsdk.nexOverlayManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class VETextEffectUtils {
    public static final String TAG = "VETextEffectUtils";

    /**
     * The match ignores case, so "BUILTIN.FONT" also counts, and a null name throws because the
     * method is called on it.
     */
    public static boolean isDefaultThemeFont(String fontName) {
        if (!fontName.equalsIgnoreCase("builtin.font")) {
            return false;
        }
        return true;
    }

    public static void loadThemeTextEffectList(Context mContext, ArrayList<VETextEffectItem> mTEItemArrayList) {
        int index;
        Bitmap icon = null;

        VLog.d(TAG);
        mTEItemArrayList.clear();
        // The first entry always sits at index 0, with no icon and the none id used as both its
        // effect id and its asset id.
        VETextEffectItem te_none = new VETextEffectItem(0, mContext.getString(R.string.ve_original_font_PrDdefault), null, true, "com.lge.theme.none", -1, null, -1, -1, "com.lge.theme.none", false);
        mTEItemArrayList.add(te_none);
        // Theme names and ids start one entry after the font list
        for (index = 0; index < VEConstants.THEMENAMES.length - 1; index++) {
            // A new bitmap is decoded from the same drawable for each theme item.
            icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.text_effect_preload_bg);
            VETextEffectItem theme_te = new VETextEffectItem(2, VEConstants.THEMENAMES[index + 1], icon, true, VEConstants.THEMES_ID[index + 1], -1, VEConstants.DEFAULT_FONT_LIST[index], -1, -1, VEConstants.THEMENAMES[index + 1], false);
            mTEItemArrayList.add(theme_te);
        }
    }

    /**
     * Returns a new ARGB_8888 square bitmap holding the centred square crop of source, masked to a
     * circle, and leaves the bitmap passed in intact.
     */
    public static Bitmap getCircularBitmap(Bitmap source) {
        Bitmap result;
        float draw_w;
        float draw_h;
        int cropPixels;
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap original = source;
        VLog.d(TAG, "icon width:" + width + ", height:" + height);
        // Crops the longer side evenly. For 300x200, cropPixels is 50, the crop starts at x 50 and
        // is 200x200, and the circle's centre and radius are both 100. Half of an odd side is
        // truncated, so 201 gives 100.
        if (width >= height) {
            cropPixels = (width - height) / 2;
            source = Bitmap.createBitmap(source, cropPixels, 0, height, height);
            draw_h = (float) (height / 2);
            draw_w = draw_h;
        } else {
            cropPixels = (height - width) / 2;
            source = Bitmap.createBitmap(source, 0, cropPixels, width, width);
            draw_h = (float) (width / 2);
            draw_w = draw_h;
        }
        result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent so that pixels outside the circle stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(draw_w, draw_h, draw_h, paint);
        // SRC_IN keeps the bitmap's pixels only where the circle was already drawn, which produces
        // the round mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        // createBitmap can return the source itself when the crop covers all of it, as with a
        // square input, so only a separate crop copy is recycled and the caller's bitmap survives.
        if (source != original) {
            source.recycle();
        }
        return result;
    }

    /**
     * Adds one item per overlay whose installed asset package is found, except the package whose
     * asset id is the preloaded basic title. Overlays with no installed item are skipped.
     */
    public static void loadDownloadTextEffectList(Context mContext, ArrayList<VETextEffectItem> mTEItemArrayList) {
        VLog.i(TAG);
        // The asset name is read in the device language, such as "en".
        Locale locale = mContext.getResources().getConfiguration().locale;
        mTEItemArrayList.clear();
        nexOverlayManager mOverlayManager = nexOverlayManager.getOverlayManager(mContext, mContext);
        ArrayList<nexOverlayManager.nexTitleInfo> mTitleInfo = new ArrayList<>();
        mOverlayManager.loadOverlay();
        List<nexOverlayManager.Overlay> list = mOverlayManager.getOverlays();
        Bitmap bitmap = null;
        for (nexOverlayManager.Overlay mOverlay : list) {
            String assetName = null;
            String assetId_TE = null;
            String textEffectId = mOverlay.getId();
            VLog.d(TAG, "download_TE : " + textEffectId);
            boolean isExpired = false;
            // Looks up the installed package by overlay id. When none exists, assetId_TE stays
            // null and the overlay is skipped below.
            nexAssetPackageManager.Item pItem = nexAssetPackageManager.getAssetPackageManager(mContext).getInstalledAssetItemById(textEffectId);
            if (pItem != null) {
                assetName = pItem.packageInfo().assetName(locale.getLanguage());
                assetId_TE = pItem.packageInfo().assetId();
                isExpired = nexAssetPackageManager.checkExpireAsset(pItem.packageInfo());
            }
            if (assetId_TE != null && !assetId_TE.equalsIgnoreCase("lge_preload_basictitle")) {
                // Cleared for each overlay so the title list holds only this overlay's parse
                // result.
                mTitleInfo.clear();
                mOverlayManager.parseOverlay(mOverlay.getId(), mTitleInfo);
                // Both stay at -1 and null when the overlay yields no titles.
                int maxLength_TE = -1;
                String fontId_TE = null;
                if (mTitleInfo.size() > 0) {
                    maxLength_TE = mTitleInfo.get(0).getOverlayWidth();
                    // The font of the first title is used
                    for (nexOverlayManager.nexTitleInfo tempInfo : mTitleInfo) {
                        fontId_TE = tempInfo.getFontID();
                        break;
                    }
                }
                bitmap = pItem.icon();
                VLog.d(TAG, "download_TE_maxLength : " + maxLength_TE);
                VLog.d(TAG, "download_TE_fontId : " + fontId_TE);
                VLog.d(TAG, "download_TE_id : " + textEffectId);
                VLog.d(TAG, "package item name : " + assetName);
                VLog.d(TAG, "asset_ID : " + assetId_TE);
                // pItem is non-null here because assetId_TE is only set from it.
                mTEItemArrayList.add(new VETextEffectItem(1, assetName, bitmap, true, textEffectId, pItem.packageInfo().assetIdx(), fontId_TE, maxLength_TE, -1, assetId_TE, isExpired));
            }
        }
    }

    /**
     * Finds the first installed overlay whose package asset id equals assetId_TE exactly, case
     * included, and writes its overlay id and its first title's width into the edit data's text
     * effect info. If there is no match or no title, only a warning is logged and the edit data is
     * left unchanged.
     */
    public static void refreshFontIDAndOverlayWidth(Context mContext, String assetId_TE, VEEditData mEditData) {
        nexOverlayManager mOverlayManager = nexOverlayManager.getOverlayManager(mContext, mContext);
        ArrayList<nexOverlayManager.nexTitleInfo> mTitleInfo = new ArrayList<>();
        nexOverlayManager.Overlay calcedOverlay_TE = null;
        nexOverlayManager.nexTitleInfo calcedTitle_TE = null;
        mOverlayManager.loadOverlay();
        Iterator<nexOverlayManager.Overlay> it = mOverlayManager.getOverlays().iterator();
        while (it.hasNext()) {
            nexOverlayManager.Overlay tempOverlay = it.next();
            nexAssetPackageManager.Item tempItem = nexAssetPackageManager.getAssetPackageManager(mContext).getInstalledAssetItemById(tempOverlay.getId());
            if (tempItem != null && assetId_TE.equals(tempItem.packageInfo().assetId())) {
                calcedOverlay_TE = tempOverlay;
                mOverlayManager.parseOverlay(tempOverlay.getId(), mTitleInfo);
                // Only the first title is used, and the loop stops at the first match, so later
                // overlays with the same asset id are ignored.
                calcedTitle_TE = mTitleInfo.isEmpty() ? null : mTitleInfo.get(0);
                break;
            }
        }
        if (calcedOverlay_TE != null && calcedTitle_TE != null) {
            VLog.d(TAG, "calculated_TE_id : " + calcedOverlay_TE.getId());
            VLog.d(TAG, "calculated_TE_overlayWidth : " + calcedTitle_TE.getOverlayWidth());
            mEditData.getTextEffectInfo().setTextEffectID(calcedOverlay_TE.getId());
            mEditData.getTextEffectInfo().setMaxTextEffectLength(calcedTitle_TE.getOverlayWidth());
        } else {
            VLog.w(TAG, "Warning can't calc texteffect id by ratio");
        }
    }

    /**
     * Scans remote assets in order and keeps those in the text-effect category whose id matches no
     * downloaded item's asset id, ignoring case. For 15 remote text effects with 3 already
     * downloaded, the first 10 of the remaining 12 are returned.
     */
    private static ArrayList<VETextEffectItem> getRecommendListExceptDownloaded(nexAssetPackageManager.RemoteAssetInfo[] remoteAssetsInfo, ArrayList<VETextEffectItem> downloadedList, int inputMaxLength) {
        ArrayList<VETextEffectItem> resultArry = new ArrayList<>();
        int count = 0;
        int i = 0;
        // At most ten text effects that are not downloaded yet
        while (i < remoteAssetsInfo.length && count <= 9) {
            boolean bDuplicate = false;
            nexAssetPackageManager.RemoteAssetInfo info = remoteAssetsInfo[i];
            if (info.getCategoryAlias().equalsIgnoreCase(nexAssetPackageManager.PreAssetCategoryAlias.TextEffect.toString())) {
                Iterator<VETextEffectItem> it = downloadedList.iterator();
                while (it.hasNext()) {
                    if (info.id().equalsIgnoreCase(it.next().getAssetID())) {
                        bDuplicate = true;
                        break;
                    }
                }
                if (!bDuplicate) {
                    VLog.d(TAG, "category:" + info.getCategoryAlias());
                    VLog.d(TAG, "text effect:" + nexAssetPackageManager.PreAssetCategoryAlias.TextEffect.toString());
                    VLog.d(TAG, "info_TextEffectID" + info.id());
                    VLog.d(TAG, "info_TextEffectname : " + info.name());
                    // Each recommended item has no icon and no font, carries the false flag, puts
                    // inputMaxLength in the slot the other loaders fill with -1, and has an empty
                    // asset id string.
                    resultArry.add(new VETextEffectItem(4, info.name(), null, false, info.id(), info.idx(), null, -1, inputMaxLength, "", false));
                    count++;
                }
            }
            i++;
        }
        return resultArry;
    }
}
