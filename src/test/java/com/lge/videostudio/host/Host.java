package com.lge.videostudio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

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
     * and the battery (a sticky broadcast on a device) is at 80%.
     */
    public static File device(File storage) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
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
        ShadowStatFs.registerStats(dir, 2_000_000, 1_000_000, 1_000_000);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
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
        return context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }

    private static Uri uri(String value, boolean fileUri) {
        if (value.contains("://")) {
            return Uri.parse(value);
        }
        return fileUri ? Uri.fromFile(new File(value).getAbsoluteFile()) : addMedia(value);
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
     * --file-uri, --extra K=V, --extra-int K=N, --extra-bool K=B, --extra-list K=A,B,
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
    private static List<View> windows() {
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

    /** The activity's state and, once it has finished, its result. */
    public static String result(Activity activity) {
        if (!activity.isFinishing()) {
            return activity.getClass().getName() + " running";
        }
        Intent data = shadowOf(activity).getResultIntent();
        return activity.getClass().getName() + " finished, result " + shadowOf(activity).getResultCode()
                + (data == null ? "" : ", data " + data.getData() + " extras " + data.getExtras());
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
