/*
 * Checks that the external event receiver passes system events on to its owner, and stops once
 * unregistered. Owner records each callback as a string in arrival order, so one list comparison
 * covers battery, call state, storage, screen, power saver, status bar and cover events. The cover
 * events are raised by invoking, directly, the callbacks held by the receiver's cover manager,
 * which are read by reflection.
 */
package com.lge.videostudio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;

import com.lge.systemservice.core.SmartCoverManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VEExtEventReceiverTest {

    /** The owning screen, as the editor activities are: it hears every event. */
    static class Owner extends ContextWrapper implements VEExtEventReceiver.VEExtEventInterface {
        /**
         * Every callback appends here, so the order of entries is the order of delivery.
         */
        final List<String> events = new ArrayList<>();

        Owner(Context base) {
            super(base);
        }

        public void onBatteryReceiver(int level, boolean init) { events.add("battery " + level + " " + init); }
        public void onSmartCoverStateChanged(int status) { events.add("cover " + status); }
        public void onLockScreenReceiver(Intent intent) { events.add(intent.getAction()); }
        public void onPowerOffReceiver(Intent intent) { events.add(intent.getAction()); }
        public void onCallFloatingReceiver(Intent intent) { events.add(intent.getAction()); }
        public void onSDCardReceiver(Intent intent) { events.add(intent.getAction()); }
        public void onAudioFocusChange(int focusChange) { events.add("focus " + focusChange); }
        public void onCallStateChange(int state) { events.add("call " + state); }
        public void onUsbStorageReceiver(Intent intent) { events.add(intent.getAction()); }
        public void onStatusbarChange(Intent intent) { events.add(intent.getAction()); }
        public void onPowerSaverChanged() { events.add("power saver"); }
    }

    @Test
    public void storageScreenPowerAndCoverEventsReachTheOwnerUntilUnregistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sent before registering, so the battery level 42 is already sticky when the receiver
        // registers.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
        Owner owner = new Owner(app);
        VEExtEventReceiver receiver = new VEExtEventReceiver(owner);
        // Both register steps run, mirroring the two unregister steps, which run in reverse order
        // at the end.
        receiver.registerOnCreate();
        receiver.registerOnStart();

        // Media intents carry the volume path as their data Uri.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///storage/sdcard1")));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        app.sendBroadcast(new Intent("com.lge.statusbar.expanded"));
        // Nothing above is delivered until the main looper runs; idling then delivers the queued
        // broadcasts in the order they were sent.
        shadowOf(Looper.getMainLooper()).idle();
        // The cover service calls back whatever was registered with it.
        SmartCoverManager cover = ReflectionHelpers.getField(receiver, "mSmartCoverManager");
        List<SmartCoverManager.CoverCallback> callbacks = ReflectionHelpers.getField(cover, "mCallbacks");
        // A copy is iterated, so a callback that changes the live list cannot break the loop.
        for (SmartCoverManager.CoverCallback callback : new ArrayList<>(callbacks)) {
            callback.onStateChanged(1);
        }

        // The sticky battery state comes once from registering and once as a broadcast; the call
        // state is told on listening.
        assertEquals(List.of("battery 42 false", "battery 42 true", "call 0", Intent.ACTION_MEDIA_EJECT, Intent.ACTION_SCREEN_OFF, "power saver",
                "com.lge.statusbar.expanded", "cover 1"), owner.events);

        // The list of 8 events is already asserted above, so any broadcast that reached the owner
        // after this would raise the count.
        receiver.unregisterOnStop();
        receiver.unregisterOnDestory();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///storage/sdcard1")));
        shadowOf(Looper.getMainLooper()).idle();
        // Still 8: the unmount broadcast sent after unregistering was not delivered.
        assertEquals(8, owner.events.size());
        // The list read before unregistering is checked, so emptiness means the receiver removed
        // its cover callback.
        assertTrue(callbacks.isEmpty());
    }
}
