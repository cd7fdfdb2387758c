package com.lge.videostudio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import standin.MediaFile;

/**
 * The start command (not a test): launches an app component in the host with an intent made from
 * the options in the system property start.args (see Host.intent) as a device does (Host.launch,
 * following a forward), runs the looper (--run MS, 3000 by default), then does the user's steps in
 * order, each followed by a run of the looper: --tap NAME, --drag NAME:FROM:TO, --text NAME=TEXT,
 * --back, --wait MS. Screens of this app that the app starts open over their caller, and their
 * results go back when they finish; another app's file picker is answered with the next --pick
 * PATH[,PATH...] (none left: the user backs out); a share is printed. At the end it prints the texts
 * the screen shows, the state or result of each screen, the files saved under the storage, and
 * writes a PNG of the screen (--png FILE). --storage DIR is the phone's storage; --log prints the
 * app's log. A value with spaces is put in single quotes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.Scanner.class, qualifiers = "w360dp-h740dp")
public class StartApp {
    private static final long STEP_RUN = 1500;
    private static final long FIND_TIME = 10000;

    /** The shown screens, bottom first, and the request that started each (null for the launched one). */
    private final List<ActivityController<Activity>> mStack = new ArrayList<>();
    private final List<IntentForResult> mRequests = new ArrayList<>();
    private final List<ActivityController<Activity>> mOpened = new ArrayList<>();
    private final Set<Intent> mFollowed = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Deque<String> mPicks = new ArrayDeque<>();

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Throwable {
        List<String> args = new ArrayList<>();
        Matcher word = Pattern.compile("(?:'[^']*'|[^\\s'])+").matcher(System.getProperty("start.args", ""));
        while (word.find()) {
            args.add(word.group().replace("'", ""));
        }
        String png = option(args, "--png");
        String run = option(args, "--run");
        String storage = option(args, "--storage");
        if (args.remove("--log")) {
            ShadowLog.stream = System.out;
        }
        List<String[]> steps = new ArrayList<>();
        for (int i = 0; i < args.size(); ) {
            String opt = args.get(i);
            if ("--pick".equals(opt)) {
                mPicks.add(args.remove(i + 1));
            } else if (opt.matches("--(tap|drag|text|wait|back)")) {
                steps.add(new String[] {opt, "--back".equals(opt) ? "" : args.remove(i + 1)});
            } else {
                i++;
                continue;
            }
            args.remove(i);
        }
        Host.activityContexts();
        File phone = Host.device(storage == null ? null : new File(storage));
        System.out.println("storage: " + phone);
        List<Path> before = files(phone);
        Intent intent = Host.intent(args.toArray(new String[0]));
        System.out.println("intent: " + intent + " extras " + intent.getExtras());
        Class<?> component = Class.forName(intent.getComponent().getClassName());
        Throwable failure = null;
        try {
            if (Service.class.isAssignableFrom(component)) {
                Robolectric.buildService((Class<Service>) component, intent).create().startCommand(0, 1);
            } else {
                open(intent, null);
            }
            Host.run(run == null ? 3000 : Long.parseLong(run));
            follow();
            for (String[] step : steps) {
                System.out.println("step " + String.join(" ", step).trim() + ": " + step(step[0], step[1]));
                Host.run(STEP_RUN);
                follow();
            }
        } catch (Throwable e) {
            failure = e;
            e.printStackTrace(System.out);
        }
        for (String line : Host.screenTexts()) {
            System.out.println(line);
        }
        for (ActivityController<Activity> controller : mOpened) {
            System.out.println(Host.result(controller.get()));
        }
        for (Path file : files(phone)) {
            if (!before.contains(file)) {
                MediaFile facts = MediaFile.probe(file.toString());
                System.out.println("saved: " + file + " (" + Files.size(file) + " bytes"
                        + (facts != null && facts.hasVideo() ? ", " + facts.getDurationMs() + " ms" : "") + ")");
            }
        }
        if (png != null) {
            Host.png(png);
            System.out.println("png: " + png);
        }
        if (failure != null) {
            throw failure;
        }
    }

    private static String option(List<String> args, String name) {
        int i = args.indexOf(name);
        if (i < 0 || i + 1 >= args.size()) {
            return null;
        }
        args.remove(i);
        return args.remove(i);
    }

    private static List<Path> files(File dir) throws Exception {
        try (Stream<Path> all = Files.walk(dir.toPath())) {
            return all.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    private ActivityController<Activity> top() {
        return mStack.get(mStack.size() - 1);
    }

    /** Launches a screen (following its forwards) on top of the shown ones. */
    private void open(Intent intent, IntentForResult request) throws Exception {
        List<ActivityController<Activity>> launched = Host.launch(intent);
        for (ActivityController<Activity> controller : launched) {
            mFollowed.add(controller.getIntent());
            if (controller != launched.get(0)) {
                System.out.println("forwarded: " + controller.getIntent() + " extras " + controller.getIntent().getExtras());
            }
        }
        mOpened.addAll(launched);
        mStack.add(launched.get(launched.size() - 1));
        mRequests.add(request);
    }

    /**
     * What the phone does with the screens the app started since the last step, and with a started
     * screen that has finished: its result goes back to its caller, which shows again.
     */
    private void follow() throws Exception {
        for (boolean again = !mStack.isEmpty(); again; ) {
            again = false;
            List<IntentForResult> started = new ArrayList<>();
            for (IntentForResult s; (s = shadowOf(top().get()).getNextStartedActivityForResult()) != null; ) {
                if (mFollowed.add(s.intent)) {
                    started.add(0, s);
                }
            }
            for (IntentForResult s : started) {
                again = true;
                String action = s.intent.getAction();
                if (s.intent.getComponent() != null && top().get().getPackageName().equals(s.intent.getComponent().getPackageName())
                        && top().get().getPackageManager().resolveActivity(s.intent, 0) != null) {
                    System.out.println("opened: " + s.intent + " extras " + s.intent.getExtras());
                    Host.cover(top());
                    open(Host.delivered(s.intent), s);
                } else if (Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action)) {
                    pick(s);
                } else if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_CHOOSER.equals(action)) {
                    Intent send = s.intent.hasExtra(Intent.EXTRA_INTENT) ? s.intent.getParcelableExtra(Intent.EXTRA_INTENT) : s.intent;
                    System.out.println("shared" + (send == s.intent ? "" : " through the chooser") + ": " + send
                            + " stream " + send.getParcelableExtra(Intent.EXTRA_STREAM));
                } else {
                    System.out.println("started activity: " + s.intent);
                }
            }
            while (mStack.size() > 1 && top().get().isFinishing()) {
                again = true;
                ActivityController<Activity> done = mStack.remove(mStack.size() - 1);
                IntentForResult request = mRequests.remove(mRequests.size() - 1);
                System.out.println("finished: " + Host.result(done.get()));
                done.pause();
                Host.returnTo(top(), request.requestCode < 0 ? null : request.intent,
                        shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                done.stop().destroy();
            }
            Host.run(again ? STEP_RUN : 0);
        }
    }

    /**
     * The other app's picker: answers with the next --pick files as media uris (a ClipData when it
     * was asked for several, else the data), or backs out.
     */
    private void pick(IntentForResult request) throws Exception {
        String files = mPicks.poll();
        Intent data = null;
        if (files != null) {
            data = new Intent();
            ClipData clip = null;
            for (String path : files.split(",")) {
                Uri uri = Host.addMedia(path);
                if (clip == null) {
                    clip = ClipData.newRawUri("picked", uri);
                } else {
                    clip.addItem(new ClipData.Item(uri));
                }
            }
            if (request.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false) || clip.getItemCount() > 1) {
                data.setClipData(clip);
            } else {
                data.setData(clip.getItemAt(0).getUri());
            }
        }
        System.out.println("picker " + request.intent + ": " + (data == null ? "backed out" : "picked " + files));
        Host.cover(top());
        Host.returnTo(top(), request.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    private String step(String opt, String value) throws Exception {
        if ("--wait".equals(opt)) {
            Host.run(Long.parseLong(value));
            return "waited";
        }
        List<View> windows = Host.windows();
        View window = windows.get(windows.size() - 1);
        if ("--back".equals(opt)) {
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return "back key to " + ((WindowManager.LayoutParams) window.getLayoutParams()).getTitle();
        }
        int to = "--drag".equals(opt) ? value.lastIndexOf(':') : -1;
        int from = to < 0 ? -1 : value.lastIndexOf(':', to - 1);
        int eq = "--text".equals(opt) ? value.indexOf('=') : -1;
        String name = from >= 0 ? value.substring(0, from) : eq >= 0 ? value.substring(0, eq) : value;
        View view = find(name);
        MenuItem item = view == null && "--tap".equals(opt) ? item(name) : null;
        if (item != null) {
            shadowOf(top().get()).getOptionsMenu().performIdentifierAction(item.getItemId(), 0);
            return "chose menu item " + item.getTitle() + (item.isEnabled() ? "" : " (disabled)");
        }
        if (view == null) {
            throw new IllegalStateException("no shown view " + name);
        }
        if ("--drag".equals(opt)) {
            Host.drag(view, Float.parseFloat(value.substring(from + 1, to)), Float.parseFloat(value.substring(to + 1)));
            return "dragged " + describe(view);
        } else if ("--text".equals(opt)) {
            EditText field = (EditText) view;
            field.requestFocus();
            field.selectAll();
            field.onCreateInputConnection(new EditorInfo()).commitText(value.substring(eq + 1), 1);
            return "typed into " + describe(view) + ", now \"" + field.getText() + "\"";
        }
        Host.tap(view);
        return "tapped " + describe(view);
    }

    /**
     * The shown view named (by its id's name, else by its text; NAME#N: the N-th of them, depth
     * first) in the top-most window that has one, waiting for it to show and be enabled (the engine
     * may still be loading) for up to 10 s, unless a menu item has that name.
     */
    private View find(String name) throws Exception {
        Matcher nth = Pattern.compile("(.*)#(\\d+)").matcher(name);
        boolean numbered = nth.matches();
        String base = numbered ? nth.group(1) : name;
        int n = numbered ? Integer.parseInt(nth.group(2)) : 1;
        for (long t = 0; ; t += 100) {
            List<View> windows = Host.windows();
            View found = null;
            for (int i = windows.size() - 1; i >= 0 && found == null; i--) {
                found = find(windows.get(i), base, true, new int[] {n});
                found = found != null ? found : find(windows.get(i), base, false, new int[] {n});
            }
            if (t >= FIND_TIME || (found == null ? item(name) != null : found.isEnabled())) {
                return found;
            }
            Host.run(100);
        }
    }

    /** The left[0]-th shown view under view (depth first) with that id name or text. */
    private static View find(View view, String name, boolean byId, int[] left) {
        if (!view.isShown()) {
            return null;
        }
        if ((byId ? name.equals(idName(view)) : view instanceof TextView && name.equals(((TextView) view).getText().toString()))
                && --left[0] == 0) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), name, byId, left);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String idName(View view) {
        return idName(view.getContext(), view.getId());
    }

    private static String idName(Context context, int id) {
        try {
            return id == View.NO_ID ? null : context.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static String describe(View view) {
        return view.getClass().getSimpleName() + (idName(view) == null ? "" : " " + idName(view))
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
                + (view.isEnabled() ? "" : " (disabled)");
    }

    /** The shown options-menu item of the top screen with that id name or title, or null. */
    private MenuItem item(String name) {
        Activity activity = top().get();
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && (name.equals(idName(activity, item.getItemId())) || name.equals(String.valueOf(item.getTitle())))) {
                return item;
            }
        }
        return null;
    }
}
