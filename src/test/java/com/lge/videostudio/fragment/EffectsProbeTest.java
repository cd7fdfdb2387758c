package com.lge.videostudio.fragment;

import android.app.Activity;
import android.content.Intent;

import com.lge.videostudio.R;
import com.lge.videostudio.host.Host;
import com.lge.videostudio.main.VEMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.Scanner.class)
public class EffectsProbeTest {
    @Test
    public void probe() throws Throwable {
        System.setProperty("robolectric.createActivityContexts", "true");
        ShadowLog.stream = new java.io.PrintStream(new java.io.FileOutputStream("/tmp/jc/effects/app.log"));
        File storage = Files.createTempDirectory("phone").toFile();
        Host.device(storage);
        File clip = new File(storage, System.getProperty("probe.clip", "clip.mp4"));
        Files.copy(new File("src/test/resources/media/" + clip.getName()).toPath(), clip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Intent intent = Host.intent("--data", clip.getPath());
        if (System.getProperty("probe.cam") != null) {
            android.content.ContentValues v = new android.content.ContentValues();
            v.put("camera_mode", Integer.parseInt(System.getProperty("probe.cam")));
            System.out.println("updated " + org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().update(intent.getData(), v, null, null));
        }
        ActivityController<VEMainActivity> c = Robolectric.buildActivity(VEMainActivity.class, intent);
        c.setup();
        Host.run(3000);
        Activity a = c.get();
        for (String s : Host.screenTexts()) System.out.println(s);
        Host.png("/tmp/jc/effects/p0.png");
        Object ed = field(a, "mEditData");
        System.out.println("mode " + ((com.lge.videostudio.engine.data.VEEditData) ed).getCurrentMode());
        String what = System.getProperty("probe.what", "filter");
        if (what.equals("filter")) {
            a.findViewById(R.id.filter_button).performClick();
            Host.run(500);
            androidx_click(a, "Vivid");
            Host.run(500);
            dump(a);
            a.findViewById(R.id.text_button).performClick();
            Host.run(500);
            androidx_click(a, "Dreamy");
            Host.run(500);
            dump(a);
            a.findViewById(R.id.text_title_set).performClick();
            Host.run(500);
            for (String t : Host.screenTexts()) System.out.println(t);
            android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            android.widget.EditText e = d.findViewById(android.R.id.edit);
            e.setText("Hello");
            d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            Host.run(500);
            dump(a);
            System.out.println("save enabled " + a.findViewById(R.id.save_button).isEnabled());
            a.findViewById(R.id.text_author_set).performClick();
            Host.run(500);
            d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            e = d.findViewById(android.R.id.edit);
            StringBuilder sb = new StringBuilder();
            e.requestFocus(); for (int i = 0; i < 80; i++) { e.getText().insert(e.getSelectionEnd(), "W"); }
            System.out.println("author text " + e.getText() + " len " + e.length()); for (String t : Host.screenTexts()) System.out.println(t);
            Host.png("/tmp/jc/effects/p_title.png");
            d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            Host.run(500);
            dump(a);
        } else if (what.equals("slomo")) {
            ((com.lge.videostudio.main.VEMainActivity) a).onBackPressed();
            Host.run(500);
            for (String t : Host.screenTexts()) System.out.println(t);
            android.view.ViewGroup bar = a.findViewById(R.id.slomo_speed_seekbar_layout);
            ((android.view.ViewGroup) bar.findViewById(101)).findViewById(50).performClick();
            Host.run(500);
            dump(a);
            a.findViewById(R.id.save_button).performClick();
            Host.run(3000);
            for (String t : Host.screenTexts()) System.out.println(t);
            System.out.println(Host.result(a));
            for (File f : storage.listFiles()) System.out.println("file " + f);
            java.nio.file.Files.walk(storage.toPath()).forEach(x -> System.out.println("  " + x));
        } else {
            a.findViewById(R.id.cine_effect_button).performClick();
            Host.run(500);
            for (String t : Host.screenTexts()) System.out.println(t);
            androidx_click(a, "Romantic");
            Host.run(500);
            dump(a);
            Host.png("/tmp/jc/effects/p_cine.png");
        }
    }

    static void androidx_click(Activity a, String text) {
        java.util.ArrayList<android.view.View> out = new java.util.ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(out, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        System.out.println("click " + text + " found " + out);
        android.view.View v = out.get(0);
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (android.view.View) v.getParent();
        v.performClick();
    }

    static void tree(android.view.View v, String ind) {
        String id = "";
        try { id = v.getId() == -1 ? "" : v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { id = "#" + v.getId(); }
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) tree(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }

    static void dump(Activity a) throws Exception {
        Object eng = field(a, "mEngine");
        Object lg = field(eng, "mEngine");
        com.lanlaza.nexeditorsdk.nexProject p = ((com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorEngine) lg).getProject() == null ? null
            : ((com.lanlaza.nexeditorsdk.nexEngine) field(lg, "sEngine")).getProject();
        for (int i = 0; i < p.getTotalClipCount(true); i++) {
            com.lanlaza.nexeditorsdk.nexClip c = p.getClip(i, true);
            System.out.println("clip " + i + " " + c.getProjectStartTime() + "-" + c.getProjectEndTime() + " trim " + c.getVideoClipEdit().getStartTrimTime() + "-" + c.getVideoClipEdit().getEndTrimTime() + " speed " + c.getVideoClipEdit().getSpeedControl() + " color " + (c.getColorEffect() == null ? null : field(c.getColorEffect(), "mName")) + " luta " + field(c, "mCustomLUTA") + " power " + field(c, "mCustomLUTPower"));
        }
        for (com.lanlaza.nexeditorsdk.nexOverlayItem o : p.getOverlayItems()) {
            Object maker = field(o.getOverlayImage(), "mMaker");
            System.out.println("overlay " + o.getOverlayImage().getId() + " " + maker.getClass().getSimpleName() + " " + (maker instanceof com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorTextOverlay ? field(maker, "mText") : ""));
        }
    }

    static Object field(Object o, String name) throws Exception {
        for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
            try {
                java.lang.reflect.Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : o);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
