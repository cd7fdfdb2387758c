/*
 * Stand-in for the phone platform's "back to top" overlay: a full-size FrameLayout holding one
 * small button at its bottom end, hidden until show(). The caller sets what the button does.
 */
package android.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

public class TopButtonLayout extends FrameLayout {
    private final ImageButton mTopButton;

    public TopButtonLayout(Context context) {
        super(context);
        mTopButton = new ImageButton(context);
        mTopButton.setImageResource(android.R.drawable.arrow_up_float);
        mTopButton.setVisibility(View.GONE);
        addView(mTopButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    public ImageButton getTopButton() {
        return mTopButton;
    }

    public boolean isShowing() {
        return mTopButton.getVisibility() == View.VISIBLE;
    }

    public void show() {
        mTopButton.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mTopButton.setVisibility(View.GONE);
    }
}
