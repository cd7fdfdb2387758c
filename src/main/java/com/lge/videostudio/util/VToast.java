/*
 * Shows short-lived messages while keeping only one plain toast and one anchored toast alive at a
 * time. Each new message cancels the previous one of the same kind before showing.
 */
package com.lge.videostudio.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class VToast {

    /**
     * The two slots are independent, so a plain toast and an anchored toast can be visible
     * together.
     */
    private static Toast sToast = null;
    private static Toast sCustomToast = null;

    /**
     * Drops references to current toasts without cancelling them.
     */
    public static void init() {
        sToast = null;
        sCustomToast = null;
    }

    public static void show(Context context, int stringId) {
        VToast.show(context, stringId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String message) {
        VToast.show(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String message, int duration) {
        if (context == null) {
            return;
        }
        if (sToast == null) {
            sToast = Toast.makeText(context, message, duration);
        } else {
            // Cancelling the old toast first stops queued messages from piling up behind each
            // other.
            sToast.cancel();
            sToast = Toast.makeText(context, message, duration);
        }
        sToast.show();
    }

    public static void show(Context context, int stringId, int duration) {
        if (context == null) {
            return;
        }
        if (sToast == null) {
            sToast = Toast.makeText(context, stringId, duration);
        } else {
            sToast.cancel();
            sToast = Toast.makeText(context, stringId, duration);
        }
        sToast.show();
    }

    public static void showCustom(Context context, int stringId, View anchor) {
        VToast.showCustom(context, stringId, Toast.LENGTH_SHORT, anchor);
    }

    /**
     * Places the toast's top-left at the anchor's global left edge, offset downward by the
     * anchor's height. The anchor must be non-null.
     */
    private static void showCustom(Context context, int stringId, int duration, View anchor) {
        if (context == null) {
            return;
        }
        if (sCustomToast != null) {
            sCustomToast.cancel();
        }
        sCustomToast = Toast.makeText(context, stringId, duration);
        Rect anchorRect = new Rect();
        anchor.getGlobalVisibleRect(anchorRect);
        sCustomToast.setGravity(Gravity.TOP | Gravity.LEFT, anchorRect.left, anchor.getHeight());
        sCustomToast.show();
    }

}
