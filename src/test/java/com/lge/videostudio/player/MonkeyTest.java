package com.lge.videostudio.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lge.videostudio.R;
import com.lge.videostudio.host.Host;
import com.lge.videostudio.main.VEMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonkeyTest {

    @Test
    public void eachTapOpensTheEditorOnTheNextVideoAndWrapsAround() throws Exception {
        Uri clip = Host.addMedia("src/test/resources/media/clip.mp4");
        Uri slomo = Host.addMedia("src/test/resources/media/slomo120.mp4");
        Host.addMedia("src/test/resources/media/photo1.jpg");
        Monkey.sCurPos = 0;
        Monkey monkey = Robolectric.buildActivity(Monkey.class).setup().get();

        List<Uri> opened = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            monkey.findViewById(R.id.monkey_textview).performClick();
            Host.run(500);
            Intent started = shadowOf(monkey).getNextStartedActivity();
            assertEquals(VEMainActivity.class.getName(), started.getComponent().getClassName());
            opened.add(started.getData());
        }
        assertEquals(List.of(videoUri(clip), videoUri(slomo), videoUri(clip)), opened);
    }

    private static Uri videoUri(Uri media) {
        return Uri.parse("content://media/external/video/media/" + media.getLastPathSegment());
    }
}
