/*
 * Stand-in for the phone platform's feature table. Only the display shape is asked for; a plain
 * device has a rectangular screen ("NORMAL"), so the app's notch layout stays off.
 */
package com.lge.config;

public final class Features2 {
    private Features2() {
    }

    public static Feature<String> lge_display_shape() {
        return new Feature<>("NORMAL");
    }

    /** One feature value. */
    public static final class Feature<T> {
        private final T mValue;

        Feature(T value) {
            mValue = value;
        }

        public T get() {
            return mValue;
        }
    }
}
