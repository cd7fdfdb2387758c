/*
 * Holds the shared preferences file name and the string keys under which the app records help
 * bubble, note popup and warning popup choices.
 */
package com.lge.videostudio.iface;

public interface VEPref {
    public static final String KEY_CINE_INIT_HELP_BUBBLE_SHOWN = "cine_init_help_bubble_shown";
    public static final String KEY_HIGHLIGHT_NOTE_POPUP_CHECKED = "highlight_note_popup_checked";
    public static final String KEY_KINEMASTER_MOVE_NOTE_POPUP_CHECKED = "kinemaster_note_popup_checked";
    public static final String KEY_SNAP_INITIAL_GUIDE_POPUP_CHECKBOX = "snap_initial_guide_popup_checkbox_value";
    public static final String KEY_THEME_SPEED_NOTIFICATION_POPUP_CHECKED = "theme_speed_note_popup_checked";
    public static final String KEY_TRIM_RESET_WARNING_POPUP_CHECKED = "reset_warning_popup_value";
    /**
     * The file name is the app's package name followed by _preferences.
     */
    public static final String PREFS_NAME = "com.lge.videostudio_preferences";
}
