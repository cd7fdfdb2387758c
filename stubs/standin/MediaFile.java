/*
 * Reads a media file's facts in probe, which calls readIso and TrackInfo.read to expand each
 * track's sample tables into per-sample arrays. cutAndAppend turns segments into lists of
 * OutSample records plus edit entries, and write then builds the output. write rebuilds the first
 * source's moov boxes in place, sorts all samples by time, and uses the header size to give each
 * sample its byte offset in mdat. The sample field outTime holds a time first and then that byte
 * offset. write then copies each sample's bytes from its source file.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import org.mp4parser.Box;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.CompositionTimeToSample;
import org.mp4parser.boxes.iso14496.part12.EditBox;
import org.mp4parser.boxes.iso14496.part12.EditListBox;
import org.mp4parser.boxes.iso14496.part12.FileTypeBox;
import org.mp4parser.boxes.iso14496.part12.HandlerBox;
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.SampleSizeBox;
import org.mp4parser.boxes.iso14496.part12.SampleTableBox;
import org.mp4parser.boxes.iso14496.part12.SampleToChunkBox;
import org.mp4parser.boxes.iso14496.part12.StaticChunkOffsetBox;
import org.mp4parser.boxes.iso14496.part12.SyncSampleBox;
import org.mp4parser.boxes.iso14496.part12.TimeToSampleBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;
import org.mp4parser.support.Matrix;
import org.mp4parser.tools.Path;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in media helper shared by the engine and platform stand-ins. It reads the facts of a
 * media file from the file itself (MP4/3GP/M4A boxes through isoparser, images through
 * BitmapFactory bounds) and cuts and appends MP4 tracks: segments are cut at sample boundaries
 * (a video start is moved back to the preceding sync sample; an edit list entry per segment shows
 * it from its trim start to its trim end, hiding those lead-in samples) and their samples are
 * copied into a new file, the video sample times of a segment with a speed scaled by 100 / speed
 * (no frame dropped or repeated), its audio kept unchanged up to where its video ends. Nothing is
 * decoded or re-encoded; still images alone are encoded into an H.264 MP4 (jcodec), each shown for
 * its duration. Durations follow a track's edit list when it has one.
 */
public final class MediaFile {

    private final String mPath;
    private boolean mImage;
    private boolean mHasVideo;
    private boolean mHasAudio;
    private int mVideoDurationMs;
    private int mAudioDurationMs;
    private int mWidth;
    private int mHeight;
    private int mRotation;
    private float mFps;
    private int mVideoBitrate;
    private int mAudioBitrate;
    private int[] mSyncTimesMs = new int[0];
    private String mVideoMime;
    private String mAudioMime;

    private MediaFile(String path) {
        mPath = path;
    }

    /** Returns the facts of the file, or null when it is missing or neither an MP4-family file nor an image. */
    public static MediaFile probe(String path) {
        if (path == null) {
            return null;
        }
        File f = new File(path);
        if (!f.isFile() || f.length() < 8) {
            return null;
        }
        MediaFile mf = new MediaFile(path);
        if (isIsoFile(f)) {
            try {
                if (mf.readIso()) {
                    return mf;
                }
            } catch (Exception | OutOfMemoryError e) {
                return null;
            }
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth > 0 && opts.outHeight > 0) {
            mf.mImage = true;
            mf.mWidth = opts.outWidth;
            mf.mHeight = opts.outHeight;
            return mf;
        }
        return null;
    }

    private static boolean isIsoFile(File f) {
        byte[] head = new byte[8];
        try (FileInputStream in = new FileInputStream(f)) {
            if (in.read(head) != 8) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        String type = new String(head, 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
        return type.equals("ftyp") || type.equals("moov") || type.equals("mdat")
                || type.equals("wide") || type.equals("free") || type.equals("skip");
    }

    private boolean readIso() throws IOException {
        try (IsoFile iso = new IsoFile(mPath)) {
            MovieBox moov = iso.getMovieBox();
            if (moov == null) {
                return false;
            }
            for (TrackBox trak : moov.getBoxes(TrackBox.class)) {
                TrackInfo t = TrackInfo.read(trak);
                if (t == null || t.sizes.length == 0) {
                    continue;
                }
                int durMs = (int) (t.totalDuration * 1000 / t.timescale);
                EditListBox elst = Path.getPath(trak, "edts/elst");
                long shown = 0;
                if (elst != null && moov.getMovieHeaderBox() != null && moov.getMovieHeaderBox().getTimescale() > 0) {
                    for (EditListBox.Entry e : elst.getEntries()) {
                        shown += e.getMediaTime() >= 0 ? e.getSegmentDuration() : 0;
                    }
                    if (shown > 0) {
                        durMs = (int) (shown * 1000 / moov.getMovieHeaderBox().getTimescale());
                    }
                }
                long bytes = 0;
                for (long s : t.sizes) {
                    bytes += s;
                }
                int bitrate = durMs > 0 ? (int) (bytes * 8000 / durMs) : 0;
                if ("vide".equals(t.handler) && !mHasVideo) {
                    mHasVideo = true;
                    mVideoDurationMs = durMs;
                    mVideoBitrate = bitrate;
                    TrackHeaderBox tkhd = Path.getPath(trak, "tkhd");
                    if (tkhd != null) {
                        mWidth = (int) tkhd.getWidth();
                        mHeight = (int) tkhd.getHeight();
                        mRotation = rotationOf(tkhd.getMatrix());
                    }
                    mFps = t.totalDuration > 0 ? (float) t.sizes.length * t.timescale / t.totalDuration : 0;
                    mVideoMime = mimeOf(trak);
                    int[] sync = new int[t.syncIndexes.length];
                    for (int i = 0; i < sync.length; i++) {
                        sync[i] = (int) (t.starts[t.syncIndexes[i]] * 1000 / t.timescale);
                    }
                    mSyncTimesMs = sync;
                } else if ("soun".equals(t.handler) && !mHasAudio) {
                    mHasAudio = true;
                    mAudioDurationMs = durMs;
                    mAudioBitrate = bitrate;
                    mAudioMime = mimeOf(trak);
                }
            }
        }
        return mHasVideo || mHasAudio;
    }

    private static int rotationOf(Matrix m) {
        if (Matrix.ROTATE_90.equals(m)) {
            return 90;
        } else if (Matrix.ROTATE_180.equals(m)) {
            return 180;
        } else if (Matrix.ROTATE_270.equals(m)) {
            return 270;
        }
        return 0;
    }

    private static String mimeOf(TrackBox trak) {
        SampleTableBox stbl = Path.getPath(trak, "mdia/minf/stbl");
        if (stbl == null || stbl.getSampleDescriptionBox() == null
                || stbl.getSampleDescriptionBox().getBoxes().isEmpty()) {
            return null;
        }
        String type = stbl.getSampleDescriptionBox().getBoxes().get(0).getType();
        switch (type) {
            case "avc1": case "avc3": return "video/avc";
            case "hvc1": case "hev1": return "video/hevc";
            case "mp4v": return "video/mp4v-es";
            case "s263": return "video/3gpp";
            case "mp4a": return "audio/mp4a-latm";
            case "samr": return "audio/3gpp";
            case "sawb": return "audio/amr-wb";
            default: return type;
        }
    }

    public String getPath() { return mPath; }
    public boolean isImage() { return mImage; }
    public boolean hasVideo() { return mHasVideo; }
    public boolean hasAudio() { return mHasAudio; }
    public int getDurationMs() { return Math.max(mVideoDurationMs, mAudioDurationMs); }
    public int getVideoDurationMs() { return mVideoDurationMs; }
    public int getAudioDurationMs() { return mAudioDurationMs; }
    public int getWidth() { return mWidth; }
    public int getHeight() { return mHeight; }
    public int getRotation() { return mRotation; }
    public float getFps() { return mFps; }
    public int getVideoBitrate() { return mVideoBitrate; }
    public int getAudioBitrate() { return mAudioBitrate; }
    public int[] getSyncSampleTimesMs() { return mSyncTimesMs.clone(); }
    public String getVideoMime() { return mVideoMime; }
    public String getAudioMime() { return mAudioMime; }

    /** One piece of a source file; endMs of 0 or less means to the end; speed in percent (100 normal). */
    public static final class Segment {
        final String path;
        final int startMs;
        final int endMs;
        final int speed;

        public Segment(String path, int startMs, int endMs) {
            this(path, startMs, endMs, 100);
        }

        public Segment(String path, int startMs, int endMs, int speed) {
            this.path = path;
            this.startMs = startMs;
            this.endMs = endMs;
            this.speed = speed;
        }
    }

    /** Sample tables of one track, expanded to one entry per sample. */
    private static final class TrackInfo {
        String handler;
        long timescale;
        long totalDuration;
        long[] sizes;
        long[] offsets;
        long[] durations;
        long[] starts;
        int[] ctts;
        int[] syncIndexes;
        boolean allSync;
        TrackBox trak;

        static TrackInfo read(TrackBox trak) {
            HandlerBox hdlr = Path.getPath(trak, "mdia/hdlr");
            MediaHeaderBox mdhd = Path.getPath(trak, "mdia/mdhd");
            SampleTableBox stbl = Path.getPath(trak, "mdia/minf/stbl");
            if (hdlr == null || mdhd == null || stbl == null || stbl.getSampleSizeBox() == null
                    || stbl.getChunkOffsetBox() == null || stbl.getTimeToSampleBox() == null
                    || stbl.getSampleToChunkBox() == null) {
                return null;
            }
            TrackInfo t = new TrackInfo();
            t.trak = trak;
            t.handler = hdlr.getHandlerType();
            t.timescale = mdhd.getTimescale() > 0 ? mdhd.getTimescale() : 1000;
            SampleSizeBox stsz = stbl.getSampleSizeBox();
            int n = (int) stsz.getSampleCount();
            t.sizes = new long[n];
            for (int i = 0; i < n; i++) {
                t.sizes[i] = stsz.getSampleSizeAtIndex(i);
            }
            long[] chunkOffsets = stbl.getChunkOffsetBox().getChunkOffsets();
            long[] perChunk = stbl.getSampleToChunkBox().blowup(chunkOffsets.length);
            t.offsets = new long[n];
            int s = 0;
            for (int c = 0; c < chunkOffsets.length && s < n; c++) {
                long off = chunkOffsets[c];
                for (int k = 0; k < perChunk[c] && s < n; k++) {
                    t.offsets[s] = off;
                    off += t.sizes[s];
                    s++;
                }
            }
            long[] d = TimeToSampleBox.blowupTimeToSamples(stbl.getTimeToSampleBox().getEntries());
            t.durations = Arrays.copyOf(d, n);
            t.starts = new long[n];
            long acc = 0;
            for (int i = 0; i < n; i++) {
                t.starts[i] = acc;
                acc += t.durations[i];
            }
            t.totalDuration = acc;
            CompositionTimeToSample ctts = stbl.getCompositionTimeToSample();
            if (ctts != null) {
                t.ctts = Arrays.copyOf(CompositionTimeToSample.blowupCompositionTimes(ctts.getEntries()), n);
            }
            SyncSampleBox stss = stbl.getSyncSampleBox();
            if (stss == null) {
                t.allSync = true;
                t.syncIndexes = new int[n];
                for (int i = 0; i < n; i++) {
                    t.syncIndexes[i] = i;
                }
            } else {
                long[] nums = stss.getSampleNumber();
                t.syncIndexes = new int[nums.length];
                for (int i = 0; i < nums.length; i++) {
                    t.syncIndexes[i] = (int) nums[i] - 1;
                }
            }
            return t;
        }

        /** First sample index whose start is at or after ms, moved back to a sync sample for video. */
        int firstSample(long ms, boolean snapToSync) {
            long ts = ms * timescale / 1000;
            int idx = 0;
            while (idx < starts.length && starts[idx] + durations[idx] <= ts) {
                idx++;
            }
            if (snapToSync && !allSync) {
                int best = syncIndexes.length > 0 ? syncIndexes[0] : 0;
                for (int si : syncIndexes) {
                    if (si <= idx) {
                        best = si;
                    }
                }
                idx = Math.min(best, idx);
            }
            return idx;
        }

        /** Index after the last sample that starts before ms. */
        int endSample(long ms) {
            long ts = ms * timescale / 1000;
            int idx = 0;
            while (idx < starts.length && starts[idx] < ts) {
                idx++;
            }
            return idx;
        }
    }

    /** A sample placed in the output. */
    private static final class OutSample {
        int src;
        long srcOffset;
        long size;
        long duration;
        int ctts;
        boolean sync;
        long outTime;
    }

    /**
     * Writes an MP4 at outPath from the segments, in order. Each output track takes the sample
     * description of the first segment that has such a track; later segments are appended as they
     * are. A segment's video plays at its speed; its audio is cut where its video ends, and the
     * last sound before a segment lasts until that segment's video starts (silence), so each
     * segment's audio starts with its video. Images and non-MP4 files are skipped. Returns the
     * output duration in ms.
     */
    public static int cutAndAppend(List<Segment> segments, String outPath) throws IOException {
        List<String> sources = new ArrayList<>();
        TrackBox[] templates = new TrackBox[2];
        long[] timescales = new long[2];
        String[] handlers = {"vide", "soun"};
        @SuppressWarnings("unchecked")
        List<OutSample>[] out = new List[] {new ArrayList<OutSample>(), new ArrayList<OutSample>()};
        MovieBox templateMoov = null;
        List<IsoFile> opened = new ArrayList<>();
        long[] outLength = new long[2];
        // the video shown so far and the shown part of each segment's video ({media time, duration}),
        // in the output timescale
        long shown = 0;
        List<long[]> edits = new ArrayList<>();
        int[] prevTo = new int[2];
        String prevPath = null;
        int prevEndMs = 0;
        try {
            for (Segment seg : segments) {
                MediaFile mf = probe(seg.path);
                if (mf == null || mf.isImage()) {
                    continue;
                }
                IsoFile iso = new IsoFile(seg.path);
                opened.add(iso);
                MovieBox moov = iso.getMovieBox();
                if (moov == null) {
                    continue;
                }
                if (templateMoov == null) {
                    templateMoov = moov;
                }
                int srcIdx = sources.size();
                sources.add(seg.path);
                TrackInfo[] infos = new TrackInfo[2];
                for (TrackBox trak : moov.getBoxes(TrackBox.class)) {
                    TrackInfo t = TrackInfo.read(trak);
                    for (int k = 0; k < 2; k++) {
                        if (t != null && handlers[k].equals(t.handler) && infos[k] == null) {
                            infos[k] = t;
                        }
                    }
                }
                // The video cut point decides the start of the whole segment. A segment that goes on
                // where the previous one of the same file ended goes on from its next sample.
                boolean goesOn = seg.path.equals(prevPath) && seg.startMs > 0 && seg.startMs == prevEndMs;
                // A video's samples before its trim start only lead in: its edit list entry skips them.
                boolean leadIn = infos[0] != null && !goesOn;
                long trimMs = Math.max(0, seg.startMs);
                long startMs = trimMs;
                long endMs = seg.endMs > 0 ? seg.endMs : Integer.MAX_VALUE;
                if (infos[0] != null) {
                    int first = goesOn ? prevTo[0] : infos[0].firstSample(startMs, true);
                    if (first < infos[0].starts.length) {
                        startMs = infos[0].starts[first] * 1000 / infos[0].timescale;
                    }
                }
                // Video sample times are scaled by 100 / speed; the audio is kept as it is, up to
                // where the segment's video ends (a slow segment leaves the rest silent).
                long videoStart = outLength[0];
                long shownBefore = shown;
                long lead = 0;
                for (int k = 0; k < 2; k++) {
                    TrackInfo t = infos[k];
                    if (t == null) {
                        continue;
                    }
                    if (templates[k] == null) {
                        templates[k] = t.trak;
                        timescales[k] = t.timescale;
                    }
                    int from = k == 0 && goesOn ? prevTo[0] : t.firstSample(k == 1 && leadIn ? trimMs : startMs, k == 0);
                    if (k == 1 && goesOn) {
                        from = Math.max(from, prevTo[1]);
                    }
                    int to = t.endSample(endMs);
                    int speed = k == 0 && seg.speed > 0 ? seg.speed : 100;
                    long audioStart = 0;
                    long audioEnd = Long.MAX_VALUE;
                    if (k == 1 && infos[0] != null && timescales[0] > 0) {
                        audioStart = shownBefore * timescales[1] / timescales[0];
                        audioEnd = shown * timescales[1] / timescales[0];
                        // silence up to where this segment's video starts: the last sound lasts longer
                        if (!out[1].isEmpty() && outLength[1] < audioStart && from < to) {
                            out[1].get(out[1].size() - 1).duration += audioStart - outLength[1];
                            outLength[1] = audioStart;
                        }
                    }
                    long base = from < t.starts.length ? t.starts[from] : 0;
                    if (k == 0 && leadIn && from < to) {
                        lead = Math.max(0, Math.min(trimMs * t.timescale / 1000, t.starts[to - 1]) - base)
                                * 100 * timescales[0] / (speed * t.timescale);
                    }
                    int i = from;
                    for (; i < to && outLength[k] < audioEnd; i++) {
                        long a = (t.starts[i] - base) * 100 * timescales[k] / (speed * t.timescale);
                        long b = (t.starts[i] + t.durations[i] - base) * 100 * timescales[k] / (speed * t.timescale);
                        OutSample o = new OutSample();
                        o.src = srcIdx;
                        o.srcOffset = t.offsets[i];
                        o.size = t.sizes[i];
                        o.duration = Math.max(1, b - a);
                        o.ctts = t.ctts != null ? (int) (t.ctts[i] * 100 * timescales[k] / (speed * t.timescale)) : 0;
                        o.sync = t.allSync || Arrays.binarySearch(t.syncIndexes, i) >= 0;
                        out[k].add(o);
                        outLength[k] += o.duration;
                    }
                    prevTo[k] = i;
                    if (k == 0) {
                        // shown: from the trim start to the trim end (the last frame may run past it)
                        long part = outLength[0] - videoStart - lead;
                        if (seg.endMs > 0) {
                            part = Math.min(part, (endMs - trimMs) * 100 * timescales[0] / (1000L * speed));
                        }
                        long[] last = edits.isEmpty() ? null : edits.get(edits.size() - 1);
                        if (last != null && lead == 0 && last[0] + last[1] == videoStart) {
                            last[1] += part;
                        } else if (part > 0) {
                            edits.add(new long[] {videoStart + lead, part});
                        }
                        shown += part;
                    }
                }
                prevPath = seg.path;
                prevEndMs = seg.endMs;
            }
            if (templateMoov == null || (out[0].isEmpty() && out[1].isEmpty())) {
                throw new IOException("no media samples to write");
            }
            boolean whole = edits.size() == 1 && edits.get(0)[0] == 0 && edits.get(0)[1] == outLength[0];
            return write(templateMoov, templates, timescales, out, edits.isEmpty() || whole ? null : edits,
                    sources, outPath);
        } finally {
            for (IsoFile iso : opened) {
                try {
                    iso.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static int write(MovieBox templateMoov, TrackBox[] templates, long[] timescales,
            List<OutSample>[] out, List<long[]> edits, List<String> sources, String outPath) throws IOException {
        // Output order: samples of both tracks interleaved by time.
        List<OutSample> order = new ArrayList<>();
        long[] trackDurations = new long[2];
        for (int k = 0; k < 2; k++) {
            long t = 0;
            for (OutSample o : out[k]) {
                o.outTime = t * 1000000L / timescales[Math.max(k, 0)];
                t += o.duration;
            }
            trackDurations[k] = t;
            order.addAll(out[k]);
        }
        Collections.sort(order, (a, b) -> Long.compare(a.outTime, b.outTime));

        MovieHeaderBox mvhd = templateMoov.getMovieHeaderBox();
        long movieScale = mvhd.getTimescale() > 0 ? mvhd.getTimescale() : 1000;
        long movieDuration = 0;
        List<Box> moovBoxes = new ArrayList<>();
        moovBoxes.add(mvhd);
        int nextTrackId = 1;
        List<StaticChunkOffsetBox> stcos = new ArrayList<>();
        List<List<OutSample>> stcoSamples = new ArrayList<>();
        for (int k = 0; k < 2; k++) {
            TrackBox trak = templates[k];
            if (trak == null || out[k].isEmpty()) {
                continue;
            }
            List<OutSample> samples = out[k];
            int n = samples.size();
            SampleTableBox stbl = Path.getPath(trak, "mdia/minf/stbl");
            List<Box> stblBoxes = new ArrayList<>();
            stblBoxes.add(stbl.getSampleDescriptionBox());

            TimeToSampleBox stts = new TimeToSampleBox();
            List<TimeToSampleBox.Entry> sttsEntries = new ArrayList<>();
            for (OutSample o : samples) {
                TimeToSampleBox.Entry last = sttsEntries.isEmpty() ? null : sttsEntries.get(sttsEntries.size() - 1);
                if (last != null && last.getDelta() == o.duration) {
                    last.setCount(last.getCount() + 1);
                } else {
                    sttsEntries.add(new TimeToSampleBox.Entry(1, o.duration));
                }
            }
            stts.setEntries(sttsEntries);
            stblBoxes.add(stts);

            boolean anyCtts = false;
            boolean allSync = true;
            for (OutSample o : samples) {
                anyCtts |= o.ctts != 0;
                allSync &= o.sync;
            }
            if (anyCtts) {
                CompositionTimeToSample ctts = new CompositionTimeToSample();
                List<CompositionTimeToSample.Entry> entries = new ArrayList<>();
                for (OutSample o : samples) {
                    CompositionTimeToSample.Entry last = entries.isEmpty() ? null : entries.get(entries.size() - 1);
                    if (last != null && last.getOffset() == o.ctts) {
                        last.setCount(last.getCount() + 1);
                    } else {
                        entries.add(new CompositionTimeToSample.Entry(1, o.ctts));
                    }
                }
                ctts.setEntries(entries);
                stblBoxes.add(ctts);
            }
            if (!allSync) {
                SyncSampleBox stss = new SyncSampleBox();
                List<Long> nums = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    if (samples.get(i).sync) {
                        nums.add((long) i + 1);
                    }
                }
                long[] arr = new long[nums.size()];
                for (int i = 0; i < arr.length; i++) {
                    arr[i] = nums.get(i);
                }
                stss.setSampleNumber(arr);
                stblBoxes.add(stss);
            }
            SampleToChunkBox stsc = new SampleToChunkBox();
            stsc.setEntries(new ArrayList<>(Collections.singletonList(new SampleToChunkBox.Entry(1, 1, 1))));
            stblBoxes.add(stsc);
            SampleSizeBox stsz = new SampleSizeBox();
            long[] sizes = new long[n];
            for (int i = 0; i < n; i++) {
                sizes[i] = samples.get(i).size;
            }
            stsz.setSampleSizes(sizes);
            stblBoxes.add(stsz);
            StaticChunkOffsetBox stco = new StaticChunkOffsetBox();
            stco.setChunkOffsets(new long[n]);
            stblBoxes.add(stco);
            stcos.add(stco);
            stcoSamples.add(samples);
            stbl.setBoxes(stblBoxes);

            MediaHeaderBox mdhd = Path.getPath(trak, "mdia/mdhd");
            mdhd.setDuration(trackDurations[k]);
            TrackHeaderBox tkhd = Path.getPath(trak, "tkhd");
            List<EditListBox.Entry> entries = new ArrayList<>();
            EditListBox elst = new EditListBox();
            long inMovie = k == 0 && edits != null ? 0 : trackDurations[k] * movieScale / timescales[k];
            for (int e = 0; k == 0 && edits != null && e < edits.size(); e++) {
                long shown = edits.get(e)[1] * movieScale / timescales[k];
                entries.add(new EditListBox.Entry(elst, shown, edits.get(e)[0], 1));
                inMovie += shown;
            }
            tkhd.setDuration(inMovie);
            tkhd.setTrackId(nextTrackId++);
            movieDuration = Math.max(movieDuration, inMovie);
            List<Box> trakBoxes = new ArrayList<>();
            for (Box b : trak.getBoxes()) {
                if (!(b instanceof EditBox)) {
                    trakBoxes.add(b);
                }
                if (b == tkhd && !entries.isEmpty()) {
                    EditBox edts = new EditBox();
                    elst.setEntries(entries);
                    edts.addBox(elst);
                    trakBoxes.add(edts);
                }
            }
            trak.setBoxes(trakBoxes);
            moovBoxes.add(trak);
        }
        mvhd.setDuration(movieDuration);
        mvhd.setNextTrackId(nextTrackId);
        templateMoov.setBoxes(moovBoxes);

        FileTypeBox ftyp = new FileTypeBox("isom", 512, Arrays.asList("isom", "iso2", "avc1", "mp41"));
        long headerSize = ftyp.getSize() + templateMoov.getSize();
        long mdatStart = headerSize + 8;
        long pos = mdatStart;
        for (OutSample o : order) {
            o.outTime = pos;
            pos += o.size;
        }
        for (int i = 0; i < stcos.size(); i++) {
            List<OutSample> samples = stcoSamples.get(i);
            long[] offs = new long[samples.size()];
            for (int j = 0; j < offs.length; j++) {
                offs[j] = samples.get(j).outTime;
            }
            stcos.get(i).setChunkOffsets(offs);
        }
        long mdatSize = pos - headerSize;
        if (mdatSize > 0xFFFFFFFFL) {
            throw new IOException("output too large");
        }
        File outFile = new File(outPath);
        if (outFile.getParentFile() != null) {
            outFile.getParentFile().mkdirs();
        }
        RandomAccessFile[] readers = new RandomAccessFile[sources.size()];
        try (FileOutputStream fos = new FileOutputStream(outFile);
             FileChannel ch = fos.getChannel()) {
            ftyp.getBox(ch);
            templateMoov.getBox(ch);
            java.nio.ByteBuffer hdr = java.nio.ByteBuffer.allocate(8);
            hdr.putInt((int) mdatSize);
            hdr.put(IsoFile.fourCCtoBytes("mdat"));
            hdr.flip();
            ch.write(hdr);
            byte[] buf = new byte[64 * 1024];
            for (OutSample o : order) {
                if (readers[o.src] == null) {
                    readers[o.src] = new RandomAccessFile(sources.get(o.src), "r");
                }
                RandomAccessFile r = readers[o.src];
                r.seek(o.srcOffset);
                long left = o.size;
                while (left > 0) {
                    int got = r.read(buf, 0, (int) Math.min(buf.length, left));
                    if (got < 0) {
                        throw new IOException("source ends early");
                    }
                    fos.write(buf, 0, got);
                    left -= got;
                }
            }
        } finally {
            for (RandomAccessFile r : readers) {
                if (r != null) {
                    r.close();
                }
            }
        }
        return (int) (movieDuration * 1000 / movieScale);
    }

    /** Frames a second of a video made from still images. */
    private static final int STILL_FPS = 5;

    /**
     * Writes outPath as an H.264 MP4 of width x height (rounded down to even) showing each image,
     * scaled to fit on black, for its duration in ms, in order.
     */
    public static void encodeStills(List<String> paths, List<Integer> durationsMs, int width, int height,
            String outPath) throws IOException {
        int w = Math.max(2, width & ~1);
        int h = Math.max(2, height & ~1);
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(new File(outPath), STILL_FPS);
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        int[] argb = new int[w * h];
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawColor(Color.BLACK);
            Bitmap src = BitmapFactory.decodeFile(paths.get(i));
            if (src != null) {
                float scale = Math.min((float) w / src.getWidth(), (float) h / src.getHeight());
                int dw = Math.round(src.getWidth() * scale);
                int dh = Math.round(src.getHeight() * scale);
                canvas.drawBitmap(src, null, new Rect((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2), null);
                src.recycle();
            }
            frame.getPixels(argb, 0, w, 0, 0, w, h);
            Picture picture = Picture.create(w, h, ColorSpace.RGB);
            byte[] rgb = picture.getPlaneData(0);
            for (int p = 0; p < argb.length; p++) {
                rgb[3 * p] = (byte) (((argb[p] >> 16) & 0xff) - 128);
                rgb[3 * p + 1] = (byte) (((argb[p] >> 8) & 0xff) - 128);
                rgb[3 * p + 2] = (byte) ((argb[p] & 0xff) - 128);
            }
            int frames = Math.max(1, durationsMs.get(i) * STILL_FPS / 1000);
            for (int f = 0; f < frames; f++) {
                encoder.encodeNativeFrame(picture);
            }
        }
        encoder.finish();
        frame.recycle();
    }
}
