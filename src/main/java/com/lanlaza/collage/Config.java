/*
 * Groups collage settings into three parts (view, layout and frame) whose fields start from the
 * static Default values. getInstance builds a new Config on each call, so changes to one result
 * never reach another, and dup copies each group field by field. The groups are inner classes with
 * package-private constructors, so only code in this package can create them directly. Default and
 * Debug hold mutable statics, and editing Default changes only Configs created afterwards.
 */
package com.lanlaza.collage;

import android.graphics.Color;

public class Config {
    public CollageView view;
    public CollageLayout layout;
    public Frame frame;
    /**
     * Seed values read when a Config is constructed; the copy constructors ignore them.
     */
    public static class Default {
        public static int bgColor = Color.BLACK;
        public static int duration = 6000;
        public static int touchLongClickDelayTimeMs = 1200;
        public static float touchRadius = 20;
        public static int touchSlop = 20;
        /**
         * This array is shared, not copied, by every CollageLayout built from defaults or through
         * dup, so changing an element shows in all of them.
         */
        public static  int[] basicColor = new int[] {Color.RED, Color.BLUE, Color.YELLOW};
        public static int layerWidth = 720;
        public static int layerHeight = 720;
        public static boolean transparency = false;
        public static int frameMargin = 10;
        public static int minWidth = 180;
        public static int minHeight = 180;
        public static int cornerRound = 0;
    }

    public class CollageView {
        public float touchRadius;
        public int touchSlop;
        public int bgColor;
        public int duration;
        public int touchLongClickDelayTimeMs;

        CollageView() {
            touchRadius = Default.touchRadius;
            touchSlop = Default.touchSlop;
            bgColor = Default.bgColor;
            duration = Default.duration;
            touchLongClickDelayTimeMs = Default.touchLongClickDelayTimeMs;
        }

        CollageView(CollageView view) {
            touchRadius = view.touchRadius;
            touchSlop = view.touchSlop;
            bgColor = view.bgColor;
            duration = view.duration;
            touchLongClickDelayTimeMs = view.touchLongClickDelayTimeMs;
        }
    }

    /**
     * Global switches that are not copied into any Config.
     */
    public static class Debug {
        public static boolean frameEditModeShowAABBRect = false;
        public static boolean touchRectShow = false;
    }

    public class CollageLayout {
        public int[] basicColor;
        public int layerWidth;
        public int layerHeight;
        public boolean transparency;

        CollageLayout() {
            basicColor = Default.basicColor;
            layerWidth = Default.layerWidth;
            layerHeight = Default.layerHeight;
            transparency = Default.transparency;
        }

        CollageLayout(CollageLayout layout) {
            // Copies only the array reference, so the duplicate and the source share one color
            // array.
            basicColor = layout.basicColor;
            layerWidth = layout.layerWidth;
            layerHeight = layout.layerHeight;
            transparency = layout.transparency;
        }
    }

    public class Frame {
        public int frameMargin;
        public int minWidth;
        public int minHeight;
        public int cornerRound;

        Frame() {
            frameMargin = Default.frameMargin;
            minWidth = Default.minWidth;
            minHeight = Default.minHeight;
            cornerRound = Default.cornerRound;
        }

        Frame(Frame frame) {
            frameMargin = frame.frameMargin;
            minWidth = frame.minWidth;
            minHeight = frame.minHeight;
            cornerRound = frame.cornerRound;
        }
    }

    private Config() {
        view = new CollageView();
        layout = new CollageLayout();
        frame = new Frame();
    }

    private Config(Config config) {
        view = new CollageView(config.view);
        layout = new CollageLayout(config.layout);
        frame = new Frame(config.frame);
    }

    public static Config getInstance() {
        return new Config();
    }

    /**
     * Copies every scalar field of each group; only basicColor stays shared with config.
     */
    public static Config dup(Config config) {
        return new Config(config);
    }
}
