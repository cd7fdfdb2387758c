/*
 * Launches the editor with the permission-check action and checks both answers. With both storage
 * permissions granted, it finishes at once with RESULT_OK and a result extra. Without them, it
 * requests both and finishes with no result intent.
 */
package com.lge.videostudio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class VEMainActivityPermissionCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only create runs, because the check and the finish happen there; setClassName makes the
     * intent explicit, so it reaches this activity whatever its action.
     */
    private VEMainActivity check() {
        Intent intent = new Intent("FOR_CHECK_PERMISSION").setClassName(app, VEMainActivity.class.getName());
        return Robolectric.buildActivity(VEMainActivity.class, intent).create().get();
    }

    @Test
    public void withThePermissionsTheResultIsPermissionGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VEMainActivity activity = check();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("permission_granted", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void withoutThemTheyAreAskedForAndNoResultIsGiven() {
        VEMainActivity activity = check();
        assertTrue(activity.isFinishing());
        // RESULT_CANCELED is also what an activity reports when it never set a result, so together
        // with the null intent this shows no result was given.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, asked.requestedPermissions.length);
        assertNull(shadowOf(activity).getResultIntent());
    }
}
