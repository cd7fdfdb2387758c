/*
 * Collects the broadcast action names, extra keys and call-state mode numbers shared across the
 * app's components, so that senders and receivers refer to the same strings. Most actions and
 * extras are namespaced under the app's own package. A few name actions raised by the status bar,
 * the video player, the call screen and an outside service.
 */
package com.lge.videostudio.iface;

public interface VIntent {
    public static final String APPBOX_UPDATE = "com.lge.appbox.commonservice.update";
    public static final String CALL_FLOATING_SILENCE = "com.lge.action.CALLALERTING_SILENCE";
    /**
     * The four HDVT modes run from 0 to 3, with outgoing call as 2 and in call as 3, so code
     * comparing modes must use the constants rather than their declaration order.
     */
    public static final int HDVT_MODE_DEFAULT = 0;
    public static final int HDVT_MODE_INCOMING_CALL = 1;
    public static final int HDVT_MODE_IN_CALL = 3;
    public static final int HDVT_MODE_OUTGOING_CALL = 2;
    public static final String INTENT_ACTION_ASSET_DELETE_ON_RECEIVER = "com.lge.videostudio.intent.action.library_deleted_on_receiver";
    public static final String INTENT_ACTION_DELETED_BY_SMARTWORLD = "com.lge.videostudio.intent.action.deleted_by_smartworld";
    public static final String INTENT_ACTION_LIBRARY_DELETE_ON_EDITOR = "com.lge.videostudio.intent.action.library_deleted_on_editor";
    /**
     * The library delete request and install check actions each come paired with an action name
     * ending in _RESULT.
     */
    public static final String INTENT_ACTION_LIBRARY_DELETE_REQUEST = "com.lge.videostudio.intent.action.library_delete_request";
    public static final String INTENT_ACTION_LIBRARY_DELETE_REQUEST_RESULT = "com.lge.videostudio.intent.action.library_delete_request_result";
    public static final String INTENT_ACTION_LIBRARY_DOWNLOADED = "com.lge.videostudio.intent.action.library_downloaded";
    public static final String INTENT_ACTION_LIBRARY_INSTALL_CHECK = "com.lge.videostudio.intent.action.library_install_check";
    public static final String INTENT_ACTION_LIBRARY_INSTALL_CHECK_RESULT = "com.lge.videostudio.intent.action.library_install_check_result";
    public static final String INTENT_ACTION_LIBRARY_INSTALL_RESULT = "com.lge.videostudio.intent.action.library_install_result";
    public static final String INTENT_ACTION_MAKE_VIDEO_OVERFLOW = "com.lge.videostudio.intent.action.make_video.overflow";
    public static final String INTENT_ACTION_MAKE_VIDEO_SLIDE_SHOW = "com.lge.videostudio.intent.action.make_video.slide_show";
    public static final String INTENT_ACTION_NEED_PERMISSION = "com.lge.videostudio.intent.action.need_permission";
    /**
     * Unlike the namespaced extras, INTENT_ASSET_INSTALLED and INTENT_KEY_ASSET_INDEX are short
     * plain keys, so sender and receiver must use these exact values.
     */
    public static final String INTENT_ASSET_INSTALLED = "asset_installed";
    public static final String INTENT_EXTRA_ARRAYLIST_PHOTO_URI_CHECKED = "com.lge.videostudio.intent.extra.photo_uri_arraylist.checked";
    public static final String INTENT_EXTRA_INT_AUTOHIGHLIGHT_EVENT_NUMBER = "com.lge.videostudio.intent.extra.auto_highlight_event_number";
    public static final String INTENT_EXTRA_INT_DELETED_ASSET_INDEX = "com.lge.videostudio.intent.extra.deleted_asset_index";
    public static final String INTENT_EXTRA_MAKE_VIDEO_MODE = "com.lge.videostudio.intent.extra.make_video_mode";
    public static final String INTENT_EXTRA_STRING_ALBUM_NAME = "com.lge.videostudio.intent.extra.album_name";
    /**
     * This album path key does not follow the app's extra prefix, so it has to match, character
     * for character, the key used in any intent that carries it.
     */
    public static final String INTENT_EXTRA_STRING_ALBUM_PATH = "lge-target-album-path";
    public static final String INTENT_KEY_ASSET_INDEX = "asset_index";
    public static final String LGE_STATUSBAR_COLLAPSED = "com.lge.statusbar.collapsed";
    public static final String LGE_STATUSBAR_EXPANDED = "com.lge.statusbar.expanded";
    public static final String LGE_VIDEO_PLAY_START = "com.lge.videoplayer.intent.action.PLAYING_STARTED";
    public static final String VT_CALL_ACTION = "com.lge.vt.HDVT_CALL_STATE_CHANGED";
}
