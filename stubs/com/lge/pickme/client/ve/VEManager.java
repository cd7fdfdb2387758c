/*
 * Stand-in for the gallery's highlight service (IVEManager), which belongs to another app. An event
 * is the phone's photos and videos as the media provider lists them (in id order); the selected event
 * number only chooses the default music. Each media item gets one segment whose length follows the
 * music's beat table (VEManagerInfo.VE_MUSIC_BEAT_INFO, row = music number, cycling; 3000 ms when the
 * number has no row): a video's segment is taken from its middle, and is the whole video when the
 * video is shorter (durations read from the files); a photo gets 0 to the segment length. It does no
 * picture or sound analysis.
 */
package com.lge.pickme.client.ve;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;

import com.lge.pickmeinterface.IVEManager;
import com.lge.pickmeinterface.VEManagerInfo;
import com.lge.pickmeinterface.parceldata.IHighlightInfo;
import com.lge.videostudio.R;

import java.util.ArrayList;
import java.util.List;

import standin.MediaFile;

public class VEManager extends Service {
    private int mEventId = -1;

    private final IVEManager.Stub mBinder = new IVEManager.Stub() {
        @Override
        public boolean setEdenEventID(int eventid) {
            mEventId = eventid;
            return eventid >= 0;
        }

        /** 1-based, within the music list both apps ship (music_name), chosen by the event. */
        @Override
        public int getDefaultMusicNumber() {
            if (mEventId < 0) {
                return -1;
            }
            return 1 + mEventId % getResources().getStringArray(R.array.music_name).length;
        }

        @Override
        public List<IHighlightInfo> getDefaultHighlight() {
            return highlight(eventMedia(), getDefaultMusicNumber(), 0);
        }

        @Override
        public List<IHighlightInfo> getMusicHighlight(int index) {
            return highlight(eventMedia(), index, 0);
        }

        /** Called as (music number, music start ms, music end ms): the beats from the start on. */
        @Override
        public List<IHighlightInfo> getMusicHighlightModify(int type, int index, int size) {
            return highlight(eventMedia(), type, index);
        }

        @Override
        public List<IHighlightInfo> getManualHighlight(int type, List<Uri> path) {
            return highlight(path, type, 0);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** The event's media: every photo and video the media provider holds, or null before an event is set. */
    private List<Uri> eventMedia() {
        if (mEventId < 0) {
            return null;
        }
        List<Uri> media = new ArrayList<>();
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor c = getContentResolver().query(files, new String[] {MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            while (c != null && c.moveToNext()) {
                String mime = c.getString(1);
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("image/"))) {
                    media.add(Uri.withAppendedPath(files, c.getString(0)));
                }
            }
        }
        return media;
    }

    private List<IHighlightInfo> highlight(List<Uri> media, int music, int musicStart) {
        if (media == null) {
            return null;
        }
        int[] beats = music > VEManagerInfo.VE_MUSIC_MIN && music < VEManagerInfo.VE_MUSIC_MAX
                ? VEManagerInfo.VE_MUSIC_BEAT_INFO[music] : new int[] {3000};
        // skip the beats played before the music's start
        int beat = 0;
        for (int played = 0; played < musicStart; beat++) {
            played += beats[beat % beats.length];
        }
        List<IHighlightInfo> out = new ArrayList<>();
        for (Uri uri : media) {
            try (Cursor c = getContentResolver().query(uri, new String[] {MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
                if (c == null || !c.moveToFirst()) {
                    continue;
                }
                String mime = c.getString(2);
                long length = beats[beat++ % beats.length];
                long start = 0;
                long end = length;
                if (mime != null && mime.startsWith("video/")) {
                    MediaFile file = MediaFile.probe(c.getString(1));
                    int duration = file == null ? 0 : file.getDurationMs();
                    start = Math.max(0, (duration - length) / 2);
                    end = Math.min(duration, start + length);
                }
                out.add(new IHighlightInfo(c.getInt(0), mime, start, end));
            }
        }
        return out;
    }
}
