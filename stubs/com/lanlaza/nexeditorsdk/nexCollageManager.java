package com.lanlaza.nexeditorsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the collage manager: the collages are installed asset items of type ItemCollage
 * (see nexAssetPackageManager). A collage's layout is read from its item's "collage" object, or
 * from the JSON file the item names ("file"), in this stand-in's form:
 * {"type":"static"|"dynamic","ratio":1,"duration":4000,"infos":[{"id":"a","kind":"draw","tag":1,
 *  "rect":[0,0,0.5,1]},{"id":"t","kind":"title","rect":[..],"maxLength":20,"maxLines":1}]}.
 * The collages preinstalled with the engine (BuiltInCollages) are listed too, after the installed
 * ones. Applying a collage binds the project's clips to its picture areas in order and makes it the
 * project's collage (the engine's "jpeg" export draws its areas); saveToString
 * keeps the bound clips, LUTs, texts and cell transforms for loadFromSaveData. The collage look is
 * not rendered; a collage without an icon file gets a plain drawing of its layout.
 */
public class nexCollageManager {
    private static nexCollageManager sInstance;

    private final Context mContext;
    private final List<Collage> mCollages = new ArrayList<>();

    public enum CollageType { StaticCollage, DynamicCollage, ALL }

    /** An installed collage. */
    public static class Collage extends nexAssetPackageManager.ItemEnt {
        /** Width / height by ratio mode: 1 16:9, 2 1:1, 3 9:16, 4 2:1, 5 1:2, 6 4:3, 7 3:4. */
        private static final float[] ASPECTS = {0, 16f / 9, 1, 9f / 16, 2, 0.5f, 4f / 3, 3f / 4};
        private CollageType mType = CollageType.StaticCollage;
        private int mRatioMode = 1;
        private int mDuration = 4000;
        private final List<nexCollageInfo> mInfos = new ArrayList<>();

        Collage(nexAssetPackageManager.Item item) {
            super(item);
            JSONObject layout = json == null ? null : json.optJSONObject("collage");
            if (layout == null) {
                File f = file("file");
                if (f != null) {
                    try {
                        layout = new JSONObject(nexAssetPackageManager.readText(f));
                    } catch (IOException | JSONException e) {
                        layout = null;
                    }
                }
            }
            if (layout != null) {
                mType = "dynamic".equalsIgnoreCase(layout.optString("type")) ? CollageType.DynamicCollage
                        : CollageType.StaticCollage;
                mRatioMode = layout.optInt("ratio", 1);
                mDuration = layout.optInt("duration", 4000);
                JSONArray infos = layout.optJSONArray("infos");
                for (int i = 0; infos != null && i < infos.length(); i++) {
                    JSONObject o = infos.optJSONObject(i);
                    if (o == null) {
                        continue;
                    }
                    if ("title".equalsIgnoreCase(o.optString("kind"))) {
                        mInfos.add(new TitleInfo(o));
                    } else {
                        mInfos.add(new DrawInfo(o));
                    }
                }
            }
        }

        public CollageType getType() { return mType; }

        /** The package's icon, else a plain drawing of the layout (grey picture areas, a dark text area). */
        @Override
        public Bitmap icon() {
            Bitmap icon = super.icon();
            if (icon != null) {
                return icon;
            }
            float aspect = ASPECTS[mRatioMode >= 1 && mRatioMode < ASPECTS.length ? mRatioMode : 1];
            int w = Math.round(aspect >= 1 ? 120 : 120 * aspect);
            int h = Math.round(aspect >= 1 ? 120 / aspect : 120);
            icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            icon.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(icon);
            Paint paint = new Paint();
            for (nexCollageInfo info : mInfos) {
                RectF r = info.getRectangle();
                paint.setColor(info instanceof TitleInfo ? Color.DKGRAY : Color.LTGRAY);
                canvas.drawRect(r.left * w + 2, r.top * h + 2, r.right * w - 2, r.bottom * h - 2, paint);
            }
            return icon;
        }

        public int getRatioMode() { return mRatioMode; }

        public int getDuration() { return mDuration; }

        public List<nexCollageInfo> getCollageInfos() { return mInfos; }

        /** The topmost area whose rectangle holds the relative point (x, y), or null. */
        public nexCollageInfo getCollageInfos(float x, float y) {
            for (int i = mInfos.size() - 1; i >= 0; i--) {
                if (mInfos.get(i).getRectangle().contains(x, y)) {
                    return mInfos.get(i);
                }
            }
            return null;
        }

        /** Swaps the clips bound to two picture areas. */
        public boolean swapDrawInfoClip(nexCollageInfoDraw a, nexCollageInfoDraw b) {
            if (a == null || b == null) {
                return false;
            }
            nexClip ca = a.getBindSource();
            a.changeSource(b.getBindSource());
            b.changeSource(ca);
            return true;
        }

        int drawCount() {
            int n = 0;
            for (nexCollageInfo i : mInfos) {
                if (i instanceof nexCollageInfoDraw) {
                    n++;
                }
            }
            return n;
        }

        /** Binds the project's clips to the picture areas in order; images last duration ms. */
        public boolean applyCollage2Project(nexProject project, nexEngine engine, int duration, Context context) {
            if (project == null) {
                return false;
            }
            int c = 0;
            for (nexCollageInfo info : mInfos) {
                if (info instanceof DrawInfo && c < project.getTotalClipCount(true)) {
                    ((DrawInfo) info).changeSource(project.getClip(c++, true));
                }
            }
            for (int i = 0; i < project.getTotalClipCount(true); i++) {
                nexClip clip = project.getClip(i, true);
                if (clip.getClipType() == nexClip.kCLIP_TYPE_IMAGE) {
                    clip.setImageClipDuration(duration);
                }
            }
            project.mCollage = this;
            project.updateProject();
            return true;
        }

        /**
         * The collage's state in this stand-in's form, read back by nexProject.createFromSaveString
         * (the clips bound to the picture areas, in area order) and by loadFromSaveData:
         * {"clips":[{"path":..,"imageDuration":..}],"luts":{"areaId":"LUT"},"titles":{"areaId":"text"},
         *  "transforms":{"areaId":{"rotate":90,"flip":1,"scale":1.5,"x":0.1,"y":0}}}.
         */
        public String saveToString() {
            JSONObject o = new JSONObject();
            JSONArray clips = new JSONArray();
            JSONObject luts = new JSONObject();
            JSONObject titles = new JSONObject();
            JSONObject transforms = new JSONObject();
            try {
                for (nexCollageInfo info : mInfos) {
                    if (info instanceof DrawInfo) {
                        DrawInfo d = (DrawInfo) info;
                        nexClip clip = d.getBindSource();
                        if (clip != null) {
                            JSONObject c = new JSONObject().put("path", clip.getPath());
                            if (clip.getClipType() == nexClip.kCLIP_TYPE_IMAGE) {
                                c.put("imageDuration", clip.getImageClipDuration());
                            }
                            clips.put(c);
                        }
                        if (d.mLut != null) {
                            luts.put(d.getId(), d.mLut);
                        }
                        transforms.put(d.getId(), new JSONObject().put("rotate", d.mRotate).put("flip", d.mFlip)
                                .put("scale", d.mScale).put("x", d.mOffsetX).put("y", d.mOffsetY));
                    } else if (info instanceof TitleInfo) {
                        titles.put(info.getId(), ((TitleInfo) info).mTitle);
                    }
                }
                o.put("clips", clips).put("luts", luts).put("titles", titles).put("transforms", transforms);
            } catch (JSONException e) {
                // only plain values are put
            }
            return o.toString();
        }

        /**
         * Applies the collage, then the saved state in this stand-in's form (see saveToString):
         * {"luts":{"areaId":"LUT name"},"titles":{"areaId":"text"},"transforms":{..}}.
         */
        public boolean loadFromSaveData(Context context, nexEngine engine, nexProject project, String data) {
            if (!applyCollage2Project(project, engine, mDuration, context)) {
                return false;
            }
            try {
                JSONObject o = new JSONObject(data);
                JSONObject luts = o.optJSONObject("luts");
                JSONObject titles = o.optJSONObject("titles");
                JSONObject transforms = o.optJSONObject("transforms");
                for (nexCollageInfo info : mInfos) {
                    if (info instanceof DrawInfo) {
                        DrawInfo d = (DrawInfo) info;
                        d.setLut(luts != null && luts.has(d.getId()) ? luts.optString(d.getId()) : null);
                        JSONObject t = transforms == null ? null : transforms.optJSONObject(d.getId());
                        d.mRotate = t == null ? 0 : t.optInt("rotate");
                        d.mFlip = t == null ? 0 : t.optInt("flip");
                        d.mScale = t == null ? 1f : (float) t.optDouble("scale", 1);
                        d.mOffsetX = t == null ? 0f : (float) t.optDouble("x", 0);
                        d.mOffsetY = t == null ? 0f : (float) t.optDouble("y", 0);
                    } else if (info instanceof TitleInfo && titles != null && titles.has(info.getId())) {
                        ((TitleInfo) info).setTitle(titles.optString(info.getId()));
                    }
                }
                return true;
            } catch (JSONException e) {
                return false;
            }
        }
    }

    private abstract static class Area implements nexCollageInfo {
        final String mId;
        final RectF mRect;

        Area(JSONObject o) {
            mId = o.optString("id");
            JSONArray r = o.optJSONArray("rect");
            mRect = r == null || r.length() < 4 ? new RectF(0, 0, 1, 1)
                    : new RectF((float) r.optDouble(0), (float) r.optDouble(1), (float) r.optDouble(2), (float) r.optDouble(3));
        }

        @Override public String getId() { return mId; }

        @Override public RectF getRectangle() { return mRect; }

        @Override
        public List<PointF> getPositions() {
            return new ArrayList<>(Arrays.asList(new PointF(mRect.left, mRect.top), new PointF(mRect.right, mRect.top),
                    new PointF(mRect.right, mRect.bottom), new PointF(mRect.left, mRect.bottom)));
        }
    }

    private static final class DrawInfo extends Area implements nexCollageInfoDraw {
        private final int mTag;
        private String mLut;
        private nexClip mSource;

        DrawInfo(JSONObject o) {
            super(o);
            mTag = o.optInt("tag", 0);
            mLut = o.optString("lut", null);
        }

        @Override public int getTagID() { return mTag; }

        @Override public void changeSource(nexClip clip) { mSource = clip; }

        @Override public String getLut() { return mLut; }

        private boolean mVisible = true;
        private float mOffsetX;
        private float mOffsetY;
        private float mScale = 1f;
        private int mRotate;
        private int mFlip;

        @Override public nexClip getBindSource() { return mSource; }

        @Override public void setVisible(boolean visible) { mVisible = visible; }

        @Override
        public void setTranslate(int dx, int dy, int viewWidth, int viewHeight) {
            if (viewWidth > 0 && viewHeight > 0) {
                mOffsetX -= (float) dx / viewWidth;
                mOffsetY -= (float) dy / viewHeight;
            }
        }

        @Override
        public void setScale(float delta) {
            mScale = Math.max(0.25f, Math.min(4f, mScale * (1f + delta / 500f)));
        }

        @Override public int getRotate() { return mRotate; }

        @Override public void setRotate(int mode, int degree) { mRotate = ((degree % 360) + 360) % 360; }

        @Override public void setFlip(int direction) { mFlip ^= direction; }

        @Override
        public void setLut(String lut) {
            mLut = lut;
            if (mSource != null) {
                mSource.setColorEffect(lut == null ? nexColorEffect.NONE : nexColorEffect.getLutColorEffect(lut));
            }
        }
    }

    private static final class TitleInfo extends Area implements nexCollageInfoTitle {
        private final int mMaxLength;
        private final int mMaxLines;
        private String mTitle;

        TitleInfo(JSONObject o) {
            super(o);
            mMaxLength = o.optInt("maxLength", 30);
            mMaxLines = o.optInt("maxLines", 1);
            mTitle = o.optString("text", "");
        }

        @Override public int getTitleMaxLength() { return mMaxLength; }

        @Override public int getTitleMaxLines() { return mMaxLines; }

        @Override public void setTitle(String title) { mTitle = title; }

        @Override public String getTitle(String language) { return mTitle; }
    }

    private nexCollageManager(Context context) {
        mContext = context;
    }

    public static nexCollageManager getCollageManager(Context appContext, Context context) {
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new nexCollageManager(appContext);
            sInstance.loadCollage();
        }
        return sInstance;
    }

    /** Reads the installed collages again, then adds the preinstalled ones not installed over. */
    public void loadCollage() {
        mCollages.clear();
        for (nexAssetPackageManager.Item item : nexAssetPackageManager.getAssetPackageManager(mContext).getInstalledAssetItems()) {
            if (item.type() == nexAssetPackageManager.ItemMethodType.ItemCollage && !item.hidden()) {
                mCollages.add(new Collage(item));
            }
        }
        for (nexAssetPackageManager.Item item : BuiltInCollages.items()) {
            if (getCollage(item.id()) == null) {
                mCollages.add(new Collage(item));
            }
        }
    }

    public Collage getCollage(String id) {
        for (Collage c : mCollages) {
            if (c.id().equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** Collages of the type with sourceCount picture areas. */
    public List<Collage> getCollages(int sourceCount, CollageType type) {
        List<Collage> list = new ArrayList<>();
        for (Collage c : mCollages) {
            if ((type == CollageType.ALL || c.getType() == type) && c.drawCount() == sourceCount) {
                list.add(c);
            }
        }
        return list;
    }
}
