/*
 * Checks the triple-shot path of VEThemeActivityImpDialogInterface. A copy of clip.mp4 in external
 * DCIM is given three embedded image entries through nxSCMBSDK. The activity is then launched with
 * the triple action and that file's path under "triple_save". After 3 s of Host.run the test taps
 * the save-a-copy button and waits again. It then expects RESULT_OK and a result intent whose
 * "result_uri" extra equals its data URI. Host.Scanner is installed as a shadow for every test in
 * the class.
 */
package com.lge.videostudio.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.lanlaza.scmbsdk.nxImageEntry;
import com.lanlaza.scmbsdk.nxSCMBSDK;
import com.lge.videostudio.R;
import com.lge.videostudio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Scanner.class)
public class VEThemeActivityImpDialogInterfaceTest {

    private static String media(String name) {
        // Resolves the file under the test resources' media folder through the class loader and
        // returns its file-system path. A missing resource makes getResource return null, so the
        // call throws NullPointerException.
        return VEThemeActivityImpDialogInterfaceTest.class.getClassLoader().getResource("media/" + name).getPath();
    }

    @Test
    public void aTripleShotOpensOnItsPicturesAndSavesACopy() throws Exception {
        // Sends Robolectric's log output to standard out, so the activity's log lines show up in
        // the test output.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Host.device(null);
        // a triple shot: a video with its three pictures embedded, as the camera saves it
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/triple.mp4");
        video.getParentFile().mkdirs();
        // Files.copy without options throws if triple.mp4 already exists, so the test depends on
        // starting with an empty external storage directory.
        Files.copy(new File(media("clip.mp4")).toPath(), video.toPath());
        // Three entries are written into the video: the first and third both come from photo1.jpg,
        // and the second comes from photo2.jpg.
        nxSCMBSDK.createInstance(video.getPath()).setImageEntries(new nxImageEntry[]{
                nxImageEntry.createEntry(media("photo1.jpg"), 4096, 4096),
                nxImageEntry.createEntry(media("photo2.jpg"), 4096, 4096),
                nxImageEntry.createEntry(media("photo1.jpg"), 4096, 4096)});

        Intent triple = new Intent("com.lge.videostudio.intent.action.triple")
                .setClassName(app, VEThemeActivityImpDialogInterface.class.getName())
                .putExtra("triple_save", video.getPath());
        Activity activity = Robolectric.buildActivity(VEThemeActivityImpDialogInterface.class, triple).setup().get();
        Host.run(3000);
        activity.findViewById(R.id.theme_triple_save_a_copy_button).performClick();
        Host.run(3000);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri uri = shadowOf(activity).getResultIntent().getParcelableExtra("result_uri");
        assertNotNull(uri);
        // The saved copy's URI must arrive twice: as the result_uri extra and as the intent's
        // data.
        assertEquals(uri, shadowOf(activity).getResultIntent().getData());
    }
}
