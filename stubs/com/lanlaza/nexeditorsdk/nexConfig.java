package com.lanlaza.nexeditorsdk;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the engine's device limits and properties: the values are kept, nothing more. */
public class nexConfig {
    private static final Map<Integer, Integer> sProperties = new HashMap<>();
    private static int sMaxResolution;
    private static int sMaxFps;

    public static void set(int memSize, int decoderCount, int maxFps, boolean hw, int maxResolution) {
        sMaxFps = maxFps;
        sMaxResolution = maxResolution;
    }

    public static void setProperty(int key, int value) {
        sProperties.put(key, value);
    }
}
