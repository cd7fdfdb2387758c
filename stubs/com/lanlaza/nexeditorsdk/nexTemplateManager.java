package com.lanlaza.nexeditorsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the template (theme) manager: the templates are the installed asset items of
 * category "template" (see nexAssetPackageManager). Applying a template records its id on the
 * project and sets the template's music ("bgm" item id) as background music when it is installed;
 * the template's look is not rendered.
 */
public class nexTemplateManager {
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static nexTemplateManager sInstance;

    private final Context mContext;
    private final List<Template> mTemplates = new ArrayList<>();
    private int mApplyGeneration;

    /** An installed template. */
    public static class Template extends nexAssetPackageManager.ItemEnt {
        Template(nexAssetPackageManager.Item item) {
            super(item);
        }

        /** The id of the template's music item ("bgm"), or null. */
        public String defaultBGMId() {
            return json == null ? null : json.optString("bgm", null);
        }

        private int mSelectedAspect;

        /** Chooses one of getSupportedAspects() by index. */
        public void selectAspect(int index) {
            mSelectedAspect = index;
        }

        /** The aspects (width / height) the template supports ("aspects"), or null. */
        public float[] getSupportedAspects() {
            JSONArray a = json == null ? null : json.optJSONArray("aspects");
            if (a == null) {
                return null;
            }
            float[] out = new float[a.length()];
            for (int i = 0; i < out.length; i++) {
                out[i] = (float) a.optDouble(i, 0);
            }
            return out;
        }
    }

    private nexTemplateManager(Context context) {
        mContext = context;
    }

    public static nexTemplateManager getTemplateManager(Context appContext, Context context) {
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new nexTemplateManager(appContext);
        }
        return sInstance;
    }

    /** Reads the installed templates again. */
    public void loadTemplate() {
        mTemplates.clear();
        for (nexAssetPackageManager.Item item : nexAssetPackageManager.getAssetPackageManager(mContext)
                .getInstalledAssetItems(nexAssetPackageManager.Category.template)) {
            if (!item.hidden()) {
                mTemplates.add(new Template(item));
            }
        }
    }

    public List<Template> getTemplates() {
        return mTemplates;
    }

    public Template getTemplateById(String id) {
        for (Template t : mTemplates) {
            if (t.id().equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** Records the template on the project; false when no installed template has this id (or asset id). */
    public boolean applyTemplateToProjectById(nexProject project, String id, boolean useTransition) {
        Template t = getTemplateById(id);
        if (t == null) {
            for (Template c : mTemplates) {
                if (c.packageInfo() != null && id != null && id.equalsIgnoreCase(c.packageInfo().assetId())) {
                    t = c;
                }
            }
        }
        if (t == null || project == null) {
            return false;
        }
        project.mTemplateId = t.id();
        String bgm = t.defaultBGMId();
        if (bgm != null) {
            String path = nexAssetPackageManager.getAssetPackageMediaPath(mContext, bgm);
            if (path != null) {
                project.setBackgroundMusicPath(path);
            }
        }
        return true;
    }

    /** As applyTemplateToProjectById, then runs done on the main looper unless cancel() came first. */
    public boolean applyTemplateAsyncToProjectById(final nexProject project, final String id,
            final boolean useTransition, final Runnable done) {
        final int generation = ++mApplyGeneration;
        sMain.post(() -> {
            if (generation != mApplyGeneration) {
                return;
            }
            applyTemplateToProjectById(project, id, useTransition);
            if (done != null) {
                done.run();
            }
        });
        return true;
    }

    public void cancel() {
        mApplyGeneration++;
    }

    public boolean uninstallPackageById(String id) {
        boolean done = nexAssetPackageManager.getAssetPackageManager(mContext).uninstallPackageById(id);
        loadTemplate();
        return done;
    }
}
