/*
 * Stand-in for the phone platform's app bar: a vertical LinearLayout (used from layout XML) whose
 * title, once set, is shown in a text line placed above its children.
 */
package com.lge.lgdynamicactionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppBarLayout extends LinearLayout {
    private TextView mTitle;

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAppBarTitle(CharSequence title) {
        if (mTitle == null) {
            mTitle = new TextView(getContext());
            addView(mTitle, 0);
        }
        mTitle.setText(title);
    }
}
