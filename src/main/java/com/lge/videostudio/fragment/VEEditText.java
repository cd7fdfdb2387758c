/*
 * EditText that handles the back key before the input method does. On key release, a first back
 * press with text selected only collapses the selection and consumes the event; otherwise it
 * clears focus and passes the event on to normal key dispatch.
 */
package com.lge.videostudio.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.lge.videostudio.util.VLog;

public class VEEditText extends EditText {

    static final String TAG = "VEEditText";

    public VEEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public VEEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VEEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VEEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release matches; the key-down falls through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            VLog.i(TAG, "Back key pressed on EditText");

            if (hasSelection()) {
                VLog.d(TAG, "Text selection detected");
                // Moves the caret to the selection end; returning true consumes the key, so the
                // back press goes no further.
                setSelection(getSelectionEnd()); // remove selection highlight
                return true;
            } else {
                clearFocus();
                // Focus is cleared first, then the event runs through normal dispatch and its
                // result is returned.
                return super.dispatchKeyEvent(event);
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
