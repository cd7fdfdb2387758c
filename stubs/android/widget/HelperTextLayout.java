/*
 * Stand-in for the phone platform's text field wrapper: a vertical LinearLayout (used from layout
 * XML around an EditText) that, once enabled, shows an error line and a letter counter below its
 * children. A counter at its limit and the error are drawn in the error colour.
 */
package android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

public class HelperTextLayout extends LinearLayout {
    private static final int ERROR_COLOR = Color.rgb(0xE5, 0x39, 0x35);

    private LinearLayout mHelperRow;
    private TextView mErrorView;
    private TextView mCounterView;
    private int mCounterColor;

    public HelperTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setErrorEnabled(boolean enabled) {
        if (enabled && mErrorView == null) {
            mErrorView = new TextView(getContext());
            mErrorView.setTextColor(ERROR_COLOR);
            mErrorView.setVisibility(View.INVISIBLE);
            helperRow().addView(mErrorView, 0, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        } else if (!enabled && mErrorView != null) {
            mHelperRow.removeView(mErrorView);
            mErrorView = null;
        }
    }

    public void setCounterEnabled(boolean enabled) {
        if (enabled && mCounterView == null) {
            mCounterView = new TextView(getContext());
            mCounterView.setGravity(Gravity.END);
            mCounterColor = mCounterView.getCurrentTextColor();
            helperRow().addView(mCounterView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        } else if (!enabled && mCounterView != null) {
            mHelperRow.removeView(mCounterView);
            mCounterView = null;
        }
    }

    /** Shows the counter text; atLimit draws it in the error colour. */
    public void setCounter(CharSequence text, boolean atLimit) {
        if (mCounterView != null) {
            mCounterView.setText(text);
            mCounterView.setTextColor(atLimit ? ERROR_COLOR : mCounterColor);
        }
    }

    /** Shows the error, or hides it for null. */
    public void setError(CharSequence error) {
        if (mErrorView != null) {
            mErrorView.setText(error);
            mErrorView.setVisibility(error == null ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private LinearLayout helperRow() {
        if (mHelperRow == null) {
            mHelperRow = new LinearLayout(getContext());
            mHelperRow.setOrientation(HORIZONTAL);
            addView(mHelperRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        return mHelperRow;
    }
}
