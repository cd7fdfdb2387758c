/*
 * Drives the asset download receiver by calling its onReceive directly with request intents, and
 * reads its answers from the broadcasts the shadowed application recorded. The one test takes a
 * package through install, install check and delete. A zip holding an asset.json for index 31 is
 * installed, the asset package manager is then asked for that index, and after deletion the same
 * check answers fail.
 */
package com.lge.videostudio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanlaza.nexeditorsdk.nexAssetPackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VEAssetDownloadBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final VEAssetDownloadBroadcastReceiver receiver = new VEAssetDownloadBroadcastReceiver();

    /** Sends action to the receiver and returns the last broadcast it sent with that action, waiting for it. */
    private Intent answer(Intent request, String answerAction) throws Exception {
        // Only broadcasts sent after this count. Without this, the second install check would
        // match the first check's pass answer, which is still in the recorded list.
        int before = shadowOf(app).getBroadcastIntents().size();
        receiver.onReceive(app, request);
        for (int i = 0; i < 200; i++) {
            // Idling runs whatever the receiver posted to the main looper. The sleep between
            // rounds lets a reply that is not ready on the first idle still be found.
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // The scan goes from newest to oldest, so it returns the last matching answer.
            for (int j = sent.size() - 1; j >= before; j--) {
                if (answerAction.equals(sent.get(j).getAction())) {
                    return sent.get(j);
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void installsADownloadedPackageThenAnswersInstallCheckAndDeleteRequest() throws Exception {
        // The install runs with read-storage permission granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File zip = new File(app.getCacheDir(), "download.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("asset.json"));
            // The asset's idx, 31, is the number that the answers and the asset manager lookups
            // below must report.
            out.write(("{\"idx\":31,\"assetId\":\"com.example.theme.sunny\",\"name\":\"Sunny\",\"category\":\"Template\","
                    + "\"items\":[{\"id\":\"com.example.theme.sunny.t\",\"category\":\"template\",\"type\":\"ItemTemplate\"}]}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        String prefix = "com.lge.videostudio.intent.action.";

        Intent result = answer(new Intent(prefix + "library_downloaded").putExtra("asset_path", zip.getPath()),
                prefix + "library_install_result");
        assertEquals("pass", result.getStringExtra("result"));
        assertEquals(31, result.getIntExtra("asset_index", -1));
        // The install result is addressed to a component in that package, not sent as an open
        // broadcast.
        assertEquals("com.lge.lgworld", result.getComponent().getPackageName());
        assertNotNull(nexAssetPackageManager.getAssetPackageManager(app).getInstalledAssetByIdx(31));
        // This keeps the last "asset_installed" broadcast. If none was sent, installed stays null
        // and the asserts below fail.
        Intent installed = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("asset_installed".equals(sent.getAction())) {
                installed = sent;
            }
        }
        assertEquals(31, installed.getIntExtra("index", -1));
        assertEquals("Template", installed.getStringExtra("category.alias"));

        Intent check = new Intent(prefix + "library_install_check").putExtra("asset_index", 31);
        assertEquals("pass", answer(check, prefix + "library_install_check_result").getStringExtra("result"));

        // The delete is asked for by index only, the same 31 the install reported.
        result = answer(new Intent(prefix + "library_delete_request").putExtra("asset_index", 31),
                prefix + "library_delete_request_result");
        assertEquals("pass", result.getStringExtra("result"));
        assertNull(nexAssetPackageManager.getAssetPackageManager(app).getInstalledAssetByIdx(31));
        // The same check intent now answers fail. The new count taken in answer skips the earlier
        // pass reply.
        assertEquals("fail", answer(check, prefix + "library_install_check_result").getStringExtra("result"));
    }
}
