/*
 * Bit-flag values for where an auto-highlight result came from, distinct bits that can be combined
 * with OR.
 */
package com.lge.videostudio.autohighlight;

public class VEAutoHighlightConstants {

    public static final int AUTOHIGHLIGHT_RESULT_FROM_ORDER = 1;
    /**
     * Shifting 1 left once gives 2.
     */
    public static final int AUTOHIGHLIGHT_RESULT_FROM_MUSIC = AUTOHIGHLIGHT_RESULT_FROM_ORDER << 1;
}
