package com.lge.videostudio.host;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command (not a test): launches an app component in the host with an intent made from
 * the options in the system property start.args (see Host.intent), runs the looper (--run MS,
 * 3000 by default), prints the texts the screen shows, the activity's result and the activities it
 * started, and writes a PNG of the screen (--png FILE). --storage DIR is the phone's storage; --log
 * prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.Scanner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Throwable {
        List<String> args = new ArrayList<>(Arrays.asList(System.getProperty("start.args", "").trim().split("\\s+")));
        args.remove("");
        String png = option(args, "--png");
        String run = option(args, "--run");
        String storage = option(args, "--storage");
        if (args.remove("--log")) {
            ShadowLog.stream = System.out;
        }
        // Activities get their own display-bound contexts, as on a device (Activity.getDisplay works).
        System.setProperty("robolectric.createActivityContexts", "true");
        System.out.println("storage: " + Host.device(storage == null ? null : new File(storage)));
        Intent intent = Host.intent(args.toArray(new String[0]));
        System.out.println("intent: " + intent + " extras " + intent.getExtras());
        Class<?> component = Class.forName(intent.getComponent().getClassName());
        Activity activity = null;
        Throwable failure = null;
        try {
            if (Service.class.isAssignableFrom(component)) {
                Robolectric.buildService((Class<Service>) component, intent).create().startCommand(0, 1);
            } else {
                // As on a device, an activity that finishes in a step goes no further.
                ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) component, intent);
                activity = controller.get();
                controller.create();
                if (!activity.isFinishing()) {
                    controller.start().postCreate(null);
                }
                if (!activity.isFinishing()) {
                    controller.resume().visible();
                }
            }
            Host.run(run == null ? 3000 : Long.parseLong(run));
        } catch (Throwable e) {
            failure = e;
            e.printStackTrace(System.out);
        }
        for (String line : Host.screenTexts()) {
            System.out.println(line);
        }
        if (activity != null) {
            System.out.println(Host.result(activity));
        }
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        for (Intent started; (started = app.getNextStartedActivity()) != null; ) {
            System.out.println("started activity: " + started);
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
}
