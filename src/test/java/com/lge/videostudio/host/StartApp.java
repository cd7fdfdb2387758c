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
 * the options in the system property start.args (see Host.intent) as a device does (Host.launch,
 * following a forward), runs the looper (--run MS, 3000 by default), prints the texts the screen
 * shows, the state or result of each launched activity and the activities started, and writes a
 * PNG of the screen (--png FILE). --storage DIR is the phone's storage; --log
 * prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.Scanner.class, qualifiers = "w360dp-h740dp")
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
        Host.activityContexts();
        System.out.println("storage: " + Host.device(storage == null ? null : new File(storage)));
        Intent intent = Host.intent(args.toArray(new String[0]));
        System.out.println("intent: " + intent + " extras " + intent.getExtras());
        Class<?> component = Class.forName(intent.getComponent().getClassName());
        List<ActivityController<Activity>> launched = new ArrayList<>();
        Throwable failure = null;
        try {
            if (Service.class.isAssignableFrom(component)) {
                Robolectric.buildService((Class<Service>) component, intent).create().startCommand(0, 1);
            } else {
                launched = Host.launch(intent);
                for (int i = 1; i < launched.size(); i++) {
                    System.out.println("forwarded: " + launched.get(i).getIntent() + " extras "
                            + launched.get(i).getIntent().getExtras());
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
        for (ActivityController<Activity> controller : launched) {
            System.out.println(Host.result(controller.get()));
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
