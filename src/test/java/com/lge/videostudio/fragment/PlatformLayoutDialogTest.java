/*
 * Robolectric tests that show two dialog fragments inside a small FragmentActivity host and check
 * the views they build, looked up by platform ids. Each test shows its fragment through the host's
 * support fragment manager and idles the main looper before reading getDialog(). The first test
 * feeds a progress value into the saving dialog and reads back the bar and the percent text. The
 * second unchecks the warning's box, presses the positive button, and expects the host's reset
 * callback to fire and the unchecked state to be stored in the app's default shared preferences.
 */
package com.lge.videostudio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.videostudio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Dialogs built from the platform's numbered layouts (package 0x02 of the resource table).
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformLayoutDialogTest {

    @Test
    public void encodingProgressDialogShowsTitleAndPercent() {
        // setupActivity takes the host through create, start and resume, so its fragment manager
        // can commit the show transaction.
        Host host = Robolectric.setupActivity(Host.class);
        VEEncodingProgressFragment fragment = new VEEncodingProgressFragment();
        fragment.show(host.getSupportFragmentManager(), VEEncodingProgressFragment.TAG);
        // show() only schedules the transaction, so getDialog() is null and the dialog is not
        // showing until the main looper has run it.
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        // the dialog's own message view has the same id, so look inside the custom view
        View body = dialog.findViewById(android.R.id.custom);
        assertEquals(host.getString(R.string.vs_saving),
                ((TextView) body.findViewById(android.R.id.message)).getText().toString());
        // One call must move the bar and the label together: 42 gives progress 42 and the text
        // "42%".
        fragment.updateProgress(42);
        assertEquals(42, ((ProgressBar) body.findViewById(android.R.id.progress)).getProgress());
        assertEquals("42%", ((TextView) body.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void trimResetWarningStoresUncheckedBoxAndResets() {
        Host host = Robolectric.setupActivity(Host.class);
        VETrimResetWarningDialogFragment fragment = new VETrimResetWarningDialogFragment();
        fragment.show(host.getSupportFragmentManager(), VETrimResetWarningDialogFragment.TAG);
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertEquals(host.getString(R.string.vs_revert_message_new2),
                ((TextView) dialog.findViewById(android.R.id.text1)).getText().toString());
        // The box starts checked, so unchecking it is the change the stored preference must
        // reflect.
        CheckBox box = (CheckBox) dialog.findViewById(android.R.id.checkbox);
        assertTrue(box.isChecked());
        box.setChecked(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the button click posted, so the callback flag and the preference are
        // settled before they are checked.
        ShadowLooper.idleMainLooper();

        assertTrue(host.resetClicked);
        // The read defaults to true, so the assertion passes only if the fragment actually wrote
        // false under that key.
        assertFalse(host.getSharedPreferences("com.lge.videostudio_preferences", Context.MODE_PRIVATE)
                .getBoolean("reset_warning_popup_value", true));
    }

    /**
     * Answers the fragments' communication interface; every callback is empty except the
     * trim-reset one, which sets a flag the test reads.
     */
    public static class Host extends FragmentActivity
            implements VEBaseDialogFragment.DialogFragmentCommunicationInterface {
        /**
         * Set only by onTrimResetButtonClicked, which the warning's positive button reaches.
         */
        boolean resetClicked;

        @Override public void onFirstThumbnailLoadCancelButtonClicked() { }
        @Override public void onAddedContentThumbnailLoadCancelButtonClicked() { }
        @Override public void onResolutionSelected(int resolution) { }
        @Override public void onHighlightTimeSelected(int time) { }
        @Override public void onKinemasterDownloadSelected() { }
        @Override public void onKinemasterLaunchSelected() { }
        @Override public void onSmartworldDownloadSelected() { }
        @Override public void onSmartworldEnabledSelected() { }
        @Override public void onEditingCanceled(boolean discardEncodedFile) { }
        @Override public void onDialogShowing() { }
        @Override public void onDialogDismissing(boolean isNeedVideoResumeAfterDismiss) { }
        @Override public void onHighLightDialogButtonClicked(boolean isApart, int leftVolume) { }
        @Override public void onEncodingCanceled() { }
        @Override public void onStyleTextUpdate(String filterName, String text) { }
        @Override public void onStorageFullDialogOkClicked(int requiredSize, int availableSize) { }
        @Override public void onTrimResetButtonClicked() { resetClicked = true; }
    }
}
