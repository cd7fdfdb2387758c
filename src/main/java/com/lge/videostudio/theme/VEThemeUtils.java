/*
 * Static helpers for lists of VEThemeData and for theme list rows. They release icon bitmaps,
 * animate a row's icon frame as its checkbox toggles, look up a theme by asset ID and reorder a
 * list in place. The lookups and the reorder work directly on the caller's ArrayList, so anyone
 * else holding that list sees the reorder.
 */
package com.lge.videostudio.theme;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

import java.util.ArrayList;
import java.util.Iterator;

public class VEThemeUtils {
    private static final String TAG = "VEThemeUtils";

    /**
     * Recycles every icon that is present and not already recycled, and ignores a null list. The
     * list and its entries are left in place, so their icons must not be drawn after this call.
     */
    public static void recycleIcons(ArrayList<VEThemeData> arrayList) {
        if (arrayList != null) {
            Iterator<VEThemeData> iterator = arrayList.iterator();
            while (iterator.hasNext()) {
                VEThemeData themeData = iterator.next();
                Bitmap icon = themeData.getThemeIcon();
                if (icon != null && !icon.isRecycled()) {
                    icon.recycle();
                }
            }
        }
    }

    public static void scaleAnimation(View anchor, boolean checked) {
        View themeIconFrame = anchor.findViewById(R.id.theme_delete_item_icon_frame);
        CheckBox checkBox = (CheckBox) anchor.findViewById(R.id.theme_item_checkbox);
        // Runs only when the requested state differs from the checkbox's state, so a repeated call
        // with the same state neither animates nor touches the checkbox.
        if (checked != checkBox.isChecked()) {
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setInterpolator(new AccelerateInterpolator());
            animationSet.setFillAfter(true);
            if (checked) {
                // Pivot type 1 is relative to self, and 0.5 puts the pivot at the frame's centre.
                // The set composes its children: the frame shrinks to 0.8 over 200 ms, then the
                // second scale starts at 200 ms and multiplies that to 0.8 × 1.07 ≈ 0.856.
                // Fill-after holds that final size.
                ScaleAnimation scaleAnimation1 = new ScaleAnimation(1.0f, .8f, 1.0f, .8f, 1, .5f, 1, .5f);
                scaleAnimation1.setDuration(200);
                ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.0f, 1.07f, 1.0f, 1.07f, 1, .5f, 1, .5f);
                scaleAnimation2.setDuration(200);
                scaleAnimation2.setStartOffset(200);
                animationSet.addAnimation(scaleAnimation1);
                animationSet.addAnimation(scaleAnimation2);
            } else {
                // Unchecking grows the frame from 0.8 back to full size in 100 ms.
                ScaleAnimation scaleAnimation3 = new ScaleAnimation(.8f, 1.0f, .8f, 1.0f, 1, .5f, 1, .5f);
                scaleAnimation3.setDuration(100);
                animationSet.addAnimation(scaleAnimation3);
            }
            themeIconFrame.startAnimation(animationSet);
            checkBox.setChecked(checked);
        }
    }

    public static VEThemeData getThemeDataByAssetID(String assetID, ArrayList<VEThemeData> themeList) {
        // Returns the first entry whose asset ID matches ignoring case, or null if none does;
        // themeList must not be null.
        for (VEThemeData theme : themeList) {
            if (theme.getAssetID().equalsIgnoreCase(assetID)) {
                return theme;
            }
        }
        return null;
    }

    public static int getIndexByAssetID(String assetID, ArrayList<VEThemeData> themeList) {
        // Finds the first entry whose asset ID matches ignoring case and returns its position
        // through indexOf, or -1 if none matches.
        for (VEThemeData theme : themeList) {
            if (theme.getAssetID().equalsIgnoreCase(assetID)) {
                return themeList.indexOf(theme);
            }
        }
        return -1;
    }

    public static void reSortThemeList(ArrayList<VEThemeData> themeList) {
        // Reorders only when there are more than two entries and entry 1 is not a default theme;
        // otherwise the list is left unchanged.
        if (themeList.size() > 2 && !VEUtils.isDefaultTheme(themeList.get(1).getThemeId())) {
            VLog.d(TAG, "Re sort theme list start");
            // A copy is taken because the list is cleared and refilled in place. Entry 0 goes
            // first, then the default themes in their old order, then the non-default ones except
            // the none ID. Example, if only D1 and D2 are default and N is the none ID: [N, A, D1,
            // B, D2] becomes [N, D1, D2, A, B].
            ArrayList<VEThemeData> themeListTemp = new ArrayList<>(themeList);
            themeList.clear();
            themeList.add(themeListTemp.get(0));
            for (int i = 0; i < themeListTemp.size(); ++i) {
                if (VEUtils.isDefaultTheme(themeListTemp.get(i).getThemeId())) {
                    themeList.add(themeListTemp.get(i));
                }
            }
            for (int i = 0; i < themeListTemp.size(); ++i) {
                if (!VEUtils.isDefaultTheme(themeListTemp.get(i).getThemeId()) &&
                        !"com.lge.theme.none".equals(themeListTemp.get(i).getThemeId())) {
                    themeList.add(themeListTemp.get(i));
                }
            }
        }
    }
}
