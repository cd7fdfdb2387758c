/*
 * Holds only constants, with no methods and no state that changes: intent action strings, Bundle
 * and extra keys, a request code, a save-folder name, a bitrate value, and tables of asset id
 * strings. The id tables come as numbered lists 1 to 9 for each of three collage kinds (grid,
 * static, dynamic). Each kind's lists are gathered into an outer two-dimensional array whose
 * position k holds the list numbered k+1. The grid lists have a parallel set of string-resource
 * tables for spoken descriptions, and the filter ids at the end are paired by index with
 * display-name resources. These tables are joined only by position, so reordering or inserting an
 * entry in one list shifts its meaning against any list read beside it.
 */
package com.lge.videostudio.collage;

import com.lge.videostudio.R;

/**
 * Every member is a public static final constant, and there are no instance fields or methods, so
 * nothing here needs an instance. For the arrays, final fixes only the reference: any class can
 * still write into an element, and every reader of the array would see that change.
 */
public class VECollageConstant {

    // Intent Action for Collage Feature
    public static final String INTENT_ACTION_COLLAGE_STATIC_ONLY = "com.lge.videostudio.intent.action.collage.static_only";
    public static final String INTENT_ACTION_COLLAGE_FULL = "com.lge.videostudio.intent.action.collage.full";

    /**
     * A value put into a Bundle under one of these keys can be read back only under the identical
     * string. Renaming a literal therefore strands anything already saved under the old text, such
     * as state kept across a configuration change. No two of these keys may share text when they
     * go into the same Bundle, or the later put replaces the earlier value.
     */
    public static final String BUNDLE_KEY_SELECTED_PATH = "selected_path";
    public static final String BUNDLE_KEY_CURRENT_COLLAGE_DATA = "collage_data";
    /**
     * A Bundle keeps one value per key whatever its type, so the put and get calls for this key
     * must agree on type. Reading it with a getter of the wrong type gives that getter's default,
     * not the stored value.
     */
    public static final String BUNDLE_KEY_CURRENT_COLLAGE_MODE = "collage_mode";
    public static final String BUNDLE_KEY_CURRENT_COLLAGE_ID = "collage_id";
    public static final String BUNDLE_KEY_SELECTED_TAG_ID = "selected_tag";
    /**
     * This key is all lower case with no separator between words, unlike the underscore style of
     * the keys above it; it is still matched exactly.
     */
    public static final String BUNDLE_KEY_ISACTIVITYSTOPPED = "isactivitystopped";

    /**
     * Set apart from the keys above only by a blank line. It follows the same exact-match rule,
     * and its text must stay distinct from theirs for as long as they can share a Bundle.
     */
    public static final String BUNDLE_KEY_CONTENT_PATH = "content_path";

    // Extra Data for Intent
    public static final String INTENT_EXTRA_ENABLE_SMARTSHARE = "EnableSmartShare";

    /**
     * Value 0. When one activity asks for several results, each request needs its own code so the
     * result callback can tell the replies apart. A second request that also used 0 in the same
     * activity could not be told apart from this one.
     */
    public static final int REQUEST_FOR_PICK_IMAGE_FROM_GALLERY = 0;

    /**
     * A single folder-name segment with no separator and no parent directory, so a full save
     * location comes only from joining it onto some parent path.
     */
    public static final String SAVE_FOLDER_NAME_FOR_COLLAGE = "Collage";

    /**
     * 12582912 equals 12 × 1024 × 1024; no unit is stated here. As an int it can be multiplied by
     * up to 170 and stay under Integer.MAX_VALUE (2147483647): 12582912 × 170 = 2139095040 fits,
     * but × 171 = 2151677952 overflows, so larger products need long arithmetic.
     */
    public static final int DYNAMIC_COLLAGE_BITRATE = 12582912;

    /**
     * The number-1 grid list is empty, so a loop over it runs zero times and any direct index into
     * it throws ArrayIndexOutOfBoundsException. It is the only empty list among the id tables of
     * the three kinds.
     */
    public static final String[] DEFAULT_GRID_COLLAGE_1 = new String[] {};
    /**
     * Six ids, each ending in sc.2, whose two-digit counters run 2.01 to 2.06. The array index is
     * the counter minus one, so index 0 holds the 2.01 id and index 5 the 2.06 id.
     */
    public static final String[] DEFAULT_GRID_COLLAGE_2 = new String[] {
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe2.v1.0_3v4_2.01_lgphotoframe.sc.2",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe2.v1.0_3v4_2.02_lgphotoframe.sc.2",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe2.v1.0_3v4_2.03_lgphotoframe.sc.2",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe2.v1.0_3v4_2.04_lgphotoframe.sc.2",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe2.v1.0_3v4_2.05_lgphotoframe.sc.2",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe2.v1.0_3v4_2.06_lgphotoframe.sc.2",
    };
    /**
     * Twelve ids with counters 3.01 to 3.12 at indexes 0 to 11. The comma after the last entry is
     * allowed by Java in array initializers and adds no element, so the length stays 12.
     */
    public static final String[] DEFAULT_GRID_COLLAGE_3 = new String[] {
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe3.v1.0_3v4_3.01_lgphotoframe.sc.3",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe3.v1.0_3v4_3.02_lgphotoframe.sc.3",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe3.v1.0_3v4_3.03_lgphotoframe.sc.3",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe3.v1.0_3v4_3.04_lgphotoframe.sc.3",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe3.v1.0_3v4_3.05_lgphotoframe.sc.3",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe3.v1.0_3v4_3.06_lgphotoframe.sc.3",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe3.v1.0_3v4_3.07_lgphotoframe.sc.3",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe3.v1.0_3v4_3.08_lgphotoframe.sc.3",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe3.v1.0_3v4_3.09_lgphotoframe.sc.3",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe3.v1.0_3v4_3.10_lgphotoframe.sc.3",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe3.v1.0_3v4_3.11_lgphotoframe.sc.3",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe3.v1.0_3v4_3.12_lgphotoframe.sc.3",
    };
    /**
     * Nine ids, counters 4.01 to 4.09, again at index counter minus one; this list has no trailing
     * comma.
     */
    public static final String[] DEFAULT_GRID_COLLAGE_4 = new String[] {
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe4.v1.0_3v4_4.01_lgphotoframe.sc.4",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe4.v1.0_3v4_4.02_lgphotoframe.sc.4",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe4.v1.0_3v4_4.03_lgphotoframe.sc.4",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe4.v1.0_3v4_4.04_lgphotoframe.sc.4",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe4.v1.0_3v4_4.05_lgphotoframe.sc.4",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe4.v1.0_3v4_4.06_lgphotoframe.sc.4",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe4.v1.0_3v4_4.07_lgphotoframe.sc.4",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe4.v1.0_3v4_4.08_lgphotoframe.sc.4",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe4.v1.0_3v4_4.09_lgphotoframe.sc.4"
    };
    /**
     * Ten ids, counters 5.01 to 5.10; index 9 holds the 5.10 id, the last valid index of this
     * list.
     */
    public static final String[] DEFAULT_GRID_COLLAGE_5 = new String[] {
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe5.v1.0_3v4_5.01_lgphotoframe.sc.5",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe5.v1.0_3v4_5.02_lgphotoframe.sc.5",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe5.v1.0_3v4_5.03_lgphotoframe.sc.5",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe5.v1.0_3v4_5.04_lgphotoframe.sc.5",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe5.v1.0_3v4_5.05_lgphotoframe.sc.5",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe5.v1.0_3v4_5.06_lgphotoframe.sc.5",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe5.v1.0_3v4_5.07_lgphotoframe.sc.5",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe5.v1.0_3v4_5.08_lgphotoframe.sc.5",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe5.v1.0_3v4_5.09_lgphotoframe.sc.5",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe5.v1.0_3v4_5.10_lgphotoframe.sc.5",
    };
    /**
     * Twelve ids, counters 6.01 to 6.12, so valid indexes run 0 to 11.
     */
    public static final String[] DEFAULT_GRID_COLLAGE_6 = new String[] {
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe6.v1.0_3v4_6.01_lgphotoframe.sc.6",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe6.v1.0_3v4_6.02_lgphotoframe.sc.6",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe6.v1.0_3v4_6.03_lgphotoframe.sc.6",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe6.v1.0_3v4_6.04_lgphotoframe.sc.6",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe6.v1.0_3v4_6.05_lgphotoframe.sc.6",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe6.v1.0_3v4_6.06_lgphotoframe.sc.6",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe6.v1.0_3v4_6.07_lgphotoframe.sc.6",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe6.v1.0_3v4_6.08_lgphotoframe.sc.6",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe6.v1.0_3v4_6.09_lgphotoframe.sc.6",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe6.v1.0_3v4_6.10_lgphotoframe.sc.6",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe6.v1.0_3v4_6.11_lgphotoframe.sc.6",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe6.v1.0_3v4_6.12_lgphotoframe.sc.6"
    };
    /**
     * Twelve ids, counters 7.01 to 7.12, each ending in sc.7 like the list's own number.
     */
    public static final String[] DEFAULT_GRID_COLLAGE_7 = new String[] {
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe7.v1.0_3v4_7.01_lgphotoframe.sc.7",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe7.v1.0_3v4_7.02_lgphotoframe.sc.7",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe7.v1.0_3v4_7.03_lgphotoframe.sc.7",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe7.v1.0_3v4_7.04_lgphotoframe.sc.7",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe7.v1.0_3v4_7.05_lgphotoframe.sc.7",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe7.v1.0_3v4_7.06_lgphotoframe.sc.7",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe7.v1.0_3v4_7.07_lgphotoframe.sc.7",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe7.v1.0_3v4_7.08_lgphotoframe.sc.7",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe7.v1.0_3v4_7.09_lgphotoframe.sc.7",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe7.v1.0_3v4_7.10_lgphotoframe.sc.7",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe7.v1.0_3v4_7.11_lgphotoframe.sc.7",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe7.v1.0_3v4_7.12_lgphotoframe.sc.7"
    };
    /**
     * Nine ids, counters 8.01 to 8.09; index 8 is the last valid one.
     */
    public static final String[] DEFAULT_GRID_COLLAGE_8 = new String[] {
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe8.v1.0_3v4_8.01_lgphotoframe.sc.8",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe8.v1.0_3v4_8.02_lgphotoframe.sc.8",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe8.v1.0_3v4_8.03_lgphotoframe.sc.8",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe8.v1.0_3v4_8.04_lgphotoframe.sc.8",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe8.v1.0_3v4_8.05_lgphotoframe.sc.8",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe8.v1.0_3v4_8.06_lgphotoframe.sc.8",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe8.v1.0_3v4_8.07_lgphotoframe.sc.8",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe8.v1.0_3v4_8.08_lgphotoframe.sc.8",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe8.v1.0_3v4_8.09_lgphotoframe.sc.8"
    };
    /**
     * Nine ids, counters 9.01 to 9.09, the last of the numbered grid lists gathered below.
     */
    public static final String[] DEFAULT_GRID_COLLAGE_9 = new String[] {
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe9.v1.0_3v4_9.01_lgphotoframe.sc.9",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe9.v1.0_3v4_9.02_lgphotoframe.sc.9",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe9.v1.0_3v4_9.03_lgphotoframe.sc.9",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe9.v1.0_3v4_9.04_lgphotoframe.sc.9",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe9.v1.0_3v4_9.05_lgphotoframe.sc.9",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe9.v1.0_3v4_9.06_lgphotoframe.sc.9",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe9.v1.0_3v4_9.07_lgphotoframe.sc.9",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe9.v1.0_3v4_9.08_lgphotoframe.sc.9",
            "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe9.v1.0_3v4_9.09_lgphotoframe.sc.9"
    };

    /**
     * Brackets after the name still make this a String[][]. Position k holds
     * DEFAULT_GRID_COLLAGE_(k+1), so DEFAULT_GRID_COLLAGE_ARRAY[2][0] is the 3.01 id and
     * DEFAULT_GRID_COLLAGE_ARRAY[0].length is 0. The rows are ragged, with lengths 0, 6, 12, 9,
     * 10, 12, 12, 9 and 9, so each row's own length bounds its index. The initializer stores
     * references to the named arrays rather than copies, so an element written through either name
     * is seen through both.
     */
    public static final String DEFAULT_GRID_COLLAGE_ARRAY[][] = {
            DEFAULT_GRID_COLLAGE_1,
            DEFAULT_GRID_COLLAGE_2,
            DEFAULT_GRID_COLLAGE_3,
            DEFAULT_GRID_COLLAGE_4,
            DEFAULT_GRID_COLLAGE_5,
            DEFAULT_GRID_COLLAGE_6,
            DEFAULT_GRID_COLLAGE_7,
            DEFAULT_GRID_COLLAGE_8,
            DEFAULT_GRID_COLLAGE_9,
    };

    /**
     * Empty like DEFAULT_GRID_COLLAGE_1, so the number-1 slot has neither ids nor descriptions.
     * Entries in these tables are int handles from the generated R class, turned into text with
     * Context.getString or Resources.getString.
     */
    public static final int DEFAULT_GRID_COLLAGE_1_TALKBACK[] = new int[] {};
    /**
     * Six resource ids, the same count as DEFAULT_GRID_COLLAGE_2, alternating between the column
     * and the row text. Indexes 0, 2 and 4 share one text and 1, 3 and 5 the other, so a
     * description alone does not pick out a single layout; the index does.
     */
    public static final int DEFAULT_GRID_COLLAGE_2_TALKBACK[] = new int[] {
            R.string.sp_2_column_layout,
            R.string.sp_2_row_layout,
            R.string.sp_2_column_layout,
            R.string.sp_2_row_layout,
            R.string.sp_2_column_layout,
            R.string.sp_2_row_layout
    };
    /**
     * Twelve entries, the same count as DEFAULT_GRID_COLLAGE_3, so index i here sits beside index
     * i there. Texts recur: sp_3clip_1by2 appears at indexes 0 and 6, and sp_3_column_layout at 8
     * and 10, so only the position tells those slots apart.
     */
    public static final int DEFAULT_GRID_COLLAGE_3_TALKBACK[] = new int[] {
            R.string.sp_3clip_1by2,
            R.string.sp_3clip_2by1,
            R.string.sp_3clip_2by1_layout2,
            R.string.sp_3clip_1by2_layout2,
            R.string.sp_3clip_1by2_layout2,
            R.string.sp_3clip_2by1_layout2,
            R.string.sp_3clip_1by2,
            R.string.sp_3clip_2by1,
            R.string.sp_3_column_layout,
            R.string.sp_3_row_layout,
            R.string.sp_3_column_layout,
            R.string.sp_3_row_layout
    };
    /**
     * Every entry here is one of two texts, sp_4clip_2by2_layout1 or sp_4clip_2by2_layout2, with
     * layout1 at indexes 0, 1 and 3 and layout2 from index 4 on. The blank line before the closing
     * brace has no effect on the array.
     */
    public static final int DEFAULT_GRID_COLLAGE_4_TALKBACK[] = new int[] {
            R.string.sp_4clip_2by2_layout1,
            R.string.sp_4clip_2by2_layout1,
            R.string.sp_4clip_2by2_layout2,
            R.string.sp_4clip_2by2_layout1,
            R.string.sp_4clip_2by2_layout2,
            R.string.sp_4clip_2by2_layout2,
            R.string.sp_4clip_2by2_layout2,
            R.string.sp_4clip_2by2_layout2,
            R.string.sp_4clip_2by2_layout2,
            R.string.sp_4clip_2by2_layout2

    };
    /**
     * Ten entries, the same count as DEFAULT_GRID_COLLAGE_5, drawn from four texts: 2by3 and 3by2,
     * each in a layout1 and a layout2 form. Index 0 is the 2by3 layout1 text and index 1 the 3by2
     * layout1 text; the layout1 forms appear nowhere else in this table.
     */
    public static final int DEFAULT_GRID_COLLAGE_5_TALKBACK[] = new int[] {
            R.string.sp_5clip_2by3_layout1,
            R.string.sp_5clip_3by2_layout1,
            R.string.sp_5clip_2by3_layout2,
            R.string.sp_5clip_3by2_layout2,
            R.string.sp_5clip_3by2_layout2,
            R.string.sp_5clip_2by3_layout2,
            R.string.sp_5clip_3by2_layout2,
            R.string.sp_5clip_3by2_layout2,
            R.string.sp_5clip_2by3_layout2,
            R.string.sp_5clip_2by3_layout2
    };
    /**
     * Twelve entries, matching DEFAULT_GRID_COLLAGE_6. Indexes 10 and 11 use sp_Irregular_layout,
     * the shared text that the 7, 8 and 9 tables also fall back on.
     */
    public static final int DEFAULT_GRID_COLLAGE_6_TALKBACK[] = new int[] {
            R.string.sp_6clip_3by3_layout1,
            R.string.sp_6clip_2by2by2_layout1,
            R.string.sp_6clip_2by2by2_layout1,
            R.string.sp_6clip_2by2by2_layout1,
            R.string.sp_6clip_3by3_layout2,
            R.string.sp_6clip_3by3_layout2,
            R.string.sp_6clip_2by2by2_layout1,
            R.string.sp_6clip_3by3_layout2,
            R.string.sp_6clip_3by3_layout2,
            R.string.sp_6clip_3by3_layout2,
            R.string.sp_Irregular_layout,
            R.string.sp_Irregular_layout
    };
    /**
     * Twelve entries, matching DEFAULT_GRID_COLLAGE_7; indexes 0 to 5 carry 3by4 or 4by3 texts,
     * and every entry from index 6 to 11 is sp_Irregular_layout.
     */
    public static final int DEFAULT_GRID_COLLAGE_7_TALKBACK[] = new int[] {
            R.string.sp_7clip_3by4_layout1,
            R.string.sp_7clip_4by3_layout1,
            R.string.sp_7clip_4by3_layout1,
            R.string.sp_7clip_3by4_layout2,
            R.string.sp_7clip_3by4_layout1,
            R.string.sp_7clip_4by3_layout2,
            R.string.sp_Irregular_layout,
            R.string.sp_Irregular_layout,
            R.string.sp_Irregular_layout,
            R.string.sp_Irregular_layout,
            R.string.sp_Irregular_layout,
            R.string.sp_Irregular_layout
    };
    /**
     * Nine entries, matching DEFAULT_GRID_COLLAGE_8. Only indexes 0 to 3 have their own texts,
     * with 4by4 at 0 and 3 and 2by2by2by2 at 1 and 2; indexes 4 to 8 all use sp_Irregular_layout.
     */
    public static final int DEFAULT_GRID_COLLAGE_8_TALKBACK[] = new int[] {
            R.string.sp_8clip_4by4_layout,
            R.string.sp_8clip_2by2by2by2_layout,
            R.string.sp_8clip_2by2by2by2_layout,
            R.string.sp_8clip_4by4_layout,
            R.string.sp_Irregular_layout,
            R.string.sp_Irregular_layout,
            R.string.sp_Irregular_layout,
            R.string.sp_Irregular_layout,
            R.string.sp_Irregular_layout
    };
    /**
     * Nine entries, matching DEFAULT_GRID_COLLAGE_9. Indexes 0, 1 and 2 each have a distinct text,
     * and the remaining six share sp_Irregular_layout.
     */
    public static final int DEFAULT_GRID_COLLAGE_9_TALKBACK[] = new int[] {
            R.string.sp_9clip_3by3by3_layout,
            R.string.sp_9clip_2by4by3_layout,
            R.string.sp_9clip_2by4by3_layout2,
            R.string.sp_Irregular_layout,
            R.string.sp_Irregular_layout,
            R.string.sp_Irregular_layout,
            R.string.sp_Irregular_layout,
            R.string.sp_Irregular_layout,
            R.string.sp_Irregular_layout
    };

    /**
     * An int[][] holding the nine description tables in number order, so row k here lines up with
     * row k of DEFAULT_GRID_COLLAGE_ARRAY. For example [1][1] is sp_2_row_layout, beside the 2.02
     * grid id at DEFAULT_GRID_COLLAGE_ARRAY[1][1]. Like its string counterpart, row 0 is empty,
     * and this initializer has no trailing comma, which changes nothing.
     */
    public static final int DEFAULT_GRID_COLLAGE_ARRAY_TALKBACK[][] = {
            DEFAULT_GRID_COLLAGE_1_TALKBACK,
            DEFAULT_GRID_COLLAGE_2_TALKBACK,
            DEFAULT_GRID_COLLAGE_3_TALKBACK,
            DEFAULT_GRID_COLLAGE_4_TALKBACK,
            DEFAULT_GRID_COLLAGE_5_TALKBACK,
            DEFAULT_GRID_COLLAGE_6_TALKBACK,
            DEFAULT_GRID_COLLAGE_7_TALKBACK,
            DEFAULT_GRID_COLLAGE_8_TALKBACK,
            DEFAULT_GRID_COLLAGE_9_TALKBACK
    };




    /**
     * Five ids, one for each of five named designs: baby album, journeybeyondtravel, cutandslide,
     * mysecretdiary and oldfilm. Lists 2 to 9 repeat the same five names in the same order, so
     * index i names the same design in every dynamic list. Each id is a fixed string with its
     * spaces as written.
     */
    public static final String DEFAULT_DYNAMIC_COLLAGE_1[] = new String[] {
            "com.lanlaza.kmsdk.dori.nexeditor.collage.baby album.v3.0_3v4_1_baby album.sc.1",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.journeybeyondtravel.v1.0_4v3_2.01_journeybeyondtravel",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.cutandslide.v1.0_1v1_2.01_cutandslide.sc.1",
            "com.lanlaza.kmsdk.design.nexeditor.collage.mysecretdiary.v1.0 _3v4_1_mysecretdiary.sc.1",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.oldfilm.v1.0_1v1_2.01_oldfilm"
    };
    /**
     * Same five names at the same indexes, numbered for 2. Only indexes 0, 2 and 3 end in sc.2;
     * the journeybeyondtravel and oldfilm ids at indexes 1 and 4 end in their name instead, so a
     * suffix test alone would not find every entry.
     */
    public static final String DEFAULT_DYNAMIC_COLLAGE_2[] = new String[] {
            "com.lanlaza.kmsdk.dori.nexeditor.collage.baby album.v3.0_3v4_2_baby album.sc.2",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.journeybeyondtravel.v1.0_4v3_2.02_journeybeyondtravel",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.cutandslide.v1.0_1v1_2.02_cutandslide.sc.2",
            "com.lanlaza.kmsdk.design.nexeditor.collage.mysecretdiary.v1.0 _3v4_2_mysecretdiary.sc.2",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.oldfilm.v1.0_1v1_2.02_oldfilm"
    };
    /**
     * Numbered for 3; the journeybeyondtravel id at index 1 carries counter 2.03, and that counter
     * rises with the list number here as in the other dynamic lists.
     */
    public static final String DEFAULT_DYNAMIC_COLLAGE_3[] = new String[] {
            "com.lanlaza.kmsdk.dori.nexeditor.collage.baby album.v3.0_3v4_3_baby album.sc.3",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.journeybeyondtravel.v1.0_4v3_2.03_journeybeyondtravel",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.cutandslide.v1.0_1v1_2.03_cutandslide.sc.3",
            "com.lanlaza.kmsdk.design.nexeditor.collage.mysecretdiary.v1.0 _3v4_3_mysecretdiary.sc.3",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.oldfilm.v1.0_1v1_2.03_oldfilm"
    };
    /**
     * Numbered for 4; index 2 is the cutandslide id with counter 2.04 ending in sc.4.
     */
    public static final String DEFAULT_DYNAMIC_COLLAGE_4[] = new String[] {
            "com.lanlaza.kmsdk.dori.nexeditor.collage.baby album.v3.0_3v4_4_baby album.sc.4",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.journeybeyondtravel.v1.0_4v3_2.04_journeybeyondtravel",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.cutandslide.v1.0_1v1_2.04_cutandslide.sc.4",
            "com.lanlaza.kmsdk.design.nexeditor.collage.mysecretdiary.v1.0 _3v4_4_mysecretdiary.sc.4",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.oldfilm.v1.0_1v1_2.04_oldfilm"
    };
    /**
     * Numbered for 5; index 3 is the mysecretdiary id, and its text keeps the space before the
     * underscore exactly as in every other dynamic list.
     */
    public static final String DEFAULT_DYNAMIC_COLLAGE_5[] = new String[] {
            "com.lanlaza.kmsdk.dori.nexeditor.collage.baby album.v3.0_3v4_5_baby album.sc.5",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.journeybeyondtravel.v1.0_4v3_2.05_journeybeyondtravel",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.cutandslide.v1.0_1v1_2.05_cutandslide.sc.5",
            "com.lanlaza.kmsdk.design.nexeditor.collage.mysecretdiary.v1.0 _3v4_5_mysecretdiary.sc.5",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.oldfilm.v1.0_1v1_2.05_oldfilm"
    };
    /**
     * Numbered for 6; index 4, the last valid index of every dynamic list, is the oldfilm id with
     * counter 2.06.
     */
    public static final String DEFAULT_DYNAMIC_COLLAGE_6[] = new String[] {
            "com.lanlaza.kmsdk.dori.nexeditor.collage.baby album.v3.0_3v4_6_baby album.sc.6",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.journeybeyondtravel.v1.0_4v3_2.06_journeybeyondtravel",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.cutandslide.v1.0_1v1_2.06_cutandslide.sc.6",
            "com.lanlaza.kmsdk.design.nexeditor.collage.mysecretdiary.v1.0 _3v4_6_mysecretdiary.sc.6",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.oldfilm.v1.0_1v1_2.06_oldfilm"
    };
    /**
     * Numbered for 7; the baby album id at index 0 ends in sc.7 and holds the space inside its
     * name, as the other lists do.
     */
    public static final String DEFAULT_DYNAMIC_COLLAGE_7[] = new String[] {
            "com.lanlaza.kmsdk.dori.nexeditor.collage.baby album.v3.0_3v4_7_baby album.sc.7",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.journeybeyondtravel.v1.0_4v3_2.07_journeybeyondtravel",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.cutandslide.v1.0_1v1_2.07_cutandslide.sc.7",
            "com.lanlaza.kmsdk.design.nexeditor.collage.mysecretdiary.v1.0 _3v4_7_mysecretdiary.sc.7",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.oldfilm.v1.0_1v1_2.07_oldfilm"
    };
    /**
     * Numbered for 8; like every dynamic list it has exactly five entries, so indexes 0 to 4 are
     * the only valid ones.
     */
    public static final String DEFAULT_DYNAMIC_COLLAGE_8[] = new String[] {
            "com.lanlaza.kmsdk.dori.nexeditor.collage.baby album.v3.0_3v4_8_baby album.sc.8",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.journeybeyondtravel.v1.0_4v3_2.08_journeybeyondtravel",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.cutandslide.v1.0_1v1_2.08_cutandslide.sc.8",
            "com.lanlaza.kmsdk.design.nexeditor.collage.mysecretdiary.v1.0 _3v4_8_mysecretdiary.sc.8",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.oldfilm.v1.0_1v1_2.08_oldfilm"
    };
    /**
     * Numbered for 9, the last dynamic list; its ids close the pattern with sc.9 and counter 2.09.
     */
    public static final String DEFAULT_DYNAMIC_COLLAGE_9[] = new String[] {
            "com.lanlaza.kmsdk.dori.nexeditor.collage.baby album.v3.0_3v4_9_baby album.sc.9",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.journeybeyondtravel.v1.0_4v3_2.09_journeybeyondtravel",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.cutandslide.v1.0_1v1_2.09_cutandslide.sc.9",
            "com.lanlaza.kmsdk.design.nexeditor.collage.mysecretdiary.v1.0 _3v4_9_mysecretdiary.sc.9",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.oldfilm.v1.0_1v1_2.09_oldfilm"
    };

    /**
     * Declared as String[] NAME[], which Java also reads as String[][]. It has nine rows of five,
     * so DEFAULT_DYNAMIC_COLLAGE_ARRAY[8][4] is the oldfilm id with counter 2.09, and any column
     * index above 4 throws ArrayIndexOutOfBoundsException. Row k holds the list numbered k+1, and
     * no row is empty, unlike row 0 of the grid table.
     */
    public static final String[] DEFAULT_DYNAMIC_COLLAGE_ARRAY[] = {
            DEFAULT_DYNAMIC_COLLAGE_1,
            DEFAULT_DYNAMIC_COLLAGE_2,
            DEFAULT_DYNAMIC_COLLAGE_3,
            DEFAULT_DYNAMIC_COLLAGE_4,
            DEFAULT_DYNAMIC_COLLAGE_5,
            DEFAULT_DYNAMIC_COLLAGE_6,
            DEFAULT_DYNAMIC_COLLAGE_7,
            DEFAULT_DYNAMIC_COLLAGE_8,
            DEFAULT_DYNAMIC_COLLAGE_9,
    };

    /**
     * Twenty-four ids, and every static list from 1 to 9 has the same 24 names in the same order,
     * so index i picks the same design whatever the list number. For example, index 5 is ice
     * cream, index 21 is mole_and_birdy_friends and index 23 is pop art comics. The last two
     * entries are written with leading commas, a layout that yields the same array.
     */
    public static final String DEFAULT_STATIC_COLLAGE_1[] = new String[] {
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue and yellow stripe.v3.0_3v4_1_blue and yellow stripe.sc.1",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.classic stripe.v3.0_3v4_1_classic stripe.sc.1",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.orange stripe.v3.0_3v4_1_orange stripe.sc.1",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.zigzag.v3.0_3v4_1_zigzag.sc.1",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.plotting paper.v3.0_3v4_1_plotting paper.sc.1",
            "com.lanlaza.kmsdk.design.nexeditor.collage.ice cream.v3.0_3v4_1_ice cream.sc.1",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.pink dot.v3.0_3v4_1_pink dot.sc.1",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue square.v3.0_3v4_1_blue square.sc.1",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.pink and blue bar.v3.0_3v4_1_pink and blue bar.sc.1",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.playgroud.v3.0_3v4_1_play ground.sc.1",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.small triangle.v3.0_3v4_1_small triangle.sc.1",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue triangle.v3.0_3v4_1_blue triangle.sc.1",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.yellow fish.v3.0_3v4_1_yellow fish.sc.1",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.baby love.v3.0_3v4_1_baby love.sc.1",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.home and tree.v3.0_3v4_1_home and tree.sc.1",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.cooking.v3.0_3v4_1_cooking.sc.1",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.mini flower.v3.0_3v4_1_mini flower.sc.1",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.travel.v3.0_3v4_1_travel.sc.1",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.yellow flower.v3.0_3v4_1_yellow flower.sc.1",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.art painting.v3.0_3v4_1_art painting.sc.1",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.lovestoryalbum.v3.0_3v4_1_lovestoryalbum.sc.1",
            "com.lanlaza.kmsdk.creator_a.nexeditor.collage.mole_and_birdy_friends.v0.44_3v4_1_moleandbirdyfriends.sc.1"
              ,"com.lanlaza.kmsdk.thenew.nexeditor.collage.doodle chalkboard.v1.0_4v3_2.01_doodlechalkboard.sc.1"
              ,"com.lanlaza.kmsdk.thenew.nexeditor.collage.pop art comics.v1.0_1v1_2.01_popartcomics.sc.1"
    };
    /**
     * Same 24 names as list 1 in the same order, numbered for 2; entry 22, doodle chalkboard,
     * carries counter 2.02 and ends in sc.2.
     */
    public static final String DEFAULT_STATIC_COLLAGE_2[] = new String[] {
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue and yellow stripe.v3.0_3v4_2_blue and yellow stripe.sc.2",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.classic stripe.v3.0_3v4_2_classic stripe.sc.2",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.orange stripe.v3.0_3v4_2_orange stripe.sc.2",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.zigzag.v3.0_3v4_2_zigzag.sc.2",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.plotting paper.v3.0_3v4_2_plotting paper.sc.2",
            "com.lanlaza.kmsdk.design.nexeditor.collage.ice cream.v3.0_3v4_2_ice cream.sc.2",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.pink dot.v3.0_3v4_2_pink dot.sc.2",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue square.v3.0_3v4_2_blue square.sc.2",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.pink and blue bar.v3.0_3v4_2_pink and blue bar.sc.2",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.playgroud.v3.0_3v4_2_play ground.sc.2",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.small triangle.v3.0_3v4_2_small triangle.sc.2",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue triangle.v3.0_3v4_2_blue triangle.sc.2",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.yellow fish.v3.0_3v4_2_yellow fish.sc.2",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.baby love.v3.0_3v4_2_baby love.sc.2",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.home and tree.v3.0_3v4_2_home and tree.sc.2",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.cooking.v3.0_3v4_2_cooking.sc.2",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.mini flower.v3.0_3v4_2_mini flower.sc.2",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.travel.v3.0_3v4_2_travel.sc.2",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.yellow flower.v3.0_3v4_2_yellow flower.sc.2",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.art painting.v3.0_3v4_2_art painting.sc.2",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.lovestoryalbum.v3.0_3v4_2_lovestoryalbum.sc.2",
            "com.lanlaza.kmsdk.creator_a.nexeditor.collage.mole_and_birdy_friends.v0.44_3v4_2_moleandbirdyfriends.sc.2",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.doodle chalkboard.v1.0_4v3_2.02_doodlechalkboard.sc.2",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.pop art comics.v1.0_1v1_2.02_popartcomics.sc.2"
    };
    /**
     * Numbered for 3; index 9 is the playgroud id, whose first name part and final name part are
     * spelled differently, and it is used as the exact text shown.
     */
    public static final String DEFAULT_STATIC_COLLAGE_3[] = new String[] {
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue and yellow stripe.v3.0_3v4_3_blue and yellow stripe.sc.3",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.classic stripe.v3.0_3v4_3_classic stripe.sc.3",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.orange stripe.v3.0_3v4_3_orange stripe.sc.3",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.zigzag.v3.0_3v4_3_zigzag.sc.3",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.plotting paper.v3.0_3v4_3_plotting paper.sc.3",
            "com.lanlaza.kmsdk.design.nexeditor.collage.ice cream.v3.0_3v4_3_ice cream.sc.3",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.pink dot.v3.0_3v4_3_pink dot.sc.3",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue square.v3.0_3v4_3_blue square.sc.3",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.pink and blue bar.v3.0_3v4_3_pink and blue bar.sc.3",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.playgroud.v3.0_3v4_3_play ground.sc.3",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.small triangle.v3.0_3v4_3_small triangle.sc.3",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue triangle.v3.0_3v4_3_blue triangle.sc.3",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.yellow fish.v3.0_3v4_3_yellow fish.sc.3",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.baby love.v3.0_3v4_3_baby love.sc.3",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.home and tree.v3.0_3v4_3_home and tree.sc.3",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.cooking.v3.0_3v4_3_cooking.sc.3",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.mini flower.v3.0_3v4_3_mini flower.sc.3",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.travel.v3.0_3v4_3_travel.sc.3",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.yellow flower.v3.0_3v4_3_yellow flower.sc.3",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.art painting.v3.0_3v4_3_art painting.sc.3",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.lovestoryalbum.v3.0_3v4_3_lovestoryalbum.sc.3",
            "com.lanlaza.kmsdk.creator_a.nexeditor.collage.mole_and_birdy_friends.v0.44_3v4_3_moleandbirdyfriends.sc.3",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.doodle chalkboard.v1.0_4v3_2.03_doodlechalkboard.sc.3",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.pop art comics.v1.0_1v1_2.03_popartcomics.sc.3"
    };
    /**
     * Numbered for 4; index 0 is blue and yellow stripe ending in sc.4, and index 23 is pop art
     * comics with counter 2.04.
     */
    public static final String DEFAULT_STATIC_COLLAGE_4[] = new String[] {
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue and yellow stripe.v3.0_3v4_4_blue and yellow stripe.sc.4",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.classic stripe.v3.0_3v4_4_classic stripe.sc.4",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.orange stripe.v3.0_3v4_4_orange stripe.sc.4",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.zigzag.v3.0_3v4_4_zigzag.sc.4",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.plotting paper.v3.0_3v4_4_plotting paper.sc.4",
            "com.lanlaza.kmsdk.design.nexeditor.collage.ice cream.v3.0_3v4_4_ice cream.sc.4",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.pink dot.v3.0_3v4_4_pink dot.sc.4",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue square.v3.0_3v4_4_blue square.sc.4",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.pink and blue bar.v3.0_3v4_4_pink and blue bar.sc.4",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.playgroud.v3.0_3v4_4_play ground.sc.4",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.small triangle.v3.0_3v4_4_small triangle.sc.4",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue triangle.v3.0_3v4_4_blue triangle.sc.4",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.yellow fish.v3.0_3v4_4_yellow fish.sc.4",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.baby love.v3.0_3v4_4_baby love.sc.4",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.home and tree.v3.0_3v4_4_home and tree.sc.4",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.cooking.v3.0_3v4_4_cooking.sc.4",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.mini flower.v3.0_3v4_4_mini flower.sc.4",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.travel.v3.0_3v4_4_travel.sc.4",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.yellow flower.v3.0_3v4_4_yellow flower.sc.4",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.art painting.v3.0_3v4_4_art painting.sc.4",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.lovestoryalbum.v3.0_3v4_4_lovestoryalbum.sc.4",
            "com.lanlaza.kmsdk.creator_a.nexeditor.collage.mole_and_birdy_friends.v0.44_3v4_4_moleandbirdyfriends.sc.4",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.doodle chalkboard.v1.0_4v3_2.04_doodlechalkboard.sc.4",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.pop art comics.v1.0_1v1_2.04_popartcomics.sc.4"
    };
    /**
     * Numbered for 5; index 13 is baby love and index 20 is lovestoryalbum, both ending in sc.5.
     */
    public static final String DEFAULT_STATIC_COLLAGE_5[] = new String[] {
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue and yellow stripe.v3.0_3v4_5_blue and yellow stripe.sc.5",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.classic stripe.v3.0_3v4_5_classic stripe.sc.5",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.orange stripe.v3.0_3v4_5_orange stripe.sc.5",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.zigzag.v3.0_3v4_5_zigzag.sc.5",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.plotting paper.v3.0_3v4_5_plotting paper.sc.5",
            "com.lanlaza.kmsdk.design.nexeditor.collage.ice cream.v3.0_3v4_5_ice cream.sc.5",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.pink dot.v3.0_3v4_5_pink dot.sc.5",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue square.v3.0_3v4_5_blue square.sc.5",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.pink and blue bar.v3.0_3v4_5_pink and blue bar.sc.5",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.playgroud.v3.0_3v4_5_play ground.sc.5",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.small triangle.v3.0_3v4_5_small triangle.sc.5",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue triangle.v3.0_3v4_5_blue triangle.sc.5",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.yellow fish.v3.0_3v4_5_yellow fish.sc.5",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.baby love.v3.0_3v4_5_baby love.sc.5",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.home and tree.v3.0_3v4_5_home and tree.sc.5",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.cooking.v3.0_3v4_5_cooking.sc.5",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.mini flower.v3.0_3v4_5_mini flower.sc.5",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.travel.v3.0_3v4_5_travel.sc.5",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.yellow flower.v3.0_3v4_5_yellow flower.sc.5",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.art painting.v3.0_3v4_5_art painting.sc.5",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.lovestoryalbum.v3.0_3v4_5_lovestoryalbum.sc.5",
            "com.lanlaza.kmsdk.creator_a.nexeditor.collage.mole_and_birdy_friends.v0.44_3v4_5_moleandbirdyfriends.sc.5",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.doodle chalkboard.v1.0_4v3_2.05_doodlechalkboard.sc.5",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.pop art comics.v1.0_1v1_2.05_popartcomics.sc.5"
    };
    /**
     * Numbered for 6; index 16 is mini flower, which keeps the position it has in every other
     * static list.
     */
    public static final String DEFAULT_STATIC_COLLAGE_6[] = new String[] {
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue and yellow stripe.v3.0_3v4_6_blue and yellow stripe.sc.6",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.classic stripe.v3.0_3v4_6_classic stripe.sc.6",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.orange stripe.v3.0_3v4_6_orange stripe.sc.6",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.zigzag.v3.0_3v4_6_zigzag.sc.6",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.plotting paper.v3.0_3v4_6_plotting paper.sc.6",
            "com.lanlaza.kmsdk.design.nexeditor.collage.ice cream.v3.0_3v4_6_ice cream.sc.6",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.pink dot.v3.0_3v4_6_pink dot.sc.6",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue square.v3.0_3v4_6_blue square.sc.6",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.pink and blue bar.v3.0_3v4_6_pink and blue bar.sc.6",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.playgroud.v3.0_3v4_6_play ground.sc.6",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.small triangle.v3.0_3v4_6_small triangle.sc.6",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue triangle.v3.0_3v4_6_blue triangle.sc.6",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.yellow fish.v3.0_3v4_6_yellow fish.sc.6",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.baby love.v3.0_3v4_6_baby love.sc.6",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.home and tree.v3.0_3v4_6_home and tree.sc.6",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.cooking.v3.0_3v4_6_cooking.sc.6",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.mini flower.v3.0_3v4_6_mini flower.sc.6",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.travel.v3.0_3v4_6_travel.sc.6",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.yellow flower.v3.0_3v4_6_yellow flower.sc.6",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.art painting.v3.0_3v4_6_art painting.sc.6",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.lovestoryalbum.v3.0_3v4_6_lovestoryalbum.sc.6",
            "com.lanlaza.kmsdk.creator_a.nexeditor.collage.mole_and_birdy_friends.v0.44_3v4_6_moleandbirdyfriends.sc.6",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.doodle chalkboard.v1.0_4v3_2.06_doodlechalkboard.sc.6",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.pop art comics.v1.0_1v1_2.06_popartcomics.sc.6"
    };
    /**
     * Numbered for 7; index 17 is travel and index 22 is doodle chalkboard with counter 2.07.
     */
    public static final String DEFAULT_STATIC_COLLAGE_7[] = new String[] {
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue and yellow stripe.v3.0_3v4_7_blue and yellow stripe.sc.7",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.classic stripe.v3.0_3v4_7_classic stripe.sc.7",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.orange stripe.v3.0_3v4_7_orange stripe.sc.7",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.zigzag.v3.0_3v4_7_zigzag.sc.7",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.plotting paper.v3.0_3v4_7_plotting paper.sc.7",
            "com.lanlaza.kmsdk.design.nexeditor.collage.ice cream.v3.0_3v4_7_ice cream.sc.7",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.pink dot.v3.0_3v4_7_pink dot.sc.7",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue square.v3.0_3v4_7_blue square.sc.7",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.pink and blue bar.v3.0_3v4_7_pink and blue bar.sc.7",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.playgroud.v3.0_3v4_7_play ground.sc.7",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.small triangle.v3.0_3v4_7_small triangle.sc.7",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue triangle.v3.0_3v4_7_blue triangle.sc.7",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.yellow fish.v3.0_3v4_7_yellow fish.sc.7",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.baby love.v3.0_3v4_7_baby love.sc.7",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.home and tree.v3.0_3v4_7_home and tree.sc.7",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.cooking.v3.0_3v4_7_cooking.sc.7",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.mini flower.v3.0_3v4_7_mini flower.sc.7",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.travel.v3.0_3v4_7_travel.sc.7",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.yellow flower.v3.0_3v4_7_yellow flower.sc.7",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.art painting.v3.0_3v4_7_art painting.sc.7",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.lovestoryalbum.v3.0_3v4_7_lovestoryalbum.sc.7",
            "com.lanlaza.kmsdk.creator_a.nexeditor.collage.mole_and_birdy_friends.v0.44_3v4_7_moleandbirdyfriends.sc.7",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.doodle chalkboard.v1.0_4v3_2.07_doodlechalkboard.sc.7",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.pop art comics.v1.0_1v1_2.07_popartcomics.sc.7"
    };
    /**
     * Numbered for 8; the doodle chalkboard id at index 22 carries the token 16v9 where lists 2 to
     * 7 carry 4v3 at that place, and it stays a fixed id not built by any rule in this class.
     */
    public static final String DEFAULT_STATIC_COLLAGE_8[] = new String[] {
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue and yellow stripe.v3.0_3v4_8_blue and yellow stripe.sc.8",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.classic stripe.v3.0_3v4_8_classic stripe.sc.8",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.orange stripe.v3.0_3v4_8_orange stripe.sc.8",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.zigzag.v3.0_3v4_8_zigzag.sc.8",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.plotting paper.v3.0_3v4_8_plotting paper.sc.8",
            "com.lanlaza.kmsdk.design.nexeditor.collage.ice cream.v3.0_3v4_8_ice cream.sc.8",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.pink dot.v3.0_3v4_8_pink dot.sc.8",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue square.v3.0_3v4_8_blue square.sc.8",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.pink and blue bar.v3.0_3v4_8_pink and blue bar.sc.8",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.playgroud.v3.0_3v4_8_play ground.sc.8",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.small triangle.v3.0_3v4_8_small triangle.sc.8",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue triangle.v3.0_3v4_8_blue triangle.sc.8",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.yellow fish.v3.0_3v4_8_yellow fish.sc.8",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.baby love.v3.0_3v4_8_baby love.sc.8",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.home and tree.v3.0_3v4_8_home and tree.sc.8",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.cooking.v3.0_3v4_8_cooking.sc.8",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.mini flower.v3.0_3v4_8_mini flower.sc.8",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.travel.v3.0_3v4_8_travel.sc.8",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.yellow flower.v3.0_3v4_8_yellow flower.sc.8",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.art painting.v3.0_3v4_8_art painting.sc.8",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.lovestoryalbum.v3.0_3v4_8_lovestoryalbum.sc.8",
            "com.lanlaza.kmsdk.creator_a.nexeditor.collage.mole_and_birdy_friends.v0.44_3v4_8_moleandbirdyfriends.sc.8",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.doodle chalkboard.v1.0_16v9_2.08_doodlechalkboard.sc.8",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.pop art comics.v1.0_1v1_2.08_popartcomics.sc.8"
    };
    /**
     * Numbered for 9; the doodle chalkboard id at index 22 carries the token 2v1 at that place,
     * and the other 23 entries follow the list-1 order with sc.9.
     */
    public static final String DEFAULT_STATIC_COLLAGE_9[] = new String[] {
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue and yellow stripe.v3.0_3v4_9_blue and yellow stripe.sc.9",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.classic stripe.v3.0_3v4_9_classic stripe.sc.9",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.orange stripe.v3.0_3v4_9_orange stripe.sc.9",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.zigzag.v3.0_3v4_9_zigzag.sc.9",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.plotting paper.v3.0_3v4_9_plotting paper.sc.9",
            "com.lanlaza.kmsdk.design.nexeditor.collage.ice cream.v3.0_3v4_9_ice cream.sc.9",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.pink dot.v3.0_3v4_9_pink dot.sc.9",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue square.v3.0_3v4_9_blue square.sc.9",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.pink and blue bar.v3.0_3v4_9_pink and blue bar.sc.9",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.playgroud.v3.0_3v4_9_play ground.sc.9",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.small triangle.v3.0_3v4_9_small triangle.sc.9",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.blue triangle.v3.0_3v4_9_blue triangle.sc.9",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.yellow fish.v3.0_3v4_9_yellow fish.sc.9",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.baby love.v3.0_3v4_9_baby love.sc.9",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.home and tree.v3.0_3v4_9_home and tree.sc.9",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.cooking.v3.0_3v4_9_cooking.sc.9",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.mini flower.v3.0_3v4_9_mini flower.sc.9",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.travel.v3.0_3v4_9_travel.sc.9",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.yellow flower.v3.0_3v4_9_yellow flower.sc.9",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.art painting.v3.0_3v4_9_art painting.sc.9",
            "com.lanlaza.kmsdk.dori.nexeditor.collage.lovestoryalbum.v3.0_3v4_9_lovestoryalbum.sc.9",
            "com.lanlaza.kmsdk.creator_a.nexeditor.collage.mole_and_birdy_friends.v0.44_3v4_9_moleandbirdyfriends.sc.9",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.doodle chalkboard.v1.0_2v1_2.09_doodlechalkboard.sc.9",
            "com.lanlaza.kmsdk.thenew.nexeditor.collage.pop art comics.v1.0_1v1_2.09_popartcomics.sc.9"
    };


    /**
     * A String[][] of nine rows of 24 ids, so DEFAULT_STATIC_COLLAGE_ARRAY[0][23] is pop art
     * comics ending sc.1 and [8][0] is blue and yellow stripe ending sc.9. Since every row has 24
     * entries, one column index works for any row, unlike the ragged grid table.
     */
    public static final String DEFAULT_STATIC_COLLAGE_ARRAY[][] = {
            DEFAULT_STATIC_COLLAGE_1,
            DEFAULT_STATIC_COLLAGE_2,
            DEFAULT_STATIC_COLLAGE_3,
            DEFAULT_STATIC_COLLAGE_4,
            DEFAULT_STATIC_COLLAGE_5,
            DEFAULT_STATIC_COLLAGE_6,
            DEFAULT_STATIC_COLLAGE_7,
            DEFAULT_STATIC_COLLAGE_8,
            DEFAULT_STATIC_COLLAGE_9,
    };

    /**
     * Value 5, a plain count; nothing in this class derives a row or column layout from it.
     */
    public static final int COLLAGE_GRID_ROW_COUNT = 5;

    /**
     * Nested enums are implicitly static, so the modifier adds nothing. Declaration order fixes
     * ordinal(): GRID is 0, STATIC 1 and DYNAMIC 2, so any code that stores or compares ordinals
     * depends on this order, and new values belong at the end. The names echo the three id tables
     * above, but nothing in this class ties a value to a table.
     */
    public static enum COLLAGE_TYPE {
        GRID,
        STATIC,
        DYNAMIC
    }

    /**
     * Twenty-one filter ids, paired by index with DEFAULT_FILTER_NAME_ID, which also has 21
     * entries. Index 0, default, goes with vs_filter_none, and index 1, LUT_COLOR_C27, goes with
     * vs_filter_vivid. Labels follow position, not the id text, so inserting here without
     * inserting at the same index there shifts every later label. Index 10 is the only id written
     * in dotted asset form rather than with a LUT_ or default name.
     */
    public static final String DEFAULT_FILTER_ID[] = {
            "default",
            "LUT_COLOR_C27",
            "LUT_DRAMA_BRIGHTER1",
            "LUT_COLOR_STONEEDGE",
            "LUT_WARM_C02",
            "LUT_BASIC_CINNAMON",
            "LUT_BNW_SMOKE",
            "LUT_COLOR_BORING",
            "LUT_COLOR_CARAMEL_CANDY",
            "LUT_COLOR_DAISY",
            "com.lanlaza.kmsdk.creatorb.nexeditor.template.rosygirl.lut.disney",
            "LUT_COLOR_TANGERINE",
            "LUT_MONOCHROME_ALMOND_BLOSSOM",
            "LUT_MONOCHROME_MOONLIGHT",
            "LUT_MONOCHROME_PARIS",
            "LUT_SEPIA_NEWSPAPER",
            "LUT_VIVID_AFTERNOON",
            "LUT_WARM_CRANBERRY",
            "LUT_VIVID_C05",
            "LUT_COLOR_C12",
            "LUT_COLOR_C24"
    };
    /**
     * Display-name resource ids in the same order as DEFAULT_FILTER_ID. For example, index 10
     * pairs the dotted asset id with vs_filter_plum, and index 20 pairs LUT_COLOR_C24 with
     * vs_filter_dawn. Both arrays must keep equal length, or a loop bounded by one would index
     * past the end of the other.
     */
    public static final int DEFAULT_FILTER_NAME_ID[] = {
            R.string.vs_filter_none,
            R.string.vs_filter_vivid,
            R.string.vs_filter_bright,
            R.string.vs_filter_deep,
            R.string.vs_filter_calm,
            R.string.vs_filter_cinnamon,
            R.string.vs_filter_smoke,
            R.string.vs_filter_boring,
            R.string.vs_filter_caramel,
            R.string.vs_filter_daisy,
            R.string.vs_filter_plum,
            R.string.vs_filter_tangerine,
            R.string.vs_filter_almond,
            R.string.vs_filter_moonlight,
            R.string.vs_filter_paris,
            R.string.vs_filter_newspaper,
            R.string.vs_filter_afternoon,
            R.string.vs_filter_cranberry,
            R.string.vs_filter_grapefruit,
            R.string.vs_filter_rain,
            R.string.vs_filter_dawn
    };
}
