/*
 * Classifies frame sizes: two enums hold known pixel counts for 4:3 and 16:9 formats, and static
 * helpers test for 2:1 and square shapes.
 */
package com.lge.videostudio.midlayer.tools;

public class Resolution {
    static final String TAG = "Resolution";

    public enum Ratio_4_3 {
        QXGA(3145728),
        UXGA(1920000),
        SXGAP(1470000),
        XGA(786432),
        SVGA(480000),
        PAL(442368),
        VGA(307200),
        QVGA(76800);

        private int value;

        Ratio_4_3(int v) {
            this.value = v;
        }

        public int getValue() {
            return value;
        }

        /**
         * Matches on pixel count only, so 640x480 and 480x640 both match VGA (307200); the aspect
         * ratio itself is not checked.
         */
        public static boolean isCovered(int w, int h) {
            for (Ratio_4_3 ratio : Ratio_4_3.values()) {
                if (w * h == ratio.getValue())
                    return true;
            }
            return false;
        }
    }

    public enum Ratio_16_9 {
        UHD(8294400),
        FHD(2073600),
        HD(921600),
        WVGA(409920);

        private int value;

        Ratio_16_9(int v) {
            this.value = v;
        }

        public int getValue() {
            return value;
        }

        public static boolean isCovered(int w, int h) {
            for (Ratio_16_9 ratio : Ratio_16_9.values()) {
                if (w * h == ratio.getValue())
                    return true;
            }
            return false;
        }

    }

    public static boolean isRectangle_2_1(int w, int h) {
        // Float division followed by an exact comparison: 1920x960 gives 2.0 and matches, while
        // 1920x961 does not; an h of 0 yields infinity or NaN and returns false.
        double ratio = (float) w / h;
        if (ratio == 2 || ratio == 0.5)
            return true;
        else
            return false;

    }

    public static boolean isSquare(int w, int h) {
        return (w == h);
    }

}
