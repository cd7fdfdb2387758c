package com.lge.videostudio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.lge.pickme.client.ve.VEManager;
import com.lge.pickmeinterface.VEManagerInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.tools.Path;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import standin.MediaFile;
import standin.media.MediaStoreProvider;

/**
 * The host's part of a run, shared by the start command and the tests: the intent built from
 * options, the media provider stand-in with the given files, the looper run, the screen's texts
 * and a PNG of the windows.
 */
public final class Host {
    private static final Set<SurfaceHolder.Callback> SURFACED = Collections.newSetFromMap(new WeakHashMap<>());

    private Host() {
    }

    /**
     * The device as an installed app finds it: the permissions it asks for are granted, the phone's
     * storage (storage, or Robolectric's own folder when null) is the primary volume with 4 GB free,
     * the battery (a sticky broadcast on a device) is at 80%, and bindService of a service the app
     * declares creates it and hands over the binder of its onBind(the app's bind intent); unbinding
     * unbinds and destroys it (Robolectric's real binding).
     */
    public static File device(File storage) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.setProperty("robolectric.bindRealServices", "true");
        String[] asked = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (asked != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        if (storage != null) {
            storage.mkdirs();
            ShadowEnvironment.setExternalStorageDirectory(storage.getAbsoluteFile().toPath());
        }
        File dir = Environment.getExternalStorageDirectory();
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("primary",
                dir, dir, "Internal storage", true, false, true, false, false, 0, Process.myUserHandle(), null,
                null, Environment.MEDIA_MOUNTED));
        // Environment's public folders (Pictures, Movies, ...) lie on that storage, as on a phone.
        ShadowEnvironment.setExternalStoragePublicDirectory(dir.toPath());
        // The storage and the phone's internal storage (the app's files and cache folders) have room.
        for (File room : new File[] {dir, context.getFilesDir(), context.getCacheDir()}) {
            ShadowStatFs.registerStats(room, 2_000_000, 1_000_000, 1_000_000);
        }
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The gallery's highlight service (another app's; its stand-in answers from the phone's media).
        Intent highlight = new Intent().setComponent(new ComponentName(VEManagerInfo.PKG_NAME, VEManagerInfo.CLASS_NAME));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(highlight,
                highlight.getComponent(), Robolectric.buildService(VEManager.class, highlight).create().get().onBind(highlight));
        return dir;
    }

    /** Adds a file to the media provider stand-in (registered on first use); returns its uri. */
    public static Uri addMedia(String path) {
        Context context = RuntimeEnvironment.getApplication();
        try (ContentProviderClient client = context.getContentResolver().acquireContentProviderClient("media")) {
            // Robolectric's own media provider takes no file paths; the stand-in replaces it.
            if (client == null || !(client.getLocalContentProvider() instanceof MediaStoreProvider)) {
                Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, new File(path).getAbsolutePath());
        Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        videoFacts(path, uri.toString(), Uri.fromFile(new File(path).getAbsoluteFile()).toString());
        return uri;
    }

    /** Activities get display-bound contexts, as on a device (Activity.getDisplay() works). */
    public static void activityContexts() {
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    /**
     * What the platform's MediaMetadataRetriever, MediaExtractor and MediaPlayer read from a video or
     * audio file (facts from standin.MediaFile), for the file's path and each of the given names of it (uris).
     * An image or unknown file gets none: the retriever then answers null, as for a file it can't read.
     */
    private static void videoFacts(String path, String... names) {
        DataSource.setFileDescriptorTransform(Host::fdName);
        String file = new File(path).getAbsolutePath();
        MediaFile facts = MediaFile.probe(file);
        if (facts == null || facts.isImage()) {
            return;
        }
        List<String> keys = new ArrayList<>();
        keys.add(file);
        Collections.addAll(keys, names);
        List<MediaFormat> tracks = new ArrayList<>();
        String container = file.toLowerCase().endsWith(".3gp") ? "3gpp" : "mp4";
        String[][] meta = {
                {"" + MediaMetadataRetriever.METADATA_KEY_DURATION, "" + facts.getDurationMs()},
                {"" + MediaMetadataRetriever.METADATA_KEY_BITRATE,
                        "" + (facts.getVideoBitrate() + facts.getAudioBitrate())},
                {"" + MediaMetadataRetriever.METADATA_KEY_MIMETYPE,
                        (facts.hasVideo() ? "video/" : "audio/") + container},
                {"" + MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, facts.hasAudio() ? "yes" : null},
                {"" + MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, facts.hasVideo() ? "yes" : null},
                {"" + MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS,
                        "" + ((facts.hasVideo() ? 1 : 0) + (facts.hasAudio() ? 1 : 0))}};
        List<String[]> all = new ArrayList<>(Arrays.asList(meta));
        if (facts.hasVideo()) {
            all.add(new String[] {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + facts.getWidth()});
            all.add(new String[] {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + facts.getHeight()});
            all.add(new String[] {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + facts.getRotation()});
            all.add(new String[] {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT,
                    "" + Math.round(facts.getFps() * facts.getVideoDurationMs() / 1000)});
            MediaFormat video = MediaFormat.createVideoFormat(facts.getVideoMime(), facts.getWidth(), facts.getHeight());
            video.setInteger(MediaFormat.KEY_FRAME_RATE, Math.round(facts.getFps()));
            video.setInteger(MediaFormat.KEY_ROTATION, facts.getRotation());
            video.setLong(MediaFormat.KEY_DURATION, facts.getVideoDurationMs() * 1000L);
            tracks.add(video);
        }
        if (facts.hasAudio()) {
            int[] audio = audioFormat(file);
            MediaFormat sound = MediaFormat.createAudioFormat(facts.getAudioMime(), audio[0], audio[1]);
            sound.setLong(MediaFormat.KEY_DURATION, facts.getAudioDurationMs() * 1000L);
            tracks.add(sound);
        }
        for (String key : keys) {
            for (String[] m : all) {
                if (m[1] != null) {
                    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(key), Integer.parseInt(m[0]), m[1]);
                }
            }
            DataSource source = DataSource.toDataSource(key);
            Map<DataSource, ?> known = ReflectionHelpers.getStaticField(ShadowMediaExtractor.class, "tracksMap");
            known.remove(source);
            for (MediaFormat track : tracks) {
                ShadowMediaExtractor.addTrack(source, track, new byte[0]);
            }
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(facts.getDurationMs(), 0));
        }
    }

    /** Sample rate and channel count of the file's first audio track (isoparser). */
    private static int[] audioFormat(String path) {
        try (IsoFile iso = new IsoFile(path)) {
            for (TrackBox track : iso.getMovieBox().getBoxes(TrackBox.class)) {
                AudioSampleEntry entry = Path.getPath(track, "mdia/minf/stbl/stsd/mp4a");
                if (entry != null) {
                    return new int[] {(int) entry.getSampleRate(), entry.getChannelCount()};
                }
            }
        } catch (IOException | RuntimeException e) {
            // a track without an MPEG-4 audio entry
        }
        return new int[] {0, 0};
    }

    /**
     * A file descriptor names the file it was opened on (from the system's /proc/self/fd), so a
     * retriever or extractor given the descriptor of a known file reads that file's facts.
     */
    private static String fdName(FileDescriptor fd, long offset) {
        try {
            Field field = FileDescriptor.class.getDeclaredField("fd");
            field.setAccessible(true);
            java.nio.file.Path link = Paths.get("/proc/self/fd/" + field.getInt(fd));
            if (offset == 0 && Files.isSymbolicLink(link)) {
                return Files.readSymbolicLink(link).toString();
            }
        } catch (ReflectiveOperationException | IOException | RuntimeException e) {
            // no descriptor table to read: named as Robolectric names it
        }
        return fd.toString() + offset;
    }

    private static Uri uri(String value, boolean fileUri) {
        if (value.contains("://")) {
            return Uri.parse(value);
        }
        Uri media = new File(value).isFile() || !fileUri ? addMedia(value) : null;
        return fileUri ? Uri.fromFile(new File(value).getAbsoluteFile()) : media;
    }

    /** An existing file goes into the media provider stand-in and is named by its absolute path. */
    private static String file(String value) {
        if (!new File(value).isFile()) {
            return value;
        }
        addMedia(value);
        return new File(value).getAbsolutePath();
    }

    /**
     * Builds the intent from options: --component CLASS, --action A, --data PATH|URI, --type MIME,
     * --file-uri, --extra K=V, --extra-int K=N, --extra-long K=N, --extra-bool K=B, --extra-list K=A,B,
     * --extra-uris K=A,B, --add PATH. Every existing file named goes into the media provider
     * stand-in; paths given as data or uris become its content:// uris (file:// with --file-uri).
     */
    public static Intent intent(String... args) {
        boolean fileUri = false;
        for (String a : args) {
            fileUri |= "--file-uri".equals(a);
        }
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent();
        intent.setClassName(context, "com.lge.videostudio.main.VEMainActivity");
        Uri data = null;
        String type = null;
        for (int i = 0; i < args.length; i++) {
            String opt = args[i];
            if ("--file-uri".equals(opt)) {
                continue;
            }
            if (i + 1 >= args.length) {
                throw new IllegalArgumentException("missing value after " + opt);
            }
            String v = args[++i];
            int eq = v.indexOf('=');
            String key = eq < 0 ? v : v.substring(0, eq);
            String val = eq < 0 ? "" : v.substring(eq + 1);
            switch (opt) {
                case "--component":
                    intent.setClassName(context, v.startsWith(".") ? context.getPackageName() + v : v);
                    break;
                case "--action":
                    intent.setAction(v);
                    break;
                case "--data":
                    data = uri(v, fileUri);
                    break;
                case "--type":
                    type = v;
                    break;
                case "--add":
                    addMedia(v);
                    break;
                case "--extra":
                    intent.putExtra(key, file(val));
                    break;
                case "--extra-int":
                    intent.putExtra(key, Integer.parseInt(val));
                    break;
                case "--extra-long":
                    intent.putExtra(key, Long.parseLong(val));
                    break;
                case "--extra-bool":
                    intent.putExtra(key, Boolean.parseBoolean(val));
                    break;
                case "--extra-list":
                    ArrayList<String> list = new ArrayList<>();
                    for (String s : val.split(",")) {
                        list.add(file(s));
                    }
                    intent.putStringArrayListExtra(key, list);
                    break;
                case "--extra-uris":
                    ArrayList<Uri> uris = new ArrayList<>();
                    for (String s : val.split(",")) {
                        uris.add(uri(s, fileUri));
                    }
                    intent.putParcelableArrayListExtra(key, uris);
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + opt);
            }
        }
        intent.setDataAndType(data, type);
        return intent;
    }

    /**
     * Launches an activity as a device does: create, start, resume and show, stopping at the step
     * in which it finishes. When it has started an activity of this app and finished (a forward,
     * as main/VEMainActivity forwards to the editor that does the job), that one is launched with
     * the forwarded intent in the same way (the forwarding activity is destroyed). Returns the controllers of the launched activity and of
     * each it forwarded to, in order.
     */
    @SuppressWarnings("unchecked")
    public static List<ActivityController<Activity>> launch(Intent intent) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        List<ActivityController<Activity>> launched = new ArrayList<>();
        while (intent != null) {
            Intent before = shadow.peekNextStartedActivity();
            ActivityController<Activity> controller = Robolectric.buildActivity(
                    (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
            launched.add(controller);
            Activity activity = controller.get();
            controller.create();
            boolean started = !activity.isFinishing();
            if (started) {
                controller.start().postCreate(null);
            }
            boolean resumed = !activity.isFinishing();
            if (resumed) {
                controller.resume().visible().topActivityResumed(true);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadow.peekNextStartedActivity();
            intent = null;
            if (activity.isFinishing() && next != null && next != before && next.getComponent() != null
                    && app.getPackageName().equals(next.getComponent().getPackageName())
                    && app.getPackageManager().resolveActivity(next, 0) != null) {
                intent = shadow.getNextStartedActivity();
                // The forwarding activity is gone, as on a device.
                if (resumed) {
                    controller.pause();
                }
                if (started) {
                    controller.stop();
                }
                controller.destroy();
            }
        }
        return launched;
    }

    /** Launches as {@link #launch(Intent)} and gives the controller of the activity the launch ended on. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Class<T> shown, Intent intent)
            throws ClassNotFoundException {
        List<ActivityController<Activity>> launched = launch(intent);
        ActivityController<Activity> last = launched.get(launched.size() - 1);
        if (!shown.isInstance(last.get())) {
            throw new AssertionError("the launch ended on " + last.get().getClass().getName() + ", not " + shown.getName());
        }
        return (ActivityController<T>) (ActivityController<?>) last;
    }

    /**
     * The screen the caller started covers it, as on a phone: the caller is paused and stopped, and
     * its window is hidden.
     */
    public static void cover(ActivityController<? extends Activity> caller) {
        caller.pause().stop();
        caller.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
    }

    /**
     * The started screen's result reaches its stopped caller as Android delivers it at the manifest's
     * target SDK (29): onActivityResult while still stopped, then restart, start and resume, and the
     * caller shows again. A request of null (a screen started without asking for a result) gives none.
     */
    public static void returnTo(ActivityController<? extends Activity> caller, Intent request, int code, Intent data) {
        if (request != null) {
            shadowOf(caller.get()).receiveResult(request, code, data == null ? null : delivered(data));
        }
        caller.restart().resume().visible().topActivityResumed(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The intent as another activity gets it from the system: a copy through a Parcel, so that its
     * extras are the receiver's own objects, not the sender's.
     */
    public static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(Host.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /** A finger tap: down and up at the view's centre, sent through its window as a finger's is. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        touch(view.getRootView(), x, at[1] + view.getHeight() / 2f, x);
    }

    /** A finger drag across the view at half its height, from and to as fractions of its width. */
    public static void drag(View view, float from, float to) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(view.getRootView(), at[0] + from * view.getWidth(), at[1] + view.getHeight() / 2f,
                at[0] + to * view.getWidth());
    }

    private static void touch(View root, float x0, float y, float x1) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long down = SystemClock.uptimeMillis();
        int steps = x0 == x1 ? 0 : 10;
        for (int i = 0; i <= steps + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = steps == 0 ? x0 : x0 + (x1 - x0) * Math.min(i, steps) / steps;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            root.dispatchTouchEvent(event);
            event.recycle();
            looper.idleFor(Duration.ofMillis(20));
        }
        looper.idle();
    }

    /**
     * Runs the main looper for ms of clock time, waiting for background threads between steps, and
     * gives shown SurfaceViews their surface as the device's compositor does.
     */
    public static void run(long ms) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms; t += 100) {
            looper.idle();
            for (View root : windows()) {
                surfaces(root);
            }
            Thread.sleep(25);
            looper.idleFor(Duration.ofMillis(100));
        }
        looper.idle();
    }

    /** The texts of the shown TextViews and Buttons in every window, one line each, with view ids. */
    public static List<String> screenTexts() {
        List<String> out = new ArrayList<>();
        for (View root : windows()) {
            out.add("[window " + ((WindowManager.LayoutParams) root.getLayoutParams()).getTitle() + "]");
            texts(root, out);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.add("[toast] " + toast);
        }
        return out;
    }

    private static void surfaces(View view) {
        if (view instanceof SurfaceView && view.isShown() && view.getWidth() > 0) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                if (SURFACED.add(callback)) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The shown windows' root views, bottom first (by window type, then as added). */
    static List<View> windows() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root != null && root.isShown()) {
                roots.add(root);
            }
        }
        roots.sort(Comparator.comparingInt(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type));
        return roots;
    }

    private static void texts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = "";
            try {
                id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            } catch (RuntimeException e) {
                id = "";
            }
            out.add("  " + id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /**
     * The activity's state and its result once it has finished or set one; an extra of one of the
     * app's own classes is shown by its fields.
     */
    public static String result(Activity activity) throws IllegalAccessException {
        Intent data = shadowOf(activity).getResultIntent();
        if (!activity.isFinishing() && data == null) {
            return activity.getClass().getName() + " running";
        }
        StringBuilder out = new StringBuilder(activity.getClass().getName() + (activity.isFinishing() ? " finished" : " running")
                + ", result " + shadowOf(activity).getResultCode() + (data == null ? "" : ", data " + data.getData() + " extras"));
        for (String key : data == null || data.getExtras() == null ? Collections.<String>emptySet() : data.getExtras().keySet()) {
            Object value = data.getExtras().get(key);
            out.append(' ').append(key).append('=').append(value);
            if (value != null && value.getClass().getName().startsWith(activity.getPackageName())) {
                for (Field field : value.getClass().getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())
                            && (field.getType().isPrimitive() || field.getType() == String.class)) {
                        field.setAccessible(true);
                        out.append(' ').append(field.getName()).append('=').append(field.get(value));
                    }
                }
            }
        }
        return out.toString();
    }

    /** Writes a PNG of the shown windows as the screen stacks them (needs GraphicsMode NATIVE). */
    public static void png(String path) throws IOException {
        Point size = new Point();
        ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRealSize(size);
        Bitmap screen = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        for (View root : windows()) {
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                continue;
            }
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            Rect at = new Rect();
            Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, size.x, size.y), lp.x, lp.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The media scan: adds each file to the media provider stand-in and reports its uri to the
     * listener on the main looper, as the device's scanner reports when a file is scanned.
     */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                Uri uri = new File(path).isFile() ? addMedia(path) : null;
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
                }
            }
        }
    }
}
