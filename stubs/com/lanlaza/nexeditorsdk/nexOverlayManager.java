package com.lanlaza.nexeditorsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the text-effect (overlay) manager: the overlays are installed asset items of type
 * ItemOverlay (see nexAssetPackageManager). An overlay's titles are its item's "titles" array:
 * [{"font":"font item id","width":400,"text":"..."}]. Applying an overlay adds one overlay item per
 * title to the project, drawing the title's text as plain text; the effect itself is not rendered.
 */
public class nexOverlayManager {
    private static nexOverlayManager sInstance;

    private final Context mContext;
    private final List<Overlay> mOverlays = new ArrayList<>();

    /** An installed overlay. */
    public static class Overlay extends nexAssetPackageManager.ItemEnt {
        Overlay(nexAssetPackageManager.Item item) {
            super(item);
        }

        public String getId() {
            return id;
        }

        JSONArray titles() {
            return json == null ? null : json.optJSONArray("titles");
        }
    }

    /** One title of an overlay. */
    public static class nexTitleInfo {
        private final String mFontId;
        private final int mWidth;
        private String mText;

        nexTitleInfo(JSONObject o) {
            mFontId = o.optString("font", null);
            mWidth = o.optInt("width", 0);
            mText = o.optString("text", "");
        }

        public String getFontID() { return mFontId; }

        public int getOverlayWidth() { return mWidth; }

        public void setText(String text) { mText = text; }

        String getText() { return mText; }
    }

    private nexOverlayManager(Context context) {
        mContext = context;
    }

    public static nexOverlayManager getOverlayManager(Context appContext, Context context) {
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new nexOverlayManager(appContext);
            sInstance.loadOverlay();
        }
        return sInstance;
    }

    /** Reads the installed overlays again. */
    public void loadOverlay() {
        mOverlays.clear();
        for (nexAssetPackageManager.Item item : nexAssetPackageManager.getAssetPackageManager(mContext)
                .getInstalledAssetItems(nexAssetPackageManager.Category.overlay)) {
            if (item.type() == nexAssetPackageManager.ItemMethodType.ItemOverlay && !item.hidden()) {
                mOverlays.add(new Overlay(item));
            }
        }
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    private Overlay find(String id) {
        for (Overlay o : mOverlays) {
            if (o.getId().equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** Adds the titles of the overlay to titles; false when there is no such overlay. */
    public boolean parseOverlay(String id, List<nexTitleInfo> titles) {
        Overlay o = find(id);
        if (o == null) {
            return false;
        }
        JSONArray a = o.titles();
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject t = a.optJSONObject(i);
            if (t != null) {
                titles.add(new nexTitleInfo(t));
            }
        }
        return true;
    }

    /** Adds an overlay item per non-empty title to the project, over the whole project time. */
    public boolean applyOverlayToProjectById(nexProject project, String id, List<nexTitleInfo> titles) {
        if (project == null || find(id) == null) {
            return false;
        }
        int end = Math.max(project.getTotalTime(), 1);
        for (nexTitleInfo t : titles) {
            final String text = t.getText();
            if (text == null || text.isEmpty()) {
                continue;
            }
            final int width = t.getOverlayWidth() > 0 ? t.getOverlayWidth() : 400;
            nexOverlayImage image = new nexOverlayImage(id, new nexOverlayImage.runTimeMakeBitMap() {
                @Override
                public boolean isAniMate() {
                    return false;
                }

                @Override
                public int getBitmapID() {
                    return text.hashCode();
                }

                @Override
                public Bitmap makeBitmap() {
                    Bitmap b = Bitmap.createBitmap(width, 64, Bitmap.Config.ARGB_8888);
                    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                    p.setColor(Color.WHITE);
                    p.setTextSize(40);
                    new Canvas(b).drawText(text, 8, 48, p);
                    return b;
                }
            });
            project.addOverlay(new nexOverlayItem(image, 0, true, 0.5f, 0.5f, 0, end));
        }
        return true;
    }
}
