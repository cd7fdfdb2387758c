/*
 * Works out how far app content must be pushed away from a display notch and applies that space to
 * views, action bars and clamped positions. Every padding, margin and clamp helper starts from
 * getNotchPadding, which reads the cutout inset for the current rotation and caches it in a static
 * field. Most helpers do nothing, or return their input unchanged, unless NOTCH_DISPLAY is true.
 * They branch on getDefaultDisplayRotation and often on multi-window mode. setDisplayCutoutMode
 * sets the window's cutout mode and clears the cached padding, so the next read matches the new
 * orientation.
 */
package com.lge.videostudio.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.RemoteException;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.RelativeLayout;

import com.android.internal.widget.ActionBarContainer;
import com.lge.config.Features2;

import java.util.Objects;

public class VENotchDisplayUtils {

    public static final String TAG = "VENotchDisplayUtils";

    /**
     * Read once at class load from the device's display-shape feature; when it is false, the notch
     * helpers below leave views untouched and return 0 or their input.
     */
    public static final boolean NOTCH_DISPLAY = Objects.equals(Features2.lge_display_shape().get(), "NOTCH");
    /**
     * Cached notch inset in pixels, shared by all callers; 0 means "not yet known", and
     * setDisplayCutoutMode resets it to 0.
     */
    private static int mNotchPaddding = 0;
    /**
     * One DisplayInfo reused as the output buffer of every getDisplayInfo call, so each read
     * overwrites the previous contents.
     */
    private static final DisplayInfo mInfo = new DisplayInfo();

    /**
     * Returns the cutout's safe inset on the edge where the notch sits for the current rotation:
     * top at ROTATION_0, left at ROTATION_90, right at ROTATION_270. At ROTATION_180, or when the
     * rotation is -1, no branch assigns a value, so the result stays 0.
     */
    public static int getNotchPadding(Context context) {
        if (NOTCH_DISPLAY) {
            // A cached 0 cannot be told apart from "unset", so a zero inset is re-read from the
            // display on every call.
            if (mNotchPaddding != 0) {
                VLog.d(TAG, "stored mNotchPadding : " + mNotchPaddding);
                return mNotchPaddding;
            }
            try {
                context.getDisplay().getDisplayInfo(mInfo);
                if (mInfo.displayCutout != null) {
                    if (getDefaultDisplayRotation() == Surface.ROTATION_0)
                        mNotchPaddding = mInfo.displayCutout.getSafeInsetTop();
                    else if(getDefaultDisplayRotation() == Surface.ROTATION_90)
                        mNotchPaddding = mInfo.displayCutout.getSafeInsetLeft();
                    else if(getDefaultDisplayRotation() == Surface.ROTATION_270)
                        mNotchPaddding = mInfo.displayCutout.getSafeInsetRight();
                    VLog.d(TAG, "mNotchPadding : " + mNotchPaddding);
                    return mNotchPaddding;
                } else {
                    VLog.w(TAG, "DisplayCutout null");
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Sets only horizontal padding on the view and forces top and bottom padding to 0. At
     * ROTATION_90 the notch inset is added on the left. At ROTATION_270 it goes on the right,
     * gated by addLeftOnlyOnSide. In every other case only originalPadding is kept on the left.
     */
    public static void updateNotchPadding(boolean addPadding, boolean addLeftOnlyOnSide, View view, Context context, boolean checkRectBounds, int originalPadding) {
        if (NOTCH_DISPLAY) {
            int notchPadding = getNotchPadding(context);
            Rect rect = new Rect();

            if (view == null || context == null) {
                return;
            }

            ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // The visible display frame fetched above is consulted only when checkRectBounds is
            // true.
            switch (getDefaultDisplayRotation()) {
                case Surface.ROTATION_90:
                    //  if window width == display width
                    if (checkRectBounds) {
                        // A frame starting at x = 0 means the window reaches the left screen edge,
                        // where the left inset applies; otherwise the notch padding is left out.
                        if (rect.left == 0) {
                            view.setPadding(originalPadding + (addPadding ? notchPadding : 0), 0, 0, 0);
                        } else {
                            view.setPadding(originalPadding, 0, 0, 0);
                        }
                    } else {
                        view.setPadding(originalPadding + (addPadding ? notchPadding : 0), 0, 0, 0);
                    }
                    break;
                case Surface.ROTATION_270:
                    //  if window width == display width
                    if (checkRectBounds) {
                        // A frame starting at 0, or exactly at the navigation bar size, gets no
                        // right-side notch padding. Any other left offset gets the inset on the
                        // right.
                        if (rect.left == 0 || rect.left == getNavigationBarHeight(context)) {
                            view.setPadding(originalPadding, 0, 0, 0);
                        } else {
                            view.setPadding(originalPadding, 0, (addLeftOnlyOnSide ? notchPadding : 0), 0);
                        }
                    } else {
                        view.setPadding(originalPadding, 0, (addLeftOnlyOnSide ? notchPadding : 0), 0);
                    }
                    break;
                // ROTATION_0, ROTATION_180 and the -1 error value all fall through to the reset
                // below.
                case Surface.ROTATION_0:
                    // Reserved for hardware navi bar visibillity
                case Surface.ROTATION_180:
                    // Reserved for hardware navi bar visibillity
                default:
                    view.setPadding(originalPadding, 0, 0, 0);
            }
        }
    }

    /**
     * Applies the same rotation rules as updateNotchPadding to the app's own action bar container,
     * with no base padding. It returns quietly if that container is missing or is not an
     * ActionBarContainer.
     */
    public static void updateNotchActionBar(boolean addPadding, boolean addLeftOnlyOnSide, Context context, boolean checkRectBounds) {
        if (NOTCH_DISPLAY) {
            Rect rect = new Rect();
            int notchPadding = getNotchPadding(context);

            View originalView = ((Activity)context).getWindow().getDecorView();
            originalView.getWindowVisibleDisplayFrame(rect);
            ViewGroup view = originalView.findViewById(com.lge.videostudio.R.id.action_bar_container);
            if (view == null) {
                return;
            }
            if (!(view instanceof ActionBarContainer)) {
                return;
            }

            switch (getDefaultDisplayRotation()) {
                case Surface.ROTATION_90:
                    //  if window width == display width
                    if (checkRectBounds) {
                        if (rect.left == 0) {
                            view.setPadding((addPadding ? notchPadding : 0), 0, 0, 0);
                        } else {
                            view.setPadding(0, 0, 0, 0);
                        }
                    } else {
                        view.setPadding((addPadding ? notchPadding : 0), 0, 0, 0);
                    }
                    break;
                case Surface.ROTATION_270:
                    //  if window width == display width
                    if (checkRectBounds) {
                        if (rect.left == 0 || rect.left == getNavigationBarHeight(context)) {
                            view.setPadding(0, 0, 0, 0);
                        } else {
                            view.setPadding(0, 0, (addLeftOnlyOnSide ? notchPadding : 0), 0);
                        }
                    } else {
                        view.setPadding(0, 0, (addLeftOnlyOnSide ? notchPadding : 0), 0);
                    }
                    break;
                case Surface.ROTATION_0:
                    // Reserved for hardware navi bar visibillity
                case Surface.ROTATION_180:
                    // Reserved for hardware navi bar visibillity
                default:
                    view.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * In landscape, tablets read the framework dimension navigation_bar_height_landscape and other
     * devices read navigation_bar_width. In portrait it reads navigation_bar_height. The result is
     * 0 for a null context or when getIdentifier finds nothing and returns 0.
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        if (context != null) {
            int resourceId = 0;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (VESettings.IS_DEVICE_TABLET) {
                    // split navi bar ww case
                    resourceId = context.getResources().getIdentifier("navigation_bar_height_landscape", "dimen", "android");
                } else {
                    // split navi bar ww case
                    resourceId = context.getResources().getIdentifier("navigation_bar_width", "dimen", "android");
                }
            } else {
                resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            }
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * Clamps a bubble x position away from the notch, using the rotation and frame left edge
     * passed in rather than reading them. For example, with a notch padding of 80 at ROTATION_90,
     * a position of 30 becomes 80. At ROTATION_270 with screenWidth 1440, a position of 1400
     * becomes min(1360, 1400) = 1360.
     */
    public static float calcNotchTrimBubblePosition(int rotation, float bubblePos, boolean checkRectBounds, Context context, float screenWidth, int rectLeft) {
        if (NOTCH_DISPLAY) {
            int notchPadding = getNotchPadding(context);
            switch (rotation) {
                case Surface.ROTATION_90:
                    //  if window width == display width
                    if (checkRectBounds) {
                        return (rectLeft == 0) ? Math.max(notchPadding, bubblePos) : bubblePos;
                    } else {
                        return Math.max(notchPadding, bubblePos);
                    }
                case Surface.ROTATION_270:
                    //  if window width == display width
                    if (checkRectBounds) {
                        return (rectLeft == 0 || rectLeft == getNavigationBarHeight(context)) ? bubblePos : Math.min(screenWidth - notchPadding, bubblePos);
                    } else {
                        return Math.min(screenWidth - notchPadding, bubblePos);
                    }
                case Surface.ROTATION_0:
                    // Reserved for hardware navi bar visibillity
                case Surface.ROTATION_180:
                    // Reserved for hardware navi bar visibillity
                default:
                    return bubblePos;
            }
        } else {
            return bubblePos;
        }
    }

    /**
     * Returns true only when the notch padding was actually applied as top padding. A rotated
     * display or multi-window mode clears all padding and returns false, and null arguments leave
     * the view untouched.
     */
    public static boolean addTopNotchPadding(View view, Context context) {
        if (NOTCH_DISPLAY && view != null && context != null) {
            if (getDefaultDisplayRotation() != Surface.ROTATION_0) {
                view.setPadding(0, 0, 0, 0);
                return false;
            }
            else if (((Activity)context).isInMultiWindowMode()) {
                view.setPadding(0, 0, 0, 0);
                return false;
            }
            else {
                view.setPadding(0, getNotchPadding(context), 0, 0);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * The view's layout params must be RelativeLayout params. The margin is added to the current
     * topMargin, so each qualifying call adds the notch height again.
     */
    public static void addTopNotchLayoutMargin(View view, Context context) {
        if (NOTCH_DISPLAY && view != null && context != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
            if (getDefaultDisplayRotation() == Surface.ROTATION_0 && !((Activity)context).isInMultiWindowMode()) {
                params.topMargin += getNotchPadding(context);
            }
            view.setLayoutParams(params);
        }
    }

    /**
     * Translation is reset to 0 first, so repeated calls do not stack. Integer division halves the
     * padding, e.g. 81 becomes 40.
     */
    public static void setTranslateYforNotch(View view, Context context) {
        if (NOTCH_DISPLAY && view != null && context != null) {
            view.setTranslationY(0);
            if (getDefaultDisplayRotation() == Surface.ROTATION_0
                    && !((Activity)context).isInMultiWindowMode()) {
                view.setTranslationY(getNotchPadding(context) / 2);
            }
        }
    }

    /**
     * Adds the notch height only in unrotated, single-window use; otherwise defaultHeight is
     * returned as is.
     */
    public static int getTopBackgroundHeight(int defaultHeight, Context context) {
        if (NOTCH_DISPLAY && context != null && !((Activity)context).isInMultiWindowMode() && getDefaultDisplayRotation() == Surface.ROTATION_0) {
            return defaultHeight + getNotchPadding(context);
        } else {
            return defaultHeight;
        }
    }

    /**
     * Same conditions as getTopBackgroundHeight, but adds the status bar height instead of the
     * notch height.
     */
    public static int getTopBackgroundHeightWithStatusBar(int defaultHeight, Context context) {
        if (NOTCH_DISPLAY && context != null && !((Activity) context).isInMultiWindowMode() && getDefaultDisplayRotation() == Surface.ROTATION_0) {
            return defaultHeight + getStatusBarHeight(context);
        } else {
            return defaultHeight;
        }
    }

    /**
     * Looks up the framework's action_bar_container id, not the app's own id used by
     * updateNotchActionBar. Top padding equal to the notch height is set only in unrotated,
     * single-window use; otherwise all padding is cleared.
     */
    public static void addActionbarTopPadding(Context context) {
        if (context != null) {
            Activity activity = (Activity) context;
            View view = activity.getWindow().getDecorView().findViewById(activity.getResources().getIdentifier("action_bar_container", "id", "android"));
            if (NOTCH_DISPLAY && context != null && !activity.isInMultiWindowMode() && getDefaultDisplayRotation() == Surface.ROTATION_0) {
                view.setPadding(0, getNotchPadding(context), 0, 0);
            } else {
                view.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Reads the rotation of the context's default display, not the window manager service.
     * ROTATION_90 and ROTATION_270 use the landscape status bar dimension, ROTATION_0 and
     * ROTATION_180 the portrait one. An unknown rotation or missing resource gives 0.
     */
    public static int getStatusBarHeight(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        int result = 0;

        int id = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                id = context.getResources().getIdentifier("status_bar_height_landscape", "dimen", "android");
                break;
            case Surface.ROTATION_270:
                id = context.getResources().getIdentifier("status_bar_height_landscape", "dimen", "android");
                break;
            case Surface.ROTATION_0:
                id = context.getResources().getIdentifier("status_bar_height_portrait", "dimen", "android");
                break;
            case Surface.ROTATION_180:
                id = context.getResources().getIdentifier("status_bar_height_portrait", "dimen", "android");
                break;
            default:
                // do nothing
        }
        if (id > 0) {
            result = context.getResources().getDimensionPixelSize(id);
        }
        return result;
    }

    /**
     * Returns -1 when the window manager call fails. Since -1 matches no Surface rotation
     * constant, callers fall into their default branches.
     */
    public static int getDefaultDisplayRotation() {
        try {
            return WindowManagerGlobal.getWindowManagerService().getDefaultDisplayRotation();
        } catch (RemoteException e) {
            return -1;
        }
    }

    /**
     * True for ROTATION_0 and ROTATION_180. On a secondary display it reads the rotation of
     * display id 1. If an exception is thrown, displayDegree stays 0, so the result is true.
     */
    public static boolean isPortraitByDegreeCheck(Context context) {
        int displayDegree = 0;
        try {
            if (context != null) {
                if (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getDisplayId() != Display.DEFAULT_DISPLAY) {
                    // not on the main display, read the rotation of display 1
                    VLog.d(TAG, "not Main display");
                    DisplayManager displayManager = ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE));
                    displayDegree = displayManager.getDisplay(1).getRotation();
                } else {
                    // mostly this case, it works normally to check display portrait or landscape
                    displayDegree = getDefaultDisplayRotation();
                }
            } else {
                VLog.w(TAG, "context null");
                displayDegree = getDefaultDisplayRotation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // following degree check refer to ordering data of WindowManager(Surface).
        return displayDegree == Surface.ROTATION_0 || displayDegree == Surface.ROTATION_180
            ? true
            : false;
    }

    /**
     * Lets content extend into the cutout area in portrait and keeps it out otherwise. It then
     * clears the cached padding, so the next getNotchPadding call re-reads the inset for the new
     * orientation.
     */
    public static void setDisplayCutoutMode(Activity activity) {
        VLog.d(TAG);
        if (NOTCH_DISPLAY) {
            WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
            attr.layoutInDisplayCutoutMode = isPortraitByDegreeCheck(activity)
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            activity.getWindow().setAttributes(attr);
            mNotchPaddding = 0;
        }
    }

}
