/*
 * Drives this package's VEMainActivity the way a messaging app reaches it. The request is an
 * ACTION_EDIT intent on a media-store URI for a clip copied into external DCIM, with limit extras.
 * The tests cover the duration-limited trim editor, saving a trim within the limit, both
 * size-limit refusals, discarding with Back, refusing a 4096x2160 source, reset after a trim, and
 * shortening the trim when a larger resolution is picked. open() stores the controller and
 * activity in fields that text, drag and tearDown use, so every test must call open first.
 */
package com.lge.videostudio.videostudiointernal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.host.Host;
import com.lge.videostudio.videostudiointernal.fragment.VETrimLimitFragment;
import com.lge.videostudio.videostudiointernal.fragment.gadget.VETrimSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.MediaFile;

/** The attach-mode editor as a messaging app reaches it, on small clips. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Scanner.class)
public class AttachModeEditorTest {
    /**
     * Prefix for the editor's extras; tests append names such as output_duration_limit or
     * output_size_limit.
     */
    private static final String EXTRA = "com.lge.videostudio.intent.extra.";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private ActivityController<VEMainActivity> mController;
    private VEMainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        Host.device(null);
    }

    @After
    public void tearDown() {
        // The engine is one per phone: the activity must give it back as on leaving the screen.
        mController.pause().stop().destroy();
    }

    /** A clip on the phone's storage. */
    private static String media(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        // REPLACE_EXISTING lets the same clip be copied again while earlier copies are still on
        // storage.
        Files.copy(new File("src/test/resources/media/" + name).toPath(), file.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return file.getPath();
    }

    /** A messaging app's request to the video editor for a clip in the media provider. */
    private Intent request(String name, String... extras) throws Exception {
        Intent intent = new Intent(Intent.ACTION_EDIT, Host.addMedia(media(name)));
        // Addresses the main package's VEMainActivity, while open() launches this package's
        // VEMainActivity through Host.launch.
        intent.setClassName(mApp, com.lge.videostudio.main.VEMainActivity.class.getName());
        // Extras come as name and value pairs; an odd count makes extras[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            String value = extras[i + 1];
            // Whole-number strings become long extras, "true" becomes a boolean, and anything else
            // stays a string. For example, "3000" is put as 3000L and "qcif,vga" as text.
            if (value.matches("-?[0-9]+")) {
                intent.putExtra(extras[i], Long.parseLong(value));
            } else if (value.equals("true")) {
                intent.putExtra(extras[i], true);
            } else {
                intent.putExtra(extras[i], value);
            }
        }
        return intent;
    }

    /** The editor forwards the request; the attach-mode editor opens and loads as on a device. */
    private VEMainActivity open(Intent request) throws Exception {
        mController = Host.launch(VEMainActivity.class, request);
        mActivity = mController.get();
        // Three seconds of Host.run let the clip load before assertions read the screen.
        Host.run(3000);
        return mActivity;
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /** Drags the thumb at one time of the bar (its start at 0) to another, as a finger does. */
    private void drag(int fromMs, int toMs, int totalMs) throws Exception {
        VETrimSeekBar bar = mActivity.findViewById(R.id.trim_seekbar);
        // With the start thumb at 0 its bubble sits at half the side padding.
        float pad = 2 * bar.getStartValueXForBubble();
        float track = bar.getWidth() - 2 * pad;
        // Times map linearly onto the track between the paddings. With a 1000-pixel bar and a pad
        // of 40, the track is 920, so 3000 of 6000 ms lands at 40 + 460 = 500.
        float x0 = pad + track * fromMs / totalMs;
        float x1 = pad + track * toMs / totalMs;
        long t = SystemClock.uptimeMillis();
        // A down at the start, moves to halfway and to the end, then an up at the end, sent 20 ms
        // apart at the bar's vertical centre.
        float[] xs = {x0, (x0 + x1) / 2, x1, x1};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + 20 * i, actions[i], xs[i], bar.getHeight() / 2f, 0);
            bar.onTouchEvent(event);
            event.recycle();
        }
        Host.run(500);
    }

    @Test
    public void durationLimitOpensTheLimitTrimEditor() throws Exception {
        open(request("clip.mp4", EXTRA + "output_duration_limit", "3000"));

        // A duration limit selects VETrimLimitFragment under the TrimControlFragment tag; the
        // loading view is hidden once loading ends.
        assertTrue(mActivity.getSupportFragmentManager().findFragmentByTag("TrimControlFragment")
                instanceof VETrimLimitFragment);
        assertEquals(android.view.View.GONE, mActivity.findViewById(R.id.loading).getVisibility());
        assertEquals("00:06", text(R.id.estimate_total_time_txt));
        assertEquals("00:03", text(R.id.estimate_trim_time_txt));
    }

    @Test
    public void trimWithinLimitIsSavedAndReturned() throws Exception {
        open(request("clip.mp4", EXTRA + "output_duration_limit", "3000"));
        // The start thumb stays at 0, so the thumb at 3 s is moved back to 2.5 s on the 6 s bar.
        drag(3000, 2500, 6000);

        mActivity.findViewById(R.id.trim_area_save).performClick();
        Host.run(3000);

        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        Intent result = shadowOf(mActivity).getResultIntent();
        assertNotNull(result.getData());
        File saved = new File(result.getStringExtra("filePath"));
        assertTrue(saved.isFile());
        int duration = MediaFile.probe(saved.getPath()).getDurationMs();
        // The saved file's probed duration must be within 100 ms of 2500.
        assertTrue("duration " + duration, Math.abs(duration - 2500) <= 100);
    }

    @Test
    public void overSizeLimitReturnsMinus100WhenAsked() throws Exception {
        // A 50000-byte limit with the needResult extra set to true makes the editor finish at once
        // with result code -100.
        open(request("clip.mp4", EXTRA + "output_size_limit", "50000",
                "com.lge.mms.intent.extra.needResult_on_failureBySizeLimit", "true"));

        assertTrue(mActivity.isFinishing());
        assertEquals(-100, shadowOf(mActivity).getResultCode());
    }

    @Test
    public void overSizeLimitWithoutAskingForAResultShowsWhy() throws Exception {
        // Without that extra, the same limit ends with RESULT_CANCELED and the size_exceeded
        // toast.
        open(request("clip.mp4", EXTRA + "output_size_limit", "50000"));

        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
        assertEquals(mApp.getString(R.string.size_exceeded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void discardingReturnsCanceled() throws Exception {
        open(request("clip.mp4", EXTRA + "output_duration_limit", "3000"));

        // Back is sent as a key-up through onKeyUp, and the dialog's positive button confirms the
        // discard.
        mActivity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.run(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(500);

        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
    }

    @Test
    public void sourceOverUhdIsRefused() throws Exception {
        // The 4096x2160 source is refused while opening, with the not-supported toast.
        open(request("uhd4096x2160.mp4", EXTRA + "output_duration_limit", "3000"));

        assertTrue(mActivity.isFinishing());
        assertEquals(mApp.getString(R.string.vs_not_supported_video_type), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetAfterATrimBringsBackTheWholeClip() throws Exception {
        // Without any limit the editor offers trim, middle cut and reset.
        Intent request = request("clip.mp4");
        // Replaces the main-package component that request set with this package's VEMainActivity.
        request.setClassName(mApp, VEMainActivity.class.getName());
        open(request);
        // Dragging the end thumb from 6 s to 4 s and pressing the trim bubble leaves a 4 s total.
        drag(6000, 4000, 6000);
        mActivity.findViewById(R.id.trim_bubble_trim).performClick();
        Host.run(1500);
        assertEquals("00:04", text(R.id.estimate_total_time_txt));

        // The reset button is pressed with reset_warning_popup_value already true in
        // com.lge.videostudio_preferences, and the test answers no dialog afterwards.
        mActivity.getSharedPreferences("com.lge.videostudio_preferences", 0).edit()
                .putBoolean("reset_warning_popup_value", true).commit();
        mActivity.findViewById(R.id.trim_reset_btn).performClick();
        Host.run(1500);

        assertEquals("00:06", text(R.id.estimate_total_time_txt));
    }

    @Test
    public void pickingALargerResolutionShortensTheTrimToTheSizeLimit() throws Exception {
        // 120000 bytes at QCIF (17600 bytes/s after the reserve) allow 4 s; at VGA (65600) 1 s.
        open(request("clip.mp4", EXTRA + "output_size_limit", "120000",
                EXTRA + "output_video_resolution", "qcif,vga"));
        // The first listed resolution, qcif at 176x144, is the initial choice.
        assertEquals("00:04", text(R.id.estimate_trim_time_txt));
        assertEquals("176x144", text(R.id.estimate_trim_resolution_txt));

        mActivity.findViewById(R.id.resolution_btn).performClick();
        Host.run(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Host.run(500);

        // Picking VGA lowers the allowed trim to 1 s and updates the resolution label.
        assertEquals("00:01", text(R.id.estimate_trim_time_txt));
        assertEquals("640x480", text(R.id.estimate_trim_resolution_txt));
    }
}
