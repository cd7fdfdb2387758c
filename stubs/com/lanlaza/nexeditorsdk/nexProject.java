package com.lanlaza.nexeditorsdk;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's project: the ordered visual clips, audio clips, overlays, titles,
 * background music and volumes are kept; the clips' project times follow from their order,
 * trims, speeds and image durations (no transition overlap). Nothing is rendered.
 * createFromSaveString reads this stand-in's own JSON form:
 * {"clips":[{"path":..,"trimStart":..,"trimEnd":..,"speed":..,"imageDuration":..}],"bgm":..}.
 */
public class nexProject {

    private final List<nexClip> mClips = new ArrayList<>();
    private final List<nexClip> mAudioClips = new ArrayList<>();
    private final List<nexOverlayItem> mOverlays = new ArrayList<>();
    private String mOpeningTitle;
    private String mEndingTitle;
    private String mBgmPath;
    private int mBgmStartTime;
    private boolean mBgmLoop;
    private int mBgmTrimStart;
    private int mBgmTrimEnd;
    private float mBgmVolumeScale = 1.0f;
    private int mFadeIn;
    private int mFadeOut;
    String mTemplateId;
    nexCollageManager.Collage mCollage;

    public nexProject() {
    }

    /** A copy holding copies of the clips and the same settings. */
    public static nexProject clone(nexProject src) {
        nexProject p = new nexProject();
        if (src == null) {
            return p;
        }
        for (nexClip c : src.mClips) {
            p.mClips.add(nexClip.dup(c));
        }
        for (nexClip c : src.mAudioClips) {
            p.mAudioClips.add(nexClip.dup(c));
        }
        p.mOverlays.addAll(src.mOverlays);
        p.mOpeningTitle = src.mOpeningTitle;
        p.mEndingTitle = src.mEndingTitle;
        p.mBgmPath = src.mBgmPath;
        p.mBgmStartTime = src.mBgmStartTime;
        p.mBgmLoop = src.mBgmLoop;
        p.mBgmTrimStart = src.mBgmTrimStart;
        p.mBgmTrimEnd = src.mBgmTrimEnd;
        p.mBgmVolumeScale = src.mBgmVolumeScale;
        p.mFadeIn = src.mFadeIn;
        p.mFadeOut = src.mFadeOut;
        p.mTemplateId = src.mTemplateId;
        p.mCollage = src.mCollage;
        p.updateProject();
        return p;
    }

    /** Builds a project from this stand-in's JSON form; unreadable clips are left out. */
    public static nexProject createFromSaveString(String data) {
        nexProject p = new nexProject();
        if (data == null) {
            return p;
        }
        try {
            JSONObject o = new JSONObject(data);
            JSONArray clips = o.optJSONArray("clips");
            for (int i = 0; clips != null && i < clips.length(); i++) {
                JSONObject c = clips.getJSONObject(i);
                nexClip clip = nexClip.getSupportedClip(c.optString("path", null), true, 0);
                if (clip == null) {
                    continue;
                }
                if (c.has("imageDuration")) {
                    clip.setImageClipDuration(c.getInt("imageDuration"));
                }
                if (c.has("trimStart") || c.has("trimEnd")) {
                    clip.getVideoClipEdit().setTrim(c.optInt("trimStart", 0), c.optInt("trimEnd", clip.getTotalTime()));
                }
                if (c.has("speed")) {
                    clip.getVideoClipEdit().setSpeedControl(c.getInt("speed"));
                }
                p.add(clip);
            }
            p.mBgmPath = o.optString("bgm", null);
        } catch (JSONException e) {
            // Not this stand-in's form: an empty project.
        }
        return p;
    }

    private List<nexClip> list(boolean primary) {
        return primary ? mClips : mAudioClips;
    }

    /** Appends a clip (visual clips to the main list, audio clips to the audio list); returns its index. */
    public int add(nexClip clip) {
        if (clip == null) {
            return -1;
        }
        boolean primary = clip.getClipType() != nexClip.kCLIP_TYPE_AUDIO;
        List<nexClip> l = list(primary);
        l.add(clip);
        updateProject();
        return l.size() - 1;
    }

    /** Inserts a clip at index of the main (primary) or audio list; returns the index. */
    public int add(int index, boolean primary, nexClip clip) {
        if (clip == null) {
            return -1;
        }
        List<nexClip> l = list(primary);
        int i = Math.max(0, Math.min(index, l.size()));
        l.add(i, clip);
        updateProject();
        return i;
    }

    /** Removes the clip; returns its former index or -1. */
    public int remove(nexClip clip) {
        int i = mClips.indexOf(clip);
        if (i >= 0) {
            mClips.remove(i);
        } else {
            i = mAudioClips.indexOf(clip);
            if (i >= 0) {
                mAudioClips.remove(i);
            }
        }
        updateProject();
        return i;
    }

    /** Moves a clip of the main list to index. */
    public void move(int index, nexClip clip) {
        if (mClips.remove(clip)) {
            mClips.add(Math.max(0, Math.min(index, mClips.size())), clip);
            updateProject();
        }
    }

    public nexClip getClip(int index, boolean primary) {
        List<nexClip> l = list(primary);
        if (index < 0 || index >= l.size()) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return l.get(index);
    }

    /** The clip after the given one in the main list, or null. */
    public nexClip getNextClip(nexClip clip) {
        int i = mClips.indexOf(clip);
        return i >= 0 && i + 1 < mClips.size() ? mClips.get(i + 1) : null;
    }

    public int getTotalClipCount(boolean primary) {
        return list(primary).size();
    }

    public int getTotalVisualClipCount() {
        return mClips.size();
    }

    /** Lays the clips out one after another and sets each clip's project start and end. */
    public void updateProject() {
        int t = 0;
        for (nexClip c : mClips) {
            c.mProjectStartTime = t;
            t += c.getProjectDuration();
            c.mProjectEndTime = t;
        }
    }

    /** The end time of the last clip (ms). */
    public int getTotalTime() {
        updateProject();
        return mClips.isEmpty() ? 0 : mClips.get(mClips.size() - 1).mProjectEndTime;
    }

    /** Index of the clip playing at project time ms (the last clip for times past the end), -1 if none. */
    public int getClipPosition(int time) {
        updateProject();
        for (int i = 0; i < mClips.size(); i++) {
            if (time < mClips.get(i).mProjectEndTime) {
                return i;
            }
        }
        return mClips.size() - 1;
    }

    /** Converts a project time to the time in the source of the clip at index. */
    public int getProjectTime2ClipTimePosition(int index, int time) {
        updateProject();
        if (index < 0 || index >= mClips.size()) {
            return 0;
        }
        nexClip c = mClips.get(index);
        int speed = c.getClipType() == nexClip.kCLIP_TYPE_VIDEO ? c.getVideoClipEdit().getSpeedControl() : 100;
        int inClip = Math.max(0, time - c.mProjectStartTime);
        return c.getTrimStart() + (int) ((long) inClip * speed / 100);
    }

    /** Clears the main clips (true) or the audio clips (false). */
    public void allClear(boolean primary) {
        list(primary).clear();
        updateProject();
    }

    public boolean addOverlay(nexOverlayItem item) {
        if (item == null) {
            return false;
        }
        mOverlays.add(item);
        return true;
    }

    public List<nexOverlayItem> getOverlayItems() {
        return mOverlays;
    }

    public void clearOverlay() {
        mOverlays.clear();
    }

    public void setTitle(String opening, String ending) {
        mOpeningTitle = opening;
        mEndingTitle = ending;
    }

    public void setBackgroundMusicPath(String path) {
        mBgmPath = path;
    }

    public String getBackgroundMusicPath() {
        return mBgmPath;
    }

    public void setBackgroundConfig(int startTime, boolean autoFade, boolean loop) {
        mBgmStartTime = startTime;
        mBgmLoop = loop;
    }

    public void setBackgroundTrim(int startTime, int endTime) {
        mBgmTrimStart = startTime;
        mBgmTrimEnd = endTime;
    }

    public void setBGMMasterVolumeScale(float scale) {
        mBgmVolumeScale = scale;
    }

    public void setProjectAudioFadeInTime(int time) {
        mFadeIn = time;
    }

    public void setProjectAudioFadeOutTime(int time) {
        mFadeOut = time;
    }

    public int getProjectAudioFadeInTime() {
        return mFadeIn;
    }

    public int getProjectAudioFadeOutTime() {
        return mFadeOut;
    }

    /** An intent that hands the project's clip files to another editor app (ACTION_SEND_MULTIPLE). */
    public Intent makeKineMasterIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<android.net.Uri> uris = new ArrayList<>();
        for (nexClip c : mClips) {
            uris.add(android.net.Uri.fromFile(new java.io.File(c.getPath())));
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setType("video/*");
        return intent;
    }

    /** The main clips, in order (for the engine's export and playback). */
    List<nexClip> clips() {
        return mClips;
    }
}
