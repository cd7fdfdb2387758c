/*
 * RelativeLayout that, while disabled, hands touch events to an optional OnDisabledTouchListener
 * and returns that listener's result. When the layout is enabled or no listener is set, touches
 * get the normal RelativeLayout handling.
 */
package com.lge.videostudio.fragment.gadget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class VEDisabledTouchRelativeLayout extends RelativeLayout {
    private OnDisabledTouchListener mDisabledTouchListener;

    public VEDisabledTouchRelativeLayout(Context context) {
        super(context);
    }

    public VEDisabledTouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VEDisabledTouchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VEDisabledTouchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public interface OnDisabledTouchListener {
        /**
         * Return true to consume the event sent to the disabled layout.
         */
        boolean onDisabledTouchEvent(View view, MotionEvent event);
    }

    public void setOnDisabledTouchListener(OnDisabledTouchListener listener) {
        mDisabledTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Both conditions must hold. A disabled layout with no listener falls through to the
        // default handling.
        if (!isEnabled() && null != mDisabledTouchListener) {
            return mDisabledTouchListener.onDisabledTouchEvent(this, ev);
        }
        return super.onTouchEvent(ev);
    }
}
