/*
 * Static lookup tables for the cine effect picker, all indexed by the same effect position from 0
 * to 16, where 0 is the "none" entry. The list adapter uses the position to read the effect id,
 * display name and thumbnail. The detail dialog uses the same position to read the large sample
 * image and the hashtag row. Every array therefore has to keep the same order and at least as many
 * entries as CINE_EFFECT_IDS, because the adapter's item count comes from that array alone.
 */
package com.lge.videostudio.fragment.cineeffect;

import com.lge.videostudio.R;

/**
 * Holds only constants; all members are public static finals read directly by the cine effect
 * classes.
 */
public class VECineConstants {

    public static final int VIGNETTE_MAX = 10;
    public static final int STRENGTH_MAX = 100;

    public static final int LUT_MAX_POWER = 100000;
    /**
     * Position in the effect list that the adapter also highlights while its bubble flag is on;
     * with value 2 that is the "2_Beauty" entry.
     */
    public static final int BUBBLE_POSITION = 2;
    /**
     * Asset paths of the .cube LUT files, one per effect position; each path is
     * custom_lut/<id>/<name>.cube, where <id> is the CINE_EFFECT_IDS entry at the same index, e.g.
     * index 7 gives "7_Drama" and "custom_lut/7_Drama/Drama.cube"; index 0 is the literal "none".
     */
    public static final String [] CINE_FILTER_PATHS = {"none", "custom_lut/1_Romantic/Romantic.cube", "custom_lut/2_Beauty/Beauty.cube"
            , "custom_lut/3_Summerblockbuster/Summerblockbuster.cube", "custom_lut/4_Romanticcomedy/Romanticcomedy.cube"
            , "custom_lut/5_Documentary/Documentary.cube", "custom_lut/6_Scenery/Scenery.cube", "custom_lut/7_Drama/Drama.cube"
            , "custom_lut/8_Historical/Historical.cube", "custom_lut/9_Melodrama/Melodrama.cube", "custom_lut/10_Mystery/Mystery.cube"
            , "custom_lut/11_Noir/Noir.cube", "custom_lut/12_Classic/Classic.cube", "custom_lut/13_Thriller/Thriller.cube"
            , "custom_lut/14_Flashback/Flashback.cube", "custom_lut/15_Popart/Popart.cube", "custom_lut/16_Redpopout/Redpopout.cube"};

    /**
     * Effect identifiers compared against the adapter's current-effect string to decide which row
     * is selected; the length of this array sets how many rows the list shows (17).
     */
    public static final String [] CINE_EFFECT_IDS = {"none", "1_Romantic", "2_Beauty"
            , "3_Summerblockbuster", "4_Romanticcomedy"
            , "5_Documentary", "6_Scenery", "7_Drama"
            , "8_Historical", "9_Melodrama", "10_Mystery"
            , "11_Noir", "12_Classic", "13_Thriller"
            , "14_Flashback", "15_Popart", "16_Redpopout"};

    /**
     * Small list thumbnails per position; index 0 is 0 because the adapter clears the icon for the
     * "none" row and never reads this slot.
     */
    public static final int [] CINE_EFFECT_THUMBNAIL_ID = {0, R.drawable.camera_filter_cine_sample_01, R.drawable.camera_filter_cine_sample_02
            , R.drawable.camera_filter_cine_sample_03, R.drawable.camera_filter_cine_sample_04
            , R.drawable.camera_filter_cine_sample_05, R.drawable.camera_filter_cine_sample_06, R.drawable.camera_filter_cine_sample_07
            , R.drawable.camera_filter_cine_sample_08, R.drawable.camera_filter_cine_sample_09, R.drawable.camera_filter_cine_sample_10
            , R.drawable.camera_filter_cine_sample_11, R.drawable.camera_filter_cine_sample_12, R.drawable.camera_filter_cine_sample_13
            , R.drawable.camera_filter_cine_sample_14, R.drawable.camera_filter_cine_sample_15, R.drawable.camera_filter_cine_sample_16};

    /**
     * Large sample images shown by the detail dialog, read both to measure the image bounds and to
     * set the drawable for the selected position.
     */
    public static final int [] CINE_EFFECT_THUMBNAIL_DETAIL_IMAGE_ID = {0, R.drawable.camera_filter_long_press_sample_01, R.drawable.camera_filter_long_press_sample_02
            , R.drawable.camera_filter_long_press_sample_03, R.drawable.camera_filter_long_press_sample_04
            , R.drawable.camera_filter_long_press_sample_05, R.drawable.camera_filter_long_press_sample_06, R.drawable.camera_filter_long_press_sample_07
            , R.drawable.camera_filter_long_press_sample_08, R.drawable.camera_filter_long_press_sample_09, R.drawable.camera_filter_long_press_sample_10,
            R.drawable.camera_filter_long_press_sample_11, R.drawable.camera_filter_long_press_sample_12, R.drawable.camera_filter_long_press_sample_13,
            R.drawable.camera_filter_long_press_sample_14, R.drawable.camera_filter_long_press_sample_15, R.drawable.camera_filter_long_press_sample_16};


    /**
     * String resources for the label under each list item, read by the adapter at bind time for
     * every position including 0.
     */
    public static final int[] CINE_EFFECT_NAME_ID = {R.string.vs_filter_none, R.string.advanced_selfie_filter_romantic
            , R.string.cine_filter_tag_beauty, R.string.cine_filter_tag_summer_blockbuster, R.string.cine_filter_tag_romantic_comedy
            , R.string.cine_filter_tag_documentary, R.string.cine_filter_tag_scenery, R.string.cine_filter_tag_drama
            , R.string.cine_filter_tag_historical, R.string.cine_filter_tag_melo_drama, R.string.cine_filter_tag_mystery
            , R.string.cine_filter_tag_noir, R.string.cine_filter_tag_classic, R.string.cine_filter_tag_thriller
            , R.string.cine_filter_tag_flash_back, R.string.cine_filter_tag_pop_art, R.string.cine_filter_tag_red_popout};

    /**
     * Per-position rows of tag strings that the detail dialog joins into one "#tag " line; rows
     * differ in length (index 6 has four tags, most have six), and row 0 is empty, so the "none"
     * entry yields an empty line.
     */
    public static final int[][] CINE_EFFECT_DETAIL_TAG = {{},
    {R.string.cine_filter_tag_beauty, R.string.cine_filter_tag_going_out, R.string.advanced_selfie_filter_romantic, R.string.cine_filter_tag_bright, R.string.cine_filter_tag_couple, R.string.cine_filter_tag_pastel},
    {R.string.cine_filter_tag_beauty, R.string.cine_filter_tag_traveling, R.string.cine_filter_tag_happy, R.string.cine_filter_tag_shiny, R.string.cine_filter_tag_baby, R.string.cine_filter_tag_pink},
    {R.string.cine_filter_tag_summer_blockbuster, R.string.cine_filter_tag_dynamic, R.string.cine_filter_tag_strong, R.string.cine_filter_tag_bright, R.string.cine_filter_tag_modern_city, R.string.cine_filter_tag_high_contrast},
    {R.string.cine_filter_tag_comedy, R.string.cine_filter_tag_beauty, R.string.cine_filter_tag_soft, R.string.cine_filter_tag_north_europe, R.string.cine_filter_tag_young_woman, R.string.cine_filter_tag_pink_original},
    {R.string.cine_filter_tag_khaki_brown, R.string.cine_filter_tag_documentary, R.string.cine_filter_tag_conventional, R.string.cine_filter_tag_middle_aged_gentleman, R.string.cine_filter_tag_natural, R.string.cine_filter_tag_conservative},
    {R.string.cine_filter_tag_scenery, R.string.cine_filter_tag_dazzling, R.string.cine_filter_tag_landscape, R.string.cine_filter_tag_light_saver},
    {R.string.advanced_selfie_filter_romantic, R.string.cine_filter_tag_day_off, R.string.cine_filter_tag_warm, R.string.cine_filter_tag_indoor, R.string.cine_filter_tag_child, R.string.cine_filter_tag_yellow},
    {R.string.cine_filter_tag_historic, R.string.cine_filter_tag_memory, R.string.cine_filter_tag_fading, R.string.cine_filter_tag_gothic, R.string.cine_filter_tag_old_city, R.string.cine_filter_tag_faded_color},
    {R.string.cine_filter_tag_melo_drama, R.string.cine_filter_tag_sultriness, R.string.cine_filter_tag_elegance, R.string.cine_filter_tag_sunset, R.string.cine_filter_tag_people, R.string.cine_filter_tag_gold},
    {R.string.cine_filter_tag_mystery, R.string.cine_filter_tag_cold, R.string.cine_filter_tag_modern, R.string.cine_filter_tag_fit_to_any_day, R.string.cine_filter_tag_young_people, R.string.cine_filter_tag_blue},
    {R.string.cine_filter_tag_thriller,R.string.cine_filter_tag_chasing, R.string.cine_filter_tag_dark, R.string.cine_filter_tag_siberia, R.string.cine_filter_tag_outdoor, R.string.cine_filter_tag_high_contrast},
    {R.string.cine_filter_tag_classical, R.string.cine_filter_tag_soft, R.string.cine_filter_tag_moody, R.string.cine_filter_tag_black_white, R.string.cine_filter_tag_potrait, R.string.cine_filter_tag_gray},
    {R.string.cine_filter_tag_day_for_night, R.string.cine_filter_tag_rainy, R.string.cine_filter_tag_gloomy, R.string.cine_filter_tag_dawn, R.string.cine_filter_tag_nature, R.string.cine_filter_tag_dark_blue},
    {R.string.cine_filter_tag_sepia, R.string.cine_filter_tag_in_1930, R.string.cine_filter_tag_flash_back, R.string.cine_filter_tag_autumn, R.string.cine_filter_tag_people, R.string.cine_filter_tag_brown},
    {R.string.cine_filter_tag_pop_art, R.string.cine_filter_tag_unique, R.string.cine_filter_tag_experimental, R.string.cine_filter_tag_infrared, R.string.cine_filter_tag_artistic, R.string.cine_filter_tag_red},
    {R.string.cine_filter_tag_red, R.string.cine_filter_tag_point, R.string.cine_filter_tag_overwhelming, R.string.cine_filter_tag_black_white, R.string.cine_filter_tag_sensational, R.string.cine_filter_tag_emphasize}};
            
}
