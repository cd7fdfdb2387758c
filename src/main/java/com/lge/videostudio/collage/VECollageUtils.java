/*
 * Looks up collage output sizes, builds output file paths and assembles the ordered lists of
 * collage choices. The width and height lookups each read an integer resource chosen by the device
 * tier from VEUtils, the collage type and the ratio mode. The two path builders put a name made
 * from the current time inside a "Collage" folder, either under the public Pictures directory or
 * on the first listed external SD or OTG storage. The list helpers index the default id tables in
 * VECollageConstant by item count minus one: getDefaultCollageWrapperList wraps the defaults,
 * isDefaultCollage keeps defaults out of the raw list, and makeCollageWrapperList puts the
 * defaults first and then the other collages in order of install time. Every method is static and
 * none keeps state between calls.
 */
package com.lge.videostudio.collage;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;

import com.lge.videostudio.R;
import com.lge.videostudio.collage.collagelist.VECollageWrapper;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexCollageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Stateless static helpers; each call reads resources, storage state or the constant tables again,
 * so nothing needs to be set up or called in any order first.
 */
public class VECollageUtils {
    /**
     * Log tag passed to every VLog call in this class.
     */
    public static final String TAG = "VECollageUtils";

    // App tier: below 2 low, below 3 mid, below 4 mid-high, otherwise high.
    // Ratio mode: 1 = 16:9, 2 = 1:1, 3 = 9:16, 4 = 2:1, 5 = 1:2, 6 = 4:3, 7 = 3:4.
    public static int getCollageTargetWidth(Context context, nexCollageManager.Collage collageItem) {
        // Stays -1 when collageItem is null or its type is neither StaticCollage nor
        // DynamicCollage, because no branch assigns it then; callers must treat -1 as "no size".
        int resultWidth = -1;
        if(collageItem != null) {
            // Read once per call, so a tier change is seen on the next call. The bands are tested
            // from low to high and the first match wins: tier 2 fails "< 2" and passes "< 3", so
            // it reads the midtier resources.
            int appTier = VEUtils.getAppTierLevel();

            // The type picks the static or the dynamic resource family, so the two kinds of
            // collage can have their sizes tuned separately for the same ratio.
            nexCollageManager.CollageType type =  collageItem.getType();
            if (appTier < 2) {
                if (type == nexCollageManager.CollageType.StaticCollage) {
                    // Landscape and square modes (1, 2, 4, 6) read the matching *_width resource.
                    // Portrait modes (3, 5, 7) have no resources of their own and reuse the
                    // *_height value of the landscape ratio they mirror.
                    switch (collageItem.getRatioMode()) {
                        case 1:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_16v9_default_width_lowtier);
                            break;
                        case 2:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_1v1_default_width_lowtier);
                            break;
                        case 4:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_2v1_default_width_lowtier);
                            break;
                        case 6:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_4v3_default_width_lowtier);
                            break;
                        // Worked case: if the 16:9 low-tier resources held 1280 by 720, mode 3
                        // (9:16) would return a width of 720, the short side of the landscape
                        // pair.
                        case 3:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_16v9_default_height_lowtier);
                            break;
                        case 5:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_2v1_default_height_lowtier);
                            break;
                        case 7:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_4v3_default_height_lowtier);
                            break;
                        // Ratio modes outside 1 to 7 raise no error; they fall back to the 16:9
                        // landscape width.
                        default:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_16v9_default_width_lowtier);
                            break;
                    }
                } else if (type == nexCollageManager.CollageType.DynamicCollage) {
                    // Same mode mapping as the static switch above, but it reads the
                    // collage_dynamic resources.
                    switch (collageItem.getRatioMode()) {
                        case 1:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_width_lowtier);
                            break;
                        case 2:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_1v1_default_width_lowtier);
                            break;
                        case 4:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_2v1_default_width_lowtier);
                            break;
                        case 6:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_4v3_default_width_lowtier);
                            break;
                        case 3:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_height_lowtier);
                            break;
                        case 5:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_2v1_default_height_lowtier);
                            break;
                        case 7:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_4v3_default_height_lowtier);
                            break;
                        default:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_width_lowtier);
                            break;
                    }
                }
            } else if (appTier < 3) {
                if (type == nexCollageManager.CollageType.StaticCollage) {
                    switch (collageItem.getRatioMode()) {
                        case 1:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_16v9_default_width_midtier);
                            break;
                        case 2:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_1v1_default_width_midtier);
                            break;
                        case 4:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_2v1_default_width_midtier);
                            break;
                        case 6:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_4v3_default_width_midtier);
                            break;
                        case 3:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_16v9_default_height_midtier);
                            break;
                        case 5:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_2v1_default_height_midtier);
                            break;
                        case 7:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_4v3_default_height_midtier);
                            break;
                        default:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_16v9_default_width_midtier);
                            break;
                    }
                } else if (type == nexCollageManager.CollageType.DynamicCollage) {
                    switch (collageItem.getRatioMode()) {
                        case 1:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_width_midtier);
                            break;
                        case 2:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_1v1_default_width_midtier);
                            break;
                        case 4:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_2v1_default_width_midtier);
                            break;
                        case 6:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_4v3_default_width_midtier);
                            break;
                        case 3:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_height_midtier);
                            break;
                        case 5:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_2v1_default_height_midtier);
                            break;
                        case 7:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_4v3_default_height_midtier);
                            break;
                        default:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_width_midtier);
                            break;
                    }
                }
            } else if (appTier < 4) {
                if (type == nexCollageManager.CollageType.StaticCollage) {
                    switch (collageItem.getRatioMode()) {
                        case 1:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_16v9_default_width_midhightier);
                            break;
                        case 2:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_1v1_default_width_midhightier);
                            break;
                        case 4:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_2v1_default_width_midhightier);
                            break;
                        case 6:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_4v3_default_width_midhightier);
                            break;
                        case 3:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_16v9_default_height_midhightier);
                            break;
                        case 5:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_2v1_default_height_midhightier);
                            break;
                        case 7:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_4v3_default_height_midhightier);
                            break;
                        default:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_16v9_default_width_midhightier);
                            break;
                    }
                } else if (type == nexCollageManager.CollageType.DynamicCollage) {
                    switch (collageItem.getRatioMode()) {
                        case 1:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_width_midhightier);
                            break;
                        case 2:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_1v1_default_width_midhightier);
                            break;
                        case 4:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_2v1_default_width_midhightier);
                            break;
                        case 6:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_4v3_default_width_midhightier);
                            break;
                        case 3:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_height_midhightier);
                            break;
                        case 5:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_2v1_default_height_midhightier);
                            break;
                        case 7:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_4v3_default_height_midhightier);
                            break;
                        default:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_width_midhightier);
                            break;
                    }
                }
            } else {
                if (type == nexCollageManager.CollageType.StaticCollage) {
                    switch (collageItem.getRatioMode()) {
                        case 1:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_16v9_default_width_hightier);
                            break;
                        case 2:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_1v1_default_width_hightier);
                            break;
                        case 4:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_2v1_default_width_hightier);
                            break;
                        case 6:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_4v3_default_width_hightier);
                            break;
                        case 3:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_16v9_default_height_hightier);
                            break;
                        case 5:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_2v1_default_height_hightier);
                            break;
                        case 7:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_4v3_default_height_hightier);
                            break;
                        default:
                            resultWidth = context.getResources().getInteger(R.integer.collage_static_16v9_default_width_hightier);
                            break;
                    }
                } else if (type == nexCollageManager.CollageType.DynamicCollage) {
                    switch (collageItem.getRatioMode()) {
                        case 1:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_width_hightier);
                            break;
                        case 2:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_1v1_default_width_hightier);
                            break;
                        case 4:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_2v1_default_width_hightier);
                            break;
                        case 6:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_4v3_default_width_hightier);
                            break;
                        case 3:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_height_hightier);
                            break;
                        case 5:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_2v1_default_height_hightier);
                            break;
                        case 7:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_4v3_default_height_hightier);
                            break;
                        default:
                            resultWidth = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_width_hightier);
                            break;
                    }
                }
            }
        }
        // The logged value may be the -1 sentinel when no branch matched.
        VLog.d(TAG, "resultWidth =" + resultWidth);
        return resultWidth;
    }

    // Same tiers and ratio modes as getCollageTargetWidth; portrait modes swap width and height.
    public static int getCollageTargetHeight(Context context, nexCollageManager.Collage collageItem) {
        // Same -1 sentinel rule as the width lookup: a null collage or an unknown type leaves it
        // unassigned.
        int resultHeight = -1;
        if(collageItem != null) {
            // The tiers and type branches are the same as in getCollageTargetWidth, so for any
            // given input the width and the height always come from the same resource pair.
            int appTier = VEUtils.getAppTierLevel();

            nexCollageManager.CollageType type =  collageItem.getType();
            if (appTier < 2) {
                if (type == nexCollageManager.CollageType.StaticCollage) {
                    // Modes 1, 2, 4 and 6 read *_height; portrait modes read the landscape
                    // *_width. Each case here is the mirror of the matching case in
                    // getCollageTargetWidth.
                    switch (collageItem.getRatioMode()) {
                        case 1:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_16v9_default_height_lowtier);
                            break;
                        case 2:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_1v1_default_height_lowtier);
                            break;
                        case 4:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_2v1_default_height_lowtier);
                            break;
                        case 6:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_4v3_default_height_lowtier);
                            break;
                        // Worked case: with 16:9 resources of 1280 by 720, mode 3 returns a height
                        // of 1280, and the width method returns 720 for the same mode, giving a
                        // 720x1280 portrait frame.
                        case 3:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_16v9_default_width_lowtier);
                            break;
                        case 5:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_2v1_default_width_lowtier);
                            break;
                        case 7:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_4v3_default_width_lowtier);
                            break;
                        // Unknown modes return the 16:9 height, which pairs with the 16:9 width
                        // that the width method returns for the same unknown mode.
                        default:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_16v9_default_height_lowtier);
                            break;
                    }
                } else if (type == nexCollageManager.CollageType.DynamicCollage) {
                    // The dynamic family follows the same mirror mapping as the static switch.
                    switch (collageItem.getRatioMode()) {
                        case 1:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_height_lowtier);
                            break;
                        case 2:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_1v1_default_height_lowtier);
                            break;
                        case 4:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_2v1_default_height_lowtier);
                            break;
                        case 6:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_4v3_default_height_lowtier);
                            break;
                        case 3:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_width_lowtier);
                            break;
                        case 5:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_2v1_default_width_lowtier);
                            break;
                        case 7:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_4v3_default_width_lowtier);
                            break;
                        default:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_height_lowtier);
                            break;
                    }
                }
            } else if (appTier < 3) {
                if (type == nexCollageManager.CollageType.StaticCollage) {
                    switch (collageItem.getRatioMode()) {
                        case 1:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_16v9_default_height_midtier);
                            break;
                        case 2:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_1v1_default_height_midtier);
                            break;
                        case 4:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_2v1_default_height_midtier);
                            break;
                        case 6:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_4v3_default_height_midtier);
                            break;
                        case 3:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_16v9_default_width_midtier);
                            break;
                        case 5:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_2v1_default_width_midtier);
                            break;
                        case 7:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_4v3_default_width_midtier);
                            break;
                        default:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_16v9_default_height_midtier);
                            break;
                    }
                } else if (type == nexCollageManager.CollageType.DynamicCollage) {
                    switch (collageItem.getRatioMode()) {
                        case 1:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_height_midtier);
                            break;
                        case 2:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_1v1_default_height_midtier);
                            break;
                        case 4:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_2v1_default_height_midtier);
                            break;
                        case 6:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_4v3_default_height_midtier);
                            break;
                        case 3:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_width_midtier);
                            break;
                        case 5:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_2v1_default_width_midtier);
                            break;
                        case 7:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_4v3_default_width_midtier);
                            break;
                        default:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_height_midtier);
                            break;
                    }
                }
            } else if (appTier < 4) {
                if (type == nexCollageManager.CollageType.StaticCollage) {
                    switch (collageItem.getRatioMode()) {
                        case 1:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_16v9_default_height_midhightier);
                            break;
                        case 2:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_1v1_default_height_midhightier);
                            break;
                        case 4:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_2v1_default_height_midhightier);
                            break;
                        case 6:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_4v3_default_height_midhightier);
                            break;
                        case 3:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_16v9_default_width_midhightier);
                            break;
                        case 5:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_2v1_default_width_midhightier);
                            break;
                        case 7:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_4v3_default_width_midhightier);
                            break;
                        default:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_16v9_default_height_midhightier);
                            break;
                    }
                } else if (type == nexCollageManager.CollageType.DynamicCollage) {
                    switch (collageItem.getRatioMode()) {
                        case 1:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_height_midhightier);
                            break;
                        case 2:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_1v1_default_height_midhightier);
                            break;
                        case 4:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_2v1_default_height_midhightier);
                            break;
                        case 6:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_4v3_default_height_midhightier);
                            break;
                        case 3:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_width_midhightier);
                            break;
                        case 5:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_2v1_default_width_midhightier);
                            break;
                        case 7:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_4v3_default_width_midhightier);
                            break;
                        default:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_height_midhightier);
                            break;
                    }
                }
            } else {
                if (type == nexCollageManager.CollageType.StaticCollage) {
                    switch (collageItem.getRatioMode()) {
                        case 1:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_16v9_default_height_hightier);
                            break;
                        case 2:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_1v1_default_height_hightier);
                            break;
                        case 4:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_2v1_default_height_hightier);
                            break;
                        case 6:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_4v3_default_height_hightier);
                            break;
                        case 3:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_16v9_default_width_hightier);
                            break;
                        case 5:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_2v1_default_width_hightier);
                            break;
                        case 7:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_4v3_default_width_hightier);
                            break;
                        default:
                            resultHeight = context.getResources().getInteger(R.integer.collage_static_16v9_default_height_hightier);
                            break;
                    }
                } else if (type == nexCollageManager.CollageType.DynamicCollage) {
                    switch (collageItem.getRatioMode()) {
                        case 1:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_height_hightier);
                            break;
                        case 2:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_1v1_default_height_hightier);
                            break;
                        case 4:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_2v1_default_height_hightier);
                            break;
                        case 6:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_4v3_default_height_hightier);
                            break;
                        case 3:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_width_hightier);
                            break;
                        case 5:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_2v1_default_width_hightier);
                            break;
                        case 7:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_4v3_default_width_hightier);
                            break;
                        default:
                            resultHeight = context.getResources().getInteger(R.integer.collage_dynamic_16v9_default_height_hightier);
                            break;
                    }
                }
            }
        }
        // The logged value may be -1.
        VLog.d(TAG, "resultHeight =" + resultHeight);
        return resultHeight;
    }

    /**
     * @param extension 파일의 확장자
     * @return 외부 저장공간에 저장할 콜라쥬 결과물의 전체 경로
     */
    public static String getSaveFilePath(String extension) {
        // The path is built one level at a time so that each directory can be checked and created
        // before the next part is appended.
        StringBuilder fullPath = new StringBuilder();

        // Base is the public Pictures directory on primary external storage. A trailing separator
        // is added so the "Collage" segment becomes a child folder and not a suffix of "Pictures".
        fullPath.append(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath());
        fullPath.append(File.separator);

        File mainFolder = new File(fullPath.toString());
        // mkdir creates only this one level. Its result is only logged, and the method goes on
        // whether or not the folder was created.
        if (!mainFolder.exists()) {
            VLog.i(TAG, "make default directory:" + mainFolder.getAbsolutePath());
            VLog.d(TAG, "mkdir:" + mainFolder.mkdir());
        }

        // Creating the Collage folder with mkdir needs Pictures to exist, which is why the parent
        // check runs first.
        fullPath.append("Collage");
        fullPath.append(File.separator);

        // A trailing separator in the path string does not change which folder File points to, so
        // exists and mkdir act on the Collage directory itself.
        File subFolder = new File(fullPath.toString());
        if (!subFolder.exists()) {
            VLog.i(TAG, "make default directory:" + subFolder.getAbsolutePath());
            VLog.d(TAG, "mkdir:" + subFolder.mkdir());
        }

        // The file name is the local date, an underscore and the time to the second (15
        // characters). Two calls within the same second return the same path.
        fullPath.append(DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance().getTimeInMillis()).toString());
        fullPath.append(".");
        // The extension is added after a literal dot, so callers pass it without a dot: "mp4"
        // gives ".mp4", while ".mp4" would give "..mp4".
        fullPath.append(extension);

        return fullPath.toString();
    }

    /**
     * Returns a name built from the current time inside a Collage folder on the first entry of the
     * VEUtils storage list for targetSize that equals the external SD path or the OTG path.
     * Returns null when no entry matches. When both match, the list order decides which one is
     * used.
     */
    public static String getPathInSecondaryStorage(Context context, long targetSize, String extension) {
        String path = null;
        VLog.i(TAG);

        // targetSize is passed through unchanged. Only entries of this list can be picked, so a
        // mounted SD card or OTG drive that is not listed here is ignored.
        ArrayList<String> availableStorage = VEUtils.getAvailableStorageList(context, targetSize);

        String secondaryStorage = null;
        // Either lookup may return null; the null checks below keep a missing SD card or OTG path
        // from ever matching.
        String extSdPath = VEUtils.getExternalSdPath(context);
        String otgPath = VEUtils.getOTGPath(context);
        for (String item : availableStorage) {
            // Uses exact string equality, so the listed path must match the SD or OTG path
            // character for character, including any trailing separator.
            if ((extSdPath != null && item.equals(extSdPath))
                    || (otgPath != null && item.equals(otgPath))) {
                secondaryStorage = item;
                break;
            }
        }

        VLog.i(TAG, "secondary storage = " + secondaryStorage);
        // Null tells the caller there is no usable secondary storage, for example when neither an
        // SD card nor an OTG drive is in the list.
        if (secondaryStorage == null) {
            return null;
        }

        // The storage root is used as is; only the Collage folder under it is created if it is
        // missing.
        StringBuilder str = new StringBuilder(secondaryStorage);
        str.append(File.separator);
        str.append("Collage");
        str.append(File.separator);

        File subFolder = new File(str.toString());
        if (!subFolder.exists()) {
            VLog.i(TAG, "make default directory:" + subFolder.getAbsolutePath());
            // mkdir result is only logged; the path is built whether or not it succeeded.
            VLog.d(TAG, "mkdir:" + subFolder.mkdir());
        }

        // Same naming as getSaveFilePath, so a primary and a secondary path made in the same
        // second share a file name but differ in root.
        str.append(DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance().getTimeInMillis()).toString());
        str.append(".");
        str.append(extension);

        path = str.toString();

        VLog.i(TAG, "secondary path = " + path);
        return path;
    }

    /**
     * type is the item count (1 to 9) and selects a row of the default tables. Returns true when
     * collageId is listed as a default for the tab, and always true for GRID.
     * makeCollageWrapperList uses it to keep defaults out of the raw list.
     */
    public static boolean isDefaultCollage(int type, String collageId, VECollageConstant.COLLAGE_TYPE selectedTab) {
        boolean result = false;
        int idx = type - 1;
        // Counts outside 1 to 9 give an index outside rows 0 to 8 and return false before any
        // table is read.
        if(idx < 0 || idx > 8) {
            return result;
        }

        List<String> defaultCollageList = new ArrayList<>();

        switch(selectedTab) {
            // For the static tab, both the static and the grid default ids count as defaults, so
            // grid defaults are also kept out of the static raw list.
            case STATIC:
                defaultCollageList.addAll(Arrays.asList(VECollageConstant.DEFAULT_STATIC_COLLAGE_ARRAY[idx]));
                defaultCollageList.addAll(Arrays.asList(VECollageConstant.DEFAULT_GRID_COLLAGE_ARRAY[idx]));
                break;
            case DYNAMIC:
                // For the dynamic tab, the list is replaced by the dynamic row alone; grid ids are
                // not included.
                defaultCollageList = new ArrayList<>(Arrays.asList(VECollageConstant.DEFAULT_DYNAMIC_COLLAGE_ARRAY[idx]));
                break;
            case GRID:
                // For the grid tab, the answer is true whatever the id. The loop below runs over
                // an empty list, so the result stays true, and makeCollageWrapperList ends up with
                // only the defaults for this tab.
                result = true;
                break;
            default:
                break;
        }

        // Linear search that stops at the first hit. For a tab with none of the three cases the
        // list stays empty and the result is false.
        for(int i=0; i<defaultCollageList.size(); i++) {
            // Case-insensitive match: "Grid_A" matches "grid_a". A null collageId never matches,
            // because equalsIgnoreCase(null) returns false.
            if(defaultCollageList.get(i).equalsIgnoreCase(collageId)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Wraps the default collages of one tab for a given item count, in the same order as the table
     * row. Counts outside 1 to 9 give an empty list.
     */
    public static List<VECollageWrapper> getDefaultCollageWrapperList(int count, nexCollageManager collageManager, VECollageConstant.COLLAGE_TYPE selectedTab) {
        List<VECollageWrapper> defaultCollageList = new ArrayList<>();

        if(count < 1 || count > 9) {
            return defaultCollageList;
        }

        // Set only by the three tab cases below.
        String[] collageIds  = null;

        switch (selectedTab) {
            case GRID:
                collageIds = VECollageConstant.DEFAULT_GRID_COLLAGE_ARRAY[count-1];
                break;
            case STATIC:
                collageIds = VECollageConstant.DEFAULT_STATIC_COLLAGE_ARRAY[count-1];
                break;
            case DYNAMIC:
                collageIds = VECollageConstant.DEFAULT_DYNAMIC_COLLAGE_ARRAY[count-1];
                break;
        }

        // One wrapper per id, in table order. getCollage may return null for an id, which the log
        // shows as "c:null", and the wrapper is still added, so the result length always equals
        // the row length.
        for(int i=0;i<collageIds.length;i++) {
            nexCollageManager.Collage collage = collageManager.getCollage(collageIds[i]);
            VLog.d(TAG, "id:"+collageIds[i]+", c:"+collage);
            defaultCollageList.add(new VECollageWrapper(collage, selectedTab));
        }

        // Logs the count and the number of default wrappers built.
        VLog.d(TAG, "count:" + count + ", defaultCollage:" + defaultCollageList.size());

        return defaultCollageList;
    }

    /**
     * Builds the full list for one tab: the default wrappers first, then every other non-null
     * collage from rawCollageList in order of install time. The defaults are fetched only when the
     * raw list has at least one entry.
     */
    public static List<VECollageWrapper> makeCollageWrapperList(int count, List<nexCollageManager.Collage> rawCollageList,nexCollageManager collageManager, VECollageConstant.COLLAGE_TYPE selectedTab) {
        List<VECollageWrapper> list = new ArrayList<>();

        // A null or empty raw list returns an empty list, so the defaults are not returned either
        // in that case.
        if (rawCollageList != null && rawCollageList.size() > 0) {

            // Built before the loop; these wrappers go at the head of the result whatever their
            // install time.
            List<VECollageWrapper> defaultCollageList = getDefaultCollageWrapperList(count, collageManager,selectedTab);
            List<VECollageWrapper> rawList = new ArrayList<>();

            for (int i = 0; i < rawCollageList.size(); i++) {
                nexCollageManager.Collage item = rawCollageList.get(i);
                // Null entries in the raw list are skipped.
                if( item != null ) {
                    // Ids that count as defaults for this tab are dropped here, so none appears
                    // twice. On the grid tab every raw entry is dropped.
                    if( !isDefaultCollage(count, item.id(), selectedTab) ) {
                        // insert before the first entry installed no earlier than this one
                        boolean add = false;
                        // Insertion sort keeps rawList ordered from the oldest install time to the
                        // newest. Example: raw times 30, 10, 20 give [30], then 10 goes before 30
                        // to make [10, 30], then 20 goes before 30 to make [10, 20, 30]. On equal
                        // times the newer entry goes before the older equal ones.
                        for (int j = 0; j < rawList.size(); j++) {
                            nexCollageManager.Collage tmp = rawList.get(j).getCollage();
                            // A wrapper whose getCollage() returns null is never used as the place
                            // to insert. The comparison reads packageInfo() on both collages, so
                            // both must have package info.
                            if( tmp != null && tmp.packageInfo().installedTime() >= item.packageInfo().installedTime() ) {
                                rawList.add(j, new VECollageWrapper(item,selectedTab));
                                add = true;
                                break;
                            }
                        }

                        // Nothing in the list has a later or equal install time, so the item goes
                        // at the end as the newest so far.
                        if( !add ) {
                            rawList.add(new VECollageWrapper(item, selectedTab));
                        }
                    }
                }
            }
            // Final order: the defaults in table order, then the other collages from oldest to
            // newest install.
            list.addAll(defaultCollageList);
            list.addAll(rawList);
            return list;
        }

        // Reached only when rawCollageList is null or empty.
        return list;
    }

    /**
     * Returns true when id is in the grid default row for count. A null id returns false before
     * the table is read.
     */
    public static boolean isGridCollage(int count, String id) {
        boolean result = false;

        if( id == null) {
            return result;
        }

        // count-1 indexes the table directly with no range check, so count must be a valid row
        // number (1 to 9 matches the other helpers).
        String[] gridCollages = VECollageConstant.DEFAULT_GRID_COLLAGE_ARRAY[count-1];

        for(int i=0;i<gridCollages.length;i++) {
            // Case-sensitive match, unlike the equalsIgnoreCase used in isDefaultCollage, so
            // "Grid_A" and "grid_a" give different answers here.
            if(id.equals(gridCollages[i])) {
                result = true;
                break;
            }
        }

        return result;
    }
};
