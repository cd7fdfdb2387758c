/*
 * Plays the client of the external save service. Each test binds a service controller with request
 * extras, sends what=0 from a Messenger, then steps the host with Host.run until a reply of a
 * given what arrives. Replies are copied into one list in arrival order: what=1 is progress, 2 a
 * finished save with the saved Uri, and -1 an error with its code in arg1. A what=3 message
 * carries the next item for a continued save. Saved files are found through the content resolver's
 * _data column, and every controller created is destroyed after each test.
 */
package com.lge.videostudio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lge.videostudio.R;
import com.lge.videostudio.host.Host;
import com.lanlaza.scmbsdk.nxSCMBSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** The camera's side: binds with the request in the intent and talks through Messengers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Scanner.class)
public class VEExternalSaveServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Message> replies = new ArrayList<>();
    /**
     * Runs on the main looper, so replies are handled whenever the looper is run during the host's
     * stepping.
     */
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a message after it is handled, so a copy is kept instead of the
            // original.
            Message copy = Message.obtain();
            copy.copyFrom(msg);
            replies.add(copy);
            // Set only by the cancel test: each progress reply sends what=-1 back to the service's
            // Messenger.
            if (msg.what == 1 && cancelOnProgress != null) {
                try {
                    send(cancelOnProgress, -1);
                } catch (RemoteException e) {
                    // handleMessage cannot throw a checked exception, so a failed send fails the
                    // test this way.
                    throw new AssertionError(e);
                }
            }
        }
    });
    private File video;
    private Messenger cancelOnProgress;
    /**
     * Every controller built by bind is kept so tearDown can destroy it.
     */
    private final List<ServiceController<VEExternalSaveService>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        video = new File(camera, "slomo120.mp4");
        // The file is replaced on each run, so a leftover copy from an earlier test does not
        // matter. The resource path is relative to the working directory.
        Files.copy(new File("src/test/resources/media/slomo120.mp4").toPath(), video.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    @After
    public void tearDown() {
        // The camera unbinds; the service lets the engine go for the next test.
        for (ServiceController<VEExternalSaveService> controller : services) {
            controller.destroy();
        }
    }

    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Binds as the camera does and sends what=0; returns the service's Messenger. */
    private Messenger requestSlowMotionSave() throws RemoteException {
        return requestSave("slomo_save");
    }

    private Messenger requestSave(String kind) throws RemoteException {
        Intent intent = new Intent().setClassName(app, VEExternalSaveService.class.getName());
        // The extra named by kind carries the Uri that Host.addMedia returns for the video, so the
        // same helper serves both slow-motion and HDR requests.
        intent.putExtra(kind, Host.addMedia(video.getPath()));
        intent.putExtra("slomo_save_taskid", 7);
        intent.putExtra("client_package", "com.example.camera");
        intent.putExtra("client_class", "com.example.camera.Camera");
        return bind(intent);
    }

    private Messenger bind(Intent intent) throws RemoteException {
        ServiceController<VEExternalSaveService> controller =
                Robolectric.buildService(VEExternalSaveService.class, intent).create();
        services.add(controller);
        // onBind is called directly instead of through bindService; the returned binder is wrapped
        // to send to the service.
        Messenger messenger = new Messenger(controller.get().onBind(intent));
        send(messenger, 0);
        return messenger;
    }

    private void send(Messenger service, int what) throws RemoteException {
        // Every request sets replyTo to the client, which is where the service sends replies.
        Message msg = Message.obtain(null, what);
        msg.replyTo = client;
        service.send(msg);
    }

    /**
     * The wait advances in steps of 200, so a budget of 20000 gives up to 100 Host.run calls and
     * 3000 gives 15. It returns the first reply with that what in arrival order, or null when the
     * budget runs out.
     */
    private Message runUntilReply(int what, long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 200) {
            Host.run(200);
            for (Message m : replies) {
                if (m.what == what) {
                    return m;
                }
            }
        }
        return null;
    }

    private File savedFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Gallery/Quick Video Editor");
    }

    @Test
    public void slowMotionSaveRepliesProgressThenTheSavedUri() throws Exception {
        grant();
        requestSlowMotionSave();

        Message done = runUntilReply(2, 20000);
        // The first reply must be progress, even though the finished reply was what ended the
        // wait.
        assertEquals(1, replies.get(0).what);
        Uri saved = done.getData().getParcelable("slomo_save_result_path");
        // The _data column gives the saved file's path, which must sit in the editor's gallery
        // folder and be non-empty.
        try (Cursor c = app.getContentResolver().query(saved, new String[]{"_data"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            File file = new File(c.getString(0));
            assertEquals(savedFolder(), file.getParentFile());
            assertTrue(file.length() > 0);
        }
    }

    @Test
    public void cancelStopsTheSaveWithoutReplyAndLeavesNoFile() throws Exception {
        grant();
        // The camera's user cancels as soon as the first progress is shown.
        cancelOnProgress = requestSlowMotionSave();
        // A fixed run, not runUntilReply, since after cancelling neither a finished nor an error
        // reply is expected.
        Host.run(3000);
        assertEquals(1, replies.get(0).what);
        assertFalse(replies.stream().anyMatch(m -> m.what == 2 || m.what == -1));
        String[] left = savedFolder().list();
        // list() returns null when the folder was never created, and that is counted as no files.
        assertEquals(0, left == null ? 0 : left.length);
    }

    @Test
    public void aContinuedSaveTakesItsVideoFromTheMessage() throws Exception {
        grant();
        Messenger service = requestSlowMotionSave();
        runUntilReply(2, 20000);
        // Cleared so the wait below cannot return the first save's what=2 reply.
        replies.clear();
        File next = new File(video.getParentFile(), "clip.mp4");
        Files.copy(new File("src/test/resources/media/clip.mp4").toPath(), next.toPath(),
                StandardCopyOption.REPLACE_EXISTING);

        // what=3 carries the next video's Uri as obj. No replyTo is set here, yet the test expects
        // the reply to reach the client given with the first request.
        Message msg = Message.obtain(null, 3, Host.addMedia(next.getPath()));
        service.send(msg);
        Uri saved = runUntilReply(2, 20000).getData().getParcelable("slomo_save_result_path");
        try (Cursor c = app.getContentResolver().query(saved, new String[]{"_data"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The saved name starts with "clip", the second video's name, showing the second save
            // used the message's video and not the first.
            assertTrue(new File(c.getString(0)).getName().startsWith("clip"));
        }
    }

    @Test
    public void hdrSaveRepliesTheSavedUriUnderItsOwnKey() throws Exception {
        grant();
        requestSave("hdr_save");

        Message done = runUntilReply(2, 20000);
        // HDR saves report under "save_result_path", not the slow-motion key.
        Uri saved = done.getData().getParcelable("save_result_path");
        try (Cursor c = app.getContentResolver().query(saved, new String[]{"_data"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(new File(c.getString(0)).length() > 0);
        }
    }

    @Test
    public void tripleShotsOfThreeCameraPicturesAreSavedWithThePicturesEmbedded() throws Exception {
        grant();
        // Three picture Uris go under "triple_save", with no task id or client extras.
        Messenger service = bind(new Intent().setClassName(app, VEExternalSaveService.class.getName())
                .putExtra("triple_save", pictures("a")));

        File saved = savedFile(runUntilReply(2, 20000), "save_result_path");
        // The saved video is named after the first picture: a1.jpg gives a1.mp4.
        assertEquals("a1.mp4", saved.getName());
        assertTrue(saved.length() > 0);
        // The saved file must embed all three pictures as image entries.
        assertEquals(3, nxSCMBSDK.createInstance(saved.getPath()).getImageEntries().length);
        // The next triple shot comes in the message.
        replies.clear();
        // A continued triple save sends the whole picture list as obj; pictures("b") gives b1.mp4.
        service.send(Message.obtain(null, 3, pictures("b")));
        assertEquals("b1.mp4", savedFile(runUntilReply(2, 20000), "save_result_path").getName());
    }

    /**
     * Copies photo1 to photo3 next to the video under the prefix, e.g. "a" gives a1.jpg, a2.jpg,
     * a3.jpg, and returns their Uris in that order.
     */
    private ArrayList<Uri> pictures(String prefix) throws Exception {
        ArrayList<Uri> pictures = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            File picture = new File(video.getParentFile(), prefix + i + ".jpg");
            Files.copy(new File("src/test/resources/media/photo" + i + ".jpg").toPath(), picture.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            pictures.add(Host.addMedia(picture.getPath()));
        }
        return pictures;
    }

    private File savedFile(Message done, String key) {
        Uri saved = done.getData().getParcelable(key);
        try (Cursor c = app.getContentResolver().query(saved, new String[]{"_data"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return new File(c.getString(0));
        }
    }

    @Test
    public void startingWithTheTaskIdConfirmsThePermissionByBroadcast() {
        Intent intent = new Intent().setClassName(app, VEExternalSaveService.class.getName());
        intent.putExtra("slomo_save_taskid", 7);
        // Started, not bound: the task id alone makes the service answer with a broadcast.
        Robolectric.buildService(VEExternalSaveService.class, intent).create().startCommand(0, 1);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent sent = broadcasts.get(broadcasts.size() - 1);
        assertEquals("slomo_service_permission_confirmed", sent.getAction());
        // The task id 7 comes back under an extra key equal to the action name.
        assertEquals(7, sent.getIntExtra("slomo_service_permission_confirmed", -1));
    }

    private Message assertError(int code) throws Exception {
        // Errors come back within 3000 as what=-1, with the code in arg1.
        Message error = runUntilReply(-1, 3000);
        assertEquals(code, error.arg1);
        return error;
    }

    @Test
    public void withoutStoragePermissionTheErrorIsMinus100() throws Exception {
        // No permissions are granted here, so the save fails with -100 and no error token.
        requestSlowMotionSave();
        assertFalse(assertError(-100).getData().containsKey("slomo_error_token"));
    }

    @Test
    public void withoutRoomToStartTheErrorIsMinus94() throws Exception {
        grant();
        // Only 1000 free blocks of 4096 bytes, about 4 MB, so the save refuses to start. The error
        // token is then the storage-full text.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 1000, 1000);
        requestSlowMotionSave();
        assertEquals(app.getString(R.string.internal_storage_full),
                assertError(-94).getData().getString("slomo_error_token"));
    }

    @Test
    public void aVideoUnderTwoSecondsGivesMinus95() throws Exception {
        grant();
        // The video field is swapped before the request, so requestSave sends the short clip
        // instead.
        video = new File(video.getParentFile(), "short.mp4");
        Files.copy(new File("src/test/resources/media/short.mp4").toPath(), video.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        requestSlowMotionSave();
        assertError(-95);
    }

    @Test
    public void aSecondRequestWhileSavingGivesMinus99() throws Exception {
        grant();
        Messenger service = requestSlowMotionSave();
        // A second what=0 on the same Messenger while the first save runs is refused with -99.
        send(service, 0);
        assertError(-99);
    }
}
