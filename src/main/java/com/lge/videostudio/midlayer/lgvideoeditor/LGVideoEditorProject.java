/*
 * Wraps a single native nexProject and exposes clip, title, background-music, audio-fade,
 * text-overlay and theme editing through LGVideoEditorProjectInterface. A theme change first runs
 * setThemePreCondition, which finds the template, picks an aspect, snapshots the project into
 * mBackupProject on the first call and rebuilds the working project from that snapshot while
 * carrying the text overlays across. setThemeID then applies the template synchronously;
 * setThemeIDAsync does it in a callback, and it expects saveCurrentProjectForSetThemeAsync to run
 * beforehand so cancelThemeSetAsync can restore. BGM start time and repeat are held in fields and
 * passed again to setBackgroundConfig on every change. The built-in BGM tracks are copied from
 * assets into app storage before use.
 */
package com.lge.videostudio.midlayer.lgvideoeditor;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorClipInterface;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorProjectInterface;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexAnimate;
import com.lanlaza.nexeditorsdk.nexAssetPackageManager;
import com.lanlaza.nexeditorsdk.nexClip;
import com.lanlaza.nexeditorsdk.nexOverlayImage;
import com.lanlaza.nexeditorsdk.nexOverlayItem;
import com.lanlaza.nexeditorsdk.nexProject;
import com.lanlaza.nexeditorsdk.nexTemplateManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class LGVideoEditorProject implements LGVideoEditorProjectInterface {
    /**
     * Gates every informational log call in this class; errors are logged whatever its value.
     */
    private static boolean sVERBOSE = true;
    static final String TAG = "LGVideoEditorProject";
    private nexProject mProject = null;
    /**
     * Snapshot taken by saveCurrentProjectForSetThemeAsync so that a user-cancelled async theme
     * can be rolled back; the async completion callback clears it and sets it to null.
     */
    private nexProject mPreviousProject = null;
    /**
     * Theme-free snapshot made once by setBackupProject; each theme change rebuilds mProject from
     * it until removeBackupProject drops it.
     */
    private nexProject mBackupProject = null;
    private Context mContext = null;
    /**
     * Context whose AssetManager supplies the bundled BGM files; the constructor sets it to the
     * same context as mContext.
     */
    private Context mResContext = null;
    private String mOpeningText = null;
    private String mEndingText = null;

    private boolean mIsBGMRepeat = false;
    private float mCurrentBGMVolume = 1.0f;
    /**
     * Shared by every setBackgroundConfig call below, so changing the repeat flag or the path
     * keeps the last start time.
     */
    private int mStartBGMTime = 0; // start time

    private nexTemplateManager mTemplateManager;

    /**
     * Id of the applied template, or null when no theme is set; setThemePreCondition writes it and
     * the setThemeID methods read it to choose the branch.
     */
    private String mThemeID = null;
    private static final int LGVE_OVERLAYTEXT_TITLE = 0;
    private static final int LGVE_OVERLAYTEXT_SIGNATURE = 1;

    /**
     * Mirror of the native project's overlay list, refreshed after every overlay add and cleared
     * by clearOverlayText; setThemePreCondition uses it to re-add overlays to the rebuilt project.
     */
    List<nexOverlayItem> mOverlayTexts = null;

    public LGVideoEditorProject(Context context) {
        if (sVERBOSE)
            VLog.i(TAG, "LGVideoEditorProject()");

        mProject = new nexProject();
        // New projects start with no audio fade-out; a theme later raises it to 5000 and clearing
        // the theme resets it to 0.
        mProject.setProjectAudioFadeOutTime(0);

        mContext = context;

        mResContext = context;

        // The template list is loaded here so that setThemePreCondition can search it on the first
        // theme request.
        mTemplateManager = nexTemplateManager.getTemplateManager(mContext, mContext);
        mTemplateManager.loadTemplate();

    }

    public nexProject getNativeProject() {
        if (sVERBOSE)
            VLog.i(TAG, "getNativeProject()");

        return mProject;
    }

    public void setNativeProject(nexProject project) {
        if (sVERBOSE)
            VLog.i(TAG, "setNativeProject()");

        mProject = project;
    }

    @Override
    public void setOpeningTitle(String text) {
        if (sVERBOSE)
            VLog.i(TAG, "setOpeningTitle() text: " + text);

        mOpeningText = text;

        // Both titles go to the native project together, so the ending title stored earlier is
        // sent again with the new opening one.
        mProject.setTitle(mOpeningText, mEndingText);
    }

    @Override
    public void setEndingTitle(String text) {
        if (sVERBOSE)
            VLog.i(TAG, "setEndingTitle() text: " + text);

        mEndingText = text;

        mProject.setTitle(mOpeningText, mEndingText);
    }

    @Override
    public Rect getOpeningTitleArea() {
        if (sVERBOSE)
            VLog.i(TAG, "getOpeningTitleArea() ");

        // The returned Rect is a newly built empty one; it holds no measured title position.
        return new Rect();
    }

    @Override
    public String getOpeningTitleText() {
        if (sVERBOSE)
            VLog.i(TAG, "getOpeningTitleText() ");

        return mOpeningText;
    }

    @Override
    public Rect getEndingTitleArea() {
        if (sVERBOSE)
            VLog.i(TAG, "getEndingTitleArea() ");

        return new Rect();
    }

    @Override
    public String getEndingTitleText() {
        if (sVERBOSE)
            VLog.i(TAG, "getEndingTitleText() ");

        return mEndingText;
    }

    @Override
    public int addClip(LGVideoEditorClipInterface clip) {
        if (sVERBOSE)
            VLog.i(TAG, "addClip() ");

        // The cast requires the interface object to be an LGVideoEditorClip; any other
        // implementation throws ClassCastException.
        LGVideoEditorClip cip = (LGVideoEditorClip) clip;
        if (cip.getNativeClip() == null) {
            VLog.e(TAG, "addClip(clip) is failed. cip.getNativeClip() == null");
            return -1;
        }

        // Returns whatever the native add returns; the -1 above is this wrapper's own code for a
        // clip with no native clip.
        return mProject.add(cip.getNativeClip());
    }

    @Override
    public int addClip(int index, LGVideoEditorClipInterface clip) {
        if (sVERBOSE)
            VLog.i(TAG, "addClip() index: " + index);

        LGVideoEditorClip cip = (LGVideoEditorClip) clip;

        // The boolean true addresses the visual clip list, as in the other getClip and add calls
        // that pass true.
        return mProject.add(index, true, cip.getNativeClip());
    }

    @Override
    public LGVideoEditorClipInterface getClip(int index) {
        if (sVERBOSE)
            VLog.i(TAG, "getClip() ");

        // A new wrapper is made on every call, so two calls for the same index return distinct
        // wrapper objects around the same native clip.
        LGVideoEditorClip retClip = new LGVideoEditorClip(mContext);

        try {
            retClip.setNativeClip(mProject.getClip(index, true));
        } catch (ArrayIndexOutOfBoundsException e) {
            VLog.e(TAG, "ArrayIndexOutOfBoundsException");
        }

        return retClip;
    }

    @Override
    public LGVideoEditorClipInterface getNextClip(LGVideoEditorClipInterface clip) {
        if (sVERBOSE)
            VLog.i(TAG, "getNextClip() ");

        LGVideoEditorClip retClip = new LGVideoEditorClip(mContext);

        retClip.setNativeClip(mProject.getNextClip(((LGVideoEditorClip) clip).getNativeClip()));

        return retClip;
    }

    @Override
    public void moveClip(int index, LGVideoEditorClipInterface clip) {
        if (sVERBOSE)
            VLog.i(TAG, "moveClip() ");

        mProject.move(index, ((LGVideoEditorClip) clip).getNativeClip());
    }

    @Override
    public int removeClip(LGVideoEditorClipInterface clip) {
        if (sVERBOSE)
            VLog.i(TAG, "removeClip() ");

        return mProject.remove(((LGVideoEditorClip) clip).getNativeClip());
    }

    /**
     * Stops any template load in progress; only when the user asked for the cancel and a snapshot
     * exists is the project replaced by a copy of mPreviousProject and handed back to the engine.
     */
    public void cancelThemeSetAsync(boolean isUserRequest, LGVideoEditorEngine editor) {
        if (mTemplateManager != null) {
            mTemplateManager.cancel();
        }
        if (isUserRequest && editor != null && mPreviousProject != null) {
            mProject = nexProject.clone(mPreviousProject);
            editor.setProject(this);
        }
    }

    /**
     * Returns false only when setThemePreCondition rejects the theme because its template has
     * expired. Otherwise mProject has already been rebuilt from the backup, and the template named
     * by mThemeID is applied synchronously before the engine is given this project and the stored
     * master and slave volumes.
     */
    public boolean setThemeID(String themeID, LGVideoEditorEngine editor) {
        boolean tPreCondition = true;
        if (mProject != null) {
            tPreCondition = setThemePreCondition(themeID, editor);

            if (tPreCondition) {

                // Theme ids containing both substrings have the visual clips reversed before the
                // template is applied, on the project already rebuilt from the backup.
                if (themeID.contains("lge_preload_triple") && themeID.contains("zoomout")) {

                    reverseClipOrder();
                }

                // mThemeID is null here either for the explicit none id or when
                // setThemePreCondition found no template and no earlier theme id was stored; both
                // cases show the project without a template.
                if (themeID.equals("com.lge.theme.none") == true || mThemeID == null) {
                    VLog.i(TAG, "com.lge.theme.none");
                    mThemeID = null;

                    mProject.setProjectAudioFadeOutTime(0);

                    editor.setProject(this);

                    editor.setTotalAudioVolumeProject(editor.masterVolume, editor.slaveVolume);
                }

                else {
                    int nTierLevel = VEUtils.getAppTierLevel();
                    boolean ableToUseTransition = true;
                    // Tiers 0 to 2 apply the template with transitions turned off; tier 3 and
                    // above keep them.
                    if (nTierLevel < 3) {
                        ableToUseTransition = false;
                        VLog.d(TAG, "Tier is low. Transition OFF:" + nTierLevel);
                    }
                    mTemplateManager.applyTemplateToProjectById(mProject, mThemeID, ableToUseTransition);

                    mProject.setProjectAudioFadeOutTime(5000);

                    editor.setProject(this);

                    editor.setTotalAudioVolumeProject(editor.masterVolume, editor.slaveVolume);
                }
            }
        }
        return tPreCondition;
    }

    /**
     * Reverses the order of the visual clips in the project.
     */
    public void reverseClipOrder() {
        VLog.d(TAG);
        if (mProject != null) {
            ArrayList<nexClip> mArray = new ArrayList<nexClip>();

            // The count is read again on every pass, but nothing is removed until the loop ends,
            // so it stays fixed throughout.
            for (int i = 0; i < mProject.getTotalClipCount(true); i++) {
                nexClip mtmp = mProject.getClip(i, true);
                mArray.add(mtmp);
            }
            VLog.d(TAG, "total clip : " + mArray.size());
            mProject.allClear(true);
            mProject.allClear(false);

            for (int i = mArray.size() - 1; i >= 0; i--) {
                mProject.add(mArray.get(i));
            }
        }
    }

    /**
     * Must run before setThemeIDAsync so that cancelThemeSetAsync has a copy to restore. Any
     * earlier snapshot is emptied first and then replaced by a new clone of the current project.
     */
    public void saveCurrentProjectForSetThemeAsync() {
        if (mProject != null) {
            if (mPreviousProject != null) {
                mPreviousProject.allClear(true);
                mPreviousProject.allClear(false);
            }
            mPreviousProject = nexProject.clone(mProject);
        }
    }

    /**
     * Same precondition and branching as setThemeID, but a real template is applied asynchronously
     * and onSetThemeDone runs from the completion callback. For the none case it runs before this
     * method returns. The return value reports only the precondition.
     */
    public boolean setThemeIDAsync(String themeID, final LGVideoEditorEngine mEngine, final Runnable onSetThemeDone) {
        boolean tPreCondition = true;

        if (mProject != null) {
            tPreCondition = setThemePreCondition(themeID, mEngine);

            if (tPreCondition) {

                if (themeID.equals("com.lge.theme.none") == true || mThemeID == null) {
                    VLog.i(TAG, "com.lge.theme.none");
                    mThemeID = null;
                    mProject.setProjectAudioFadeOutTime(0);
                    mEngine.setProject(this);
                    mEngine.setTotalAudioVolumeProject(mEngine.masterVolume, mEngine.slaveVolume);
                    onSetThemeDone.run();
                } else {
                    int nTierLevel = VEUtils.getAppTierLevel();
                    boolean ableToUseTransition = true;
                    if (nTierLevel < 3) {
                        ableToUseTransition = false;
                        VLog.d(TAG, "Tier is low. Transition OFF:" + nTierLevel);
                    }
                    // mThemeID is passed as the template id because setThemePreCondition has just
                    // stored the id of the matching template there, which may differ in case from
                    // themeID.
                    mTemplateManager.applyTemplateAsyncToProjectById(mProject, mThemeID, ableToUseTransition,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // On success the rollback snapshot is no longer needed; it is
                                    // emptied and set to null, so a later cancel restores nothing.
                                    if (mPreviousProject != null) {
                                        mPreviousProject.allClear(true);
                                        mPreviousProject.allClear(false);
                                        mPreviousProject = null;
                                    }
                                    mProject.setProjectAudioFadeOutTime(5000);
                                    mEngine.setProject(LGVideoEditorProject.this);
                                    mEngine.setTotalAudioVolumeProject(mEngine.masterVolume, mEngine.slaveVolume);
                                    onSetThemeDone.run();
                                }
                            });

                }
            }
        }
        return tPreCondition;
    }

    /**
     * Selects the template and aspect, then resets mProject from the theme-free backup. It returns
     * false only when the matched template has expired, which happens before the backup step, so
     * the project is left untouched. The none id switches the engine's theme flag off and marks
     * the original ratio as usable. For other ids, if no template matches, mThemeID keeps its old
     * value and the project is still rebuilt.
     */
    private boolean setThemePreCondition(String assetID, LGVideoEditorEngine mEngine) {

        if (sVERBOSE)
            VLog.i(TAG, "assetID:" + assetID);

        if (assetID.equals("com.lge.theme.none")) {
            mEngine.setTheme(false);
            LGVideoEditorEngine.setRatioModeForUsingTheme(true);
        } else {
            mEngine.setTheme(true);
            VLog.i(TAG, "assetId():  " + assetID);
            nexTemplateManager.Template realTemplate = null;

            // Ids are compared case-insensitively, and the loop does not stop at a match, so the
            // last matching template in the list wins.
            for (nexTemplateManager.Template tTmpTemp : mTemplateManager.getTemplates()) {

                VLog.i(TAG, "temp assetId():  " + tTmpTemp.packageInfo().assetId());

                if (assetID.equalsIgnoreCase(tTmpTemp.packageInfo().assetId()))
                    realTemplate = tTmpTemp;
            }

            if (realTemplate != null) {
                VLog.i(TAG, "realTemplate id:  " + realTemplate.id());

                long expireTime = nexAssetPackageManager.expireRemainTime(realTemplate.packageInfo());
                boolean expired = nexAssetPackageManager.checkExpireAsset(realTemplate.packageInfo());
                VLog.i(TAG, "remain:  " + expireTime + ",isExpired:" + expired);

                if (expired == true)
                    return false;

                // The engine's original ratio mode picks the aspect to look for: mode 0 wants
                // 16:9, 1 wants 9:16, 2 wants 2:1, 3 wants 1:2 and 4 wants 1:1.
                // ableToUseOriginalAspect is true only for that exact aspect. Modes 2 and 4 fall
                // back to 16:9 and mode 3 falls back to 9:16, and those fallbacks leave the flag
                // false.
                float aspect[] = realTemplate.getSupportedAspects();
                boolean ableToUseOriginalAspect = false;
                int selectedRatioIndex = -1;
                if (aspect != null) {
                    for (int i = 0; i < aspect.length; i++)
                        VLog.i(TAG, "aspect[ " + i + "]:" + aspect[i]);

                    int originRatioMode = mEngine.getOriginalRatioMode();

                    switch (originRatioMode) {
                        case 0:
                            selectedRatioIndex = getAspectIndex(aspect, 16f / 9f);
                            if (selectedRatioIndex != -1) {
                                ableToUseOriginalAspect = true;
                            }
                            break;
                        case 1:
                            selectedRatioIndex = getAspectIndex(aspect, 9f / 16f);
                            if (selectedRatioIndex != -1) {
                                ableToUseOriginalAspect = true;
                            }
                            break;
                        case 2:
                            selectedRatioIndex = getAspectIndex(aspect, 2f);
                            if (selectedRatioIndex != -1) {
                                ableToUseOriginalAspect = true;
                            }

                            if (!ableToUseOriginalAspect) {
                                selectedRatioIndex = getAspectIndex(aspect, 16f / 9f);
                            }
                            break;
                        case 3:
                            selectedRatioIndex = getAspectIndex(aspect, 1f / 2f);

                            if (selectedRatioIndex != -1) {
                                ableToUseOriginalAspect = true;
                            }

                            if (!ableToUseOriginalAspect) {
                                selectedRatioIndex = getAspectIndex(aspect, 9f / 16f);
                            }
                            break;
                        case 4:
                            selectedRatioIndex = getAspectIndex(aspect, 1f);

                            if (selectedRatioIndex != -1) {
                                ableToUseOriginalAspect = true;
                            }

                            if (!ableToUseOriginalAspect) {
                                selectedRatioIndex = getAspectIndex(aspect, 16f / 9f);
                            }
                            break;

                        default:
                            break;
                    }

                    // When neither the wanted aspect nor its fallback is supported, no aspect is
                    // selected and the template keeps whatever it had.
                    if (selectedRatioIndex != -1) {
                        realTemplate.selectAspect(selectedRatioIndex);
                    }
                }

                VLog.i(TAG, "ableToUseOriginalAspect:" + ableToUseOriginalAspect);

                // Tells the engine whether the project can keep its original ratio. For mode 2
                // with only 16:9 supported, the flag is false even though 16:9 was selected.
                LGVideoEditorEngine.setRatioModeForUsingTheme(ableToUseOriginalAspect);

                mTemplateManager.loadTemplate();

                if (realTemplate != null) {
                    mThemeID = realTemplate.id();
                } else {
                    VLog.i(TAG, "realTemplate is null");

                }
            }
        }

        // The first theme request snapshots the untouched project; later requests reuse that
        // snapshot, so templates never stack on one another.
        setBackupProject();

        mProject.allClear(true);
        mProject.allClear(false);

        mProject = nexProject.clone(mBackupProject);

        if (sVERBOSE)
            VLog.i(TAG, "project clip count: " + mProject.getTotalClipCount(true));

        // The list is copied before clearOverlayText sets mOverlayTexts to null. Without the copy,
        // the overlays set before the theme change would be lost.
        List<nexOverlayItem> tOverlayTexts = (mOverlayTexts != null) ? new ArrayList<nexOverlayItem>(mOverlayTexts) : null;

        // This clears the overlays that came into the fresh clone from the backup, so only the
        // saved list is added below and nothing appears twice.
        clearOverlayText();

        if (tOverlayTexts != null) {
            for (int i = 0; i < tOverlayTexts.size(); i++) {
                mProject.addOverlay(tOverlayTexts.get(i));
            }
            mOverlayTexts = mProject.getOverlayItems();
        }

        return true;
    }

    /**
     * Takes the snapshot only while none exists; after removeBackupProject, the next call
     * snapshots the project as it is then.
     */
    public void setBackupProject() {
        if (mBackupProject == null) {
            if (sVERBOSE)
                VLog.i(TAG, "make backup..");
            mBackupProject = nexProject.clone(mProject);
            if (sVERBOSE)
                VLog.i(TAG, "mBackupProject clip count: " + mBackupProject.getTotalClipCount(true));
        }
    }

    /**
     * Uses exact float equality, so an entry matches only when it equals the quotient bit for bit.
     * For 16f / 9f the list must hold the same float value. Returns the first matching index, or
     * -1.
     */
    private int getAspectIndex(float[] aspectList, float findingAspect) {
        for (int i = 0; i < aspectList.length; i++) {
            if (aspectList[i] == findingAspect) {
                VLog.i(TAG, findingAspect + " supported. set " + findingAspect + " [" + i + "]");
                return i;
            }
        }
        return -1;
    }

    @Override
    public String getThemeID() {
        if (sVERBOSE)
            VLog.i(TAG, "getThemeID()");

        return mThemeID;
    }

    @Override
    public void setBGMPath(String path, boolean isRepeat) {
        if (sVERBOSE)
            VLog.i(TAG, "setBGMPath() :path & isRepeat: " + path);

        mIsBGMRepeat = isRepeat;

        mProject.setBackgroundMusicPath(path);
        // The stored start time is reused here because this overload does not take one.
        mProject.setBackgroundConfig(mStartBGMTime, false, mIsBGMRepeat);
    }

    @Override
    public void setBGMPath(String path, int startTime, boolean isRepeat) {
        if (sVERBOSE)
            VLog.i(TAG, "setBGMPath() path & startTime & isRepeat : " + path);

        mStartBGMTime = startTime;
        mIsBGMRepeat = isRepeat;

        mProject.setBackgroundMusicPath(path);
        mProject.setBackgroundConfig(mStartBGMTime, false, mIsBGMRepeat);
    }

    @Override
    public void setBGMPathTrim(String path, int startTime, int endTime, boolean isRepeat) {
        if (sVERBOSE)
            VLog.i(TAG, "setBGMPathTrim() :path & isRepeat: " + path);

        // This overload takes a trim range but no start time; the stored mStartBGMTime is passed
        // to setBackgroundConfig unchanged.
        mIsBGMRepeat = isRepeat;

        mProject.setBackgroundMusicPath(path);
        mProject.setBackgroundTrim(startTime, endTime);
        mProject.setBackgroundConfig(mStartBGMTime, false, mIsBGMRepeat);
    }

    @Override
    public String getBGMPath() {
        if (sVERBOSE)
            VLog.i(TAG, "getBGMPath()");

        return mProject.getBackgroundMusicPath();
    }

    @Override
    public void setBGMRepeat(boolean repeatEnable) {
        if (sVERBOSE)
            VLog.i(TAG, "setBGMRepeat()");

        mIsBGMRepeat = repeatEnable;

        mProject.setBackgroundConfig(mStartBGMTime, false, mIsBGMRepeat);
    }

    @Override
    public boolean getBGMReapat() {
        if (sVERBOSE)
            VLog.i(TAG, "getBGMReapat()");

        return mIsBGMRepeat;
    }

    @Override
    public void setBGMStartTime(int startTime) {
        if (sVERBOSE)
            VLog.i(TAG, "setBGMStartTime()");

        mStartBGMTime = startTime;

        mProject.setBackgroundConfig(mStartBGMTime, false, mIsBGMRepeat);
    }

    @Override
    public int getBGMStartTime() {
        if (sVERBOSE)
            VLog.i(TAG, "getBGMStartTime()");

        return mStartBGMTime;
    }

    @Override
    public void setAudioFadeInTime(int time) {
        if (sVERBOSE)
            VLog.i(TAG, "setAudioFadeInTime()");

        mProject.setProjectAudioFadeInTime(time);
    }

    @Override
    public void setAudioFadeOutTime(int time) {
        if (sVERBOSE)
            VLog.i(TAG, "setAudioFadeOutTime()");

        mProject.setProjectAudioFadeOutTime(time);
    }

    @Override
    public int getAudioFadeInTime() {
        if (sVERBOSE)
            VLog.i(TAG, "getAudioFadeInTime()");

        return mProject.getProjectAudioFadeInTime();
    }

    @Override
    public int getAudioFadeOutTime() {
        if (sVERBOSE)
            VLog.i(TAG, "getAudioFadeOutTime()");

        return mProject.getProjectAudioFadeOutTime();
    }

    @Override
    public void setBGMVolume(float vol) {
        if (sVERBOSE)
            VLog.i(TAG, "setBGMVolume()");

        mCurrentBGMVolume = vol;

        // The value is kept in the field as well, because getBGMVolume reads the field and not the
        // native project.
        mProject.setBGMMasterVolumeScale(mCurrentBGMVolume);
    }

    @Override
    public float getBGMVolume() {
        if (sVERBOSE)
            VLog.i(TAG, "getBGMVolume()");

        return mCurrentBGMVolume;
    }

    @Override
    public int getTotalTime() {
        if (sVERBOSE)
            VLog.i(TAG, "getTotalTime()");

        // The project is updated first so that the total comes from its current contents.
        mProject.updateProject();
        return mProject.getTotalTime();
    }

    @Override
    public int getTotalClipCount() {
        if (sVERBOSE)
            VLog.i(TAG, "getTotalClipCount()");

        // Counts visual clips through the native visual-clip counter; duplicateProject and
        // reverseClipOrder instead use getTotalClipCount(true).
        return mProject.getTotalVisualClipCount();
    }

    @Override
    public void swapClip(int indexA, int indexB) {
        if (sVERBOSE)
            VLog.i(TAG, "swapClip()");

        int numVideoClip = this.getTotalClipCount();
        // Returns without change when there are no clips or either index is at or past the visual
        // clip count.
        if (numVideoClip == 0 || indexA >= numVideoClip || indexB >= numVideoClip)
            return;

        nexClip videoClipA = mProject.getClip(indexA, true);
        nexClip videoClipB = mProject.getClip(indexB, true);

        // Both clips are removed before either is re-added, so each add index refers to the final
        // layout. For a, b, c, d, e with A=1 and B=3, removal leaves a, c, e. Adding d at 1 and
        // then b at 3 gives a, d, c, b.
        mProject.remove(videoClipA);
        mProject.remove(videoClipB);

        // Inserting at the smaller index first keeps the larger index correct; the else branch
        // mirrors this when A is larger than B.
        if (indexA < indexB) {
            mProject.add(indexA, true, videoClipB);
            mProject.add(indexB, true, videoClipA);
        } else {
            mProject.add(indexB, true, videoClipA);
            mProject.add(indexA, true, videoClipB);
        }
    }

    @Override
    public void setOverlayText(int x, int y, int startTime, int endTime, int textSize, int textColor, String text) {
        if (sVERBOSE)
            VLog.i(TAG, "setOverlayText ver 1()");

        // The overlay is rendered at a fixed 1280 by 720 with scale 1.0 and the signature style,
        // whatever text type the caller wants.
        LGVideoEditorTextOverlay tView = new LGVideoEditorTextOverlay(mContext, text, textSize, textColor, 1280, 720,
                1.0f, LGVE_OVERLAYTEXT_SIGNATURE);
        nexOverlayImage tLayer = new nexOverlayImage("text2", tView);
        nexOverlayItem tTextAsset = new nexOverlayItem(tLayer, x, y, startTime, endTime);
        mProject.addOverlay(tTextAsset);

        // The mirror is refreshed from the project after each add, so setThemePreCondition can
        // carry every overlay across a theme change.
        mOverlayTexts = mProject.getOverlayItems();

    }

    @Override
    public void setOverlayText(int x, int y, int startTime, int endTime, int textSize, int textColor, String text,
            int textType) {
        // A textType other than title or signature leaves this null, and null is then passed to
        // addOverlay.
        nexOverlayItem tTextAsset = null;

        if (textType == LGVE_OVERLAYTEXT_TITLE) { // for Opening Title, Ending Title
            if (sVERBOSE)
                VLog.i(TAG, "setOverlayText ver 2 title()");

            LGVideoEditorTextOverlay tView = new LGVideoEditorTextOverlay(mContext, text, textSize, textColor, 1280,
                    720, 1.0f, LGVE_OVERLAYTEXT_TITLE);
            nexOverlayImage tLayer = new nexOverlayImage("text1", tView);
            tTextAsset = new nexOverlayItem(tLayer, x, y, startTime, endTime);
            // fade-out effect
            tTextAsset.addAnimate(nexAnimate.getAlpha((endTime - 1000), 1000, 1, 0));
        } else if (textType == LGVE_OVERLAYTEXT_SIGNATURE) { // for Signature
            if (sVERBOSE)
                VLog.i(TAG, "setOverlayText ver 2 signature()");

            LGVideoEditorTextOverlay tView = new LGVideoEditorTextOverlay(mContext, text, textSize, textColor, 1280,
                    720, 1.0f, LGVE_OVERLAYTEXT_SIGNATURE);
            nexOverlayImage tLayer = new nexOverlayImage("text2", tView);
            tTextAsset = new nexOverlayItem(tLayer, x, y, startTime, endTime);
        } // textType

        mProject.addOverlay(tTextAsset);

        mOverlayTexts = mProject.getOverlayItems();

    }

    /**
     * Same as the four-argument-type overload, but the caller sets the render width and font; the
     * height stays 720.
     */
    public void setOverlayText(int x, int y, int startTime, int endTime, int textSize, int textColor, String text,
            int textType, Typeface tFont, int textViewWidth) {
        nexOverlayItem tTextAsset = null;

        if (textType == LGVE_OVERLAYTEXT_TITLE) { // for Opening Title, Ending Title
            if (sVERBOSE)
                VLog.i(TAG, "setOverlayText ver 2 title()");

            LGVideoEditorTextOverlay tView = new LGVideoEditorTextOverlay(mContext, text, textSize, textColor,
                    textViewWidth, 720, 1.0f, LGVE_OVERLAYTEXT_TITLE, tFont);
            nexOverlayImage tLayer = new nexOverlayImage("text1", tView);
            tTextAsset = new nexOverlayItem(tLayer, x, y, startTime, endTime);
            // fade-out effect
            tTextAsset.addAnimate(nexAnimate.getAlpha((endTime - 1000), 1000, 1, 0));
        } else if (textType == LGVE_OVERLAYTEXT_SIGNATURE) { // for Signature
            if (sVERBOSE)
                VLog.i(TAG, "setOverlayText ver 2 signature()");

            LGVideoEditorTextOverlay tView = new LGVideoEditorTextOverlay(mContext, text, textSize, textColor,
                    textViewWidth, 720, 1.0f, LGVE_OVERLAYTEXT_SIGNATURE, tFont);
            nexOverlayImage tLayer = new nexOverlayImage("text2", tView);
            tTextAsset = new nexOverlayItem(tLayer, x, y, startTime, endTime);
        } // textType

        mProject.addOverlay(tTextAsset);

        mOverlayTexts = mProject.getOverlayItems();

    }

    /**
     * Always builds a signature overlay with the given font, falling back to Typeface.DEFAULT when
     * the font is null.
     */
    public void setSignatureFontByDownloadFont(int x, int y, int startTime, int endTime, int textSize, int textColor,
            String text, int textViewWidth, Typeface tFont) {

        nexOverlayItem tTextAsset = null;

        if (tFont == null) {
            VLog.d(TAG, "There is no valid typeface");

            // invalid font is used. Default font is used.
            tFont = Typeface.DEFAULT;
        }

        if (sVERBOSE)
            VLog.i(TAG, "setOverlayText ver 2 signature()");

        LGVideoEditorTextOverlay tView = new LGVideoEditorTextOverlay(mContext, text, textSize, textColor,
                textViewWidth, 720, 1.0f, LGVE_OVERLAYTEXT_SIGNATURE, tFont);
        nexOverlayImage tLayer = new nexOverlayImage("text2", tView);
        tTextAsset = new nexOverlayItem(tLayer, x, y, startTime, endTime);

        mProject.addOverlay(tTextAsset);

        mOverlayTexts = mProject.getOverlayItems();
    }

    @Override
    public void clearAllClips() {
        if (sVERBOSE)
            VLog.i(TAG, "clearAllClips()");

        // Clears the visual list (true) and then the audio list (false); clearAllAudio clears only
        // the audio list.
        mProject.allClear(true);

        mProject.allClear(false);
    }

    @Override
    public void clearAllAudio() {
        if (sVERBOSE)
            VLog.i(TAG, "clearAllAudio()");

        mProject.allClear(false);
    }

    @Override
    public void clearOverlayText() {
        if (sVERBOSE)
            VLog.i(TAG, "clearOverlayText()");

        mProject.clearOverlay();

        // Only the mirror is reset; the overlay items stay with the native project's clearOverlay
        // above.
        if (mOverlayTexts != null)
            mOverlayTexts = null;
    }

    /**
     * Opens the asset named by resOffset and copies it into the app's private files under the part
     * after the last slash. It returns the substring that starts at that slash. For
     * template/GrowingUp.mp3 the slash is at 8, the file is written as GrowingUp.mp3 and the
     * method returns /GrowingUp.mp3, slash included.
     */
    String raw2file(Context context, Context resContext, String resOffset) throws Exception {
        AssetManager assetMngr = resContext.getAssets();

        InputStream in2 = assetMngr.open(resOffset);
        if (in2 != null) {
            if (sVERBOSE)
                VLog.i(TAG, "load ok");
        } else {
            return null;
        }

        String inFileName = resOffset;
        String outFileName;

        if (sVERBOSE)
            VLog.i(TAG, "tmppath: " + inFileName);
        String pickPath = null;
        int pos = inFileName.lastIndexOf("/");
        outFileName = inFileName.substring(pos + 1, inFileName.length());
        in2file(context, in2, outFileName);
        pickPath = inFileName.substring(pos, inFileName.length());

        if (sVERBOSE)
            VLog.i(TAG, "mInternalBGMPath: " + pickPath);

        return pickPath;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns 0 or less. It closes both streams
     * in the finally block even when the copy fails. Copy errors go back to the caller, while
     * errors on close are only logged.
     */
    void in2file(Context context, InputStream is, String name) throws Exception {
        OutputStream os = null;
        byte[] buf = new byte[1024];
        int len = -1;

        try {
            os = context.openFileOutput(name, Context.MODE_WORLD_READABLE);

            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }

        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                VLog.e(TAG, e.toString());
            }
        }
    }

    /**
     * Stores the start time and repeat flag, copies the bundled track into app storage, and points
     * the project at the copy. The same steps repeat in setInternalBGM2 to 4 with other asset
     * names.
     */
    @Override
    public void setInternalBGM1(int startTime, boolean isRepeat) {
        mStartBGMTime = startTime;
        mIsBGMRepeat = isRepeat;

        if (mResContext != null) {
            String bgm_path2 = null;

            try {
                bgm_path2 = raw2file(mContext, mResContext, "template/GrowingUp.mp3");
            } catch (Exception e) {
                e.printStackTrace();
                if (sVERBOSE) {
                    VLog.i(TAG, "internal BGM load error");

                    VLog.i(TAG, "error: " + e);
                }
            }

            // When the copy failed, the music path is set to null and setBackgroundConfig is
            // skipped, so the new start time and repeat flag stay only in the fields.
            if (bgm_path2 == null) {
                mProject.setBackgroundMusicPath(bgm_path2);
            } else {
                // The returned name is joined to the files directory, which is where in2file wrote
                // it through openFileOutput.
                String bgm_path3 = mContext.getFilesDir().getAbsolutePath() + "/" + bgm_path2;

                if (sVERBOSE) {
                    VLog.i(TAG, "bgm_path3: " + bgm_path3);
                }

                mProject.setBackgroundMusicPath(bgm_path3);
                mProject.setBackgroundConfig(mStartBGMTime, false, mIsBGMRepeat);
            }
        }
    }

    @Override
    public void setInternalBGM2(int startTime, boolean isRepeat) {
        mStartBGMTime = startTime;
        mIsBGMRepeat = isRepeat;

        if (mResContext != null) {
            String bgm_path2 = null;

            try {
                bgm_path2 = raw2file(mContext, mResContext, "template/BeautifulOnes.mp3");
            } catch (Exception e) {
                e.printStackTrace();
                if (sVERBOSE) {
                    VLog.i(TAG, "internal BGM load error");

                    VLog.i(TAG, "error" + e);
                }
            }

            if (bgm_path2 == null) {
                mProject.setBackgroundMusicPath(bgm_path2);
            } else {
                String bgm_path3 = mContext.getFilesDir().getAbsolutePath() + "/" + bgm_path2;

                if (sVERBOSE) {
                    VLog.i(TAG, "bgm_path3: " + bgm_path3);
                }

                mProject.setBackgroundMusicPath(bgm_path3);
                mProject.setBackgroundConfig(mStartBGMTime, false, mIsBGMRepeat);
            }
        }
    }

    @Override
    public void setInternalBGM3(int startTime, boolean isRepeat) {
        mStartBGMTime = startTime;
        mIsBGMRepeat = isRepeat;

        if (mResContext != null) {
            String bgm_path2 = null;

            try {
                bgm_path2 = raw2file(mContext, mResContext, "template/ElPortenito.mp3");
            } catch (Exception e) {
                e.printStackTrace();
                if (sVERBOSE)
                    VLog.i(TAG, "internal BGM load error");
            }

            if (bgm_path2 == null) {
                mProject.setBackgroundMusicPath(bgm_path2);
            } else {
                String bgm_path3 = mContext.getFilesDir().getAbsolutePath() + "/" + bgm_path2;

                if (sVERBOSE) {
                    VLog.i(TAG, "bgm_path3: " + bgm_path3);
                }

                mProject.setBackgroundMusicPath(bgm_path3);
                mProject.setBackgroundConfig(mStartBGMTime, false, mIsBGMRepeat);
            }
        }
    }

    @Override
    public void setInternalBGM4(int startTime, boolean isRepeat) {
        mStartBGMTime = startTime;
        mIsBGMRepeat = isRepeat;

        if (mResContext != null) {
            String bgm_path2 = null;

            try {
                bgm_path2 = raw2file(mContext, mResContext, "template/NewGeneration.mp3");
            } catch (Exception e) {
                e.printStackTrace();
                if (sVERBOSE)
                    VLog.i(TAG, "internal BGM load error");
            }

            if (bgm_path2 == null) {
                mProject.setBackgroundMusicPath(bgm_path2);
            } else {
                String bgm_path3 = mContext.getFilesDir().getAbsolutePath() + "/" + bgm_path2;

                if (sVERBOSE) {
                    VLog.i(TAG, "bgm_path3: " + bgm_path3);
                }

                mProject.setBackgroundMusicPath(bgm_path3);
                mProject.setBackgroundConfig(mStartBGMTime, false, mIsBGMRepeat);
            }
        }
    }

    /**
     * Builds a fresh project and adds a duplicate of each visual clip in order. When either
     * project time is nonzero, the duplicate is trimmed to the original clip's project start and
     * end times. Titles, BGM, overlays and theme are not copied.
     */
    @Override
    public LGVideoEditorProjectInterface duplicateProject(Context context) {
        LGVideoEditorProject retProject = new LGVideoEditorProject(context);

        int clipCnt = mProject.getTotalClipCount(true);

        if (sVERBOSE)
            VLog.i(TAG, "clip count: " + clipCnt);

        for (int i = 0; i < clipCnt; i++) {
            // getClip builds a new wrapper on every call, so this line and the two below it each
            // read the same index through separate wrappers.
            LGVideoEditorClip tmpClip = (LGVideoEditorClip) getClip(i).duplicateClip();

            retProject.addClip(tmpClip);

            int projST = getClip(i).getProjectStartTime();
            int projET = getClip(i).getProjectEndTime();

            // Only clips whose project start and end times are both 0 skip the trim.
            if (projST != 0 || projET != 0) {
                tmpClip.setTrim(projST, projET);
            }
        }

        if (retProject.getThemeID() != null) {
            if (sVERBOSE)
                VLog.i(TAG, "theme: " + retProject.getThemeID());

        }

        return retProject;
    }

    /**
     * Only the native project is cloned; wrapper fields such as mThemeID, the titles, the BGM
     * settings and mOverlayTexts keep the new instance's defaults.
     */
    @Override
    public LGVideoEditorProjectInterface clone(Context context) {
        if (sVERBOSE)
            VLog.i(TAG, "clone: ");
        LGVideoEditorProject pj = new LGVideoEditorProject(context);
        pj.mProject = nexProject.clone(mProject);
        return pj;
    }

    @Override
    public void removeBackupProject() {
        if (sVERBOSE)
            VLog.i(TAG, "removeBackupProject(): ");

        // Dropping the backup also resets the audio fade-out to 0, undoing the 5000 that a
        // template application sets.
        mProject.setProjectAudioFadeOutTime(0);
        if (mBackupProject != null) {
            mBackupProject.allClear(true);
            mBackupProject = null;
        }
    }

    @Override
    public void setTrimBGMRepeat(int startTime, int endTime) {
        mProject.setBackgroundTrim(startTime, endTime);
        // Passes true as the repeat flag directly and leaves mIsBGMRepeat unchanged; the stored
        // start time is reused.
        mProject.setBackgroundConfig(mStartBGMTime, false, true);
    }
}
