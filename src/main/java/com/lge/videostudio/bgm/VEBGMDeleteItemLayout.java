/*
 * Makes a RelativeLayout row checkable by passing isChecked, setChecked and toggle on to a child
 * view. The child's ID comes from the is_checkable attribute in the app namespace.
 */
package com.lge.videostudio.bgm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class VEBGMDeleteItemLayout extends RelativeLayout implements Checkable {

    public static final String TAG = "VECheckableRelativeLayout";
    private static final String NS = "http://schemas.android.com/apk/res-auto";
    private static final String CHECKABLE_ATTR = "is_checkable";
    private Checkable mCheckable;
    private int mCheckableId;

    public VEBGMDeleteItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // application namespace of CheckableRelativeLayout
        mCheckableId = attrs.getAttributeResourceValue(NS, CHECKABLE_ATTR, 0);
    }

    @Override
    public boolean isChecked() {
        // The child is looked up again on every call rather than cached once. If no such child
        // exists, the row reports itself unchecked and ignores setChecked and toggle.
        mCheckable = (Checkable) findViewById(mCheckableId);
        if (mCheckable == null)
            return false;
        return mCheckable.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        mCheckable = (Checkable) findViewById(mCheckableId);
        if (mCheckable == null)
            return;
        mCheckable.setChecked(checked);
    }

    @Override
    public void toggle() {
        mCheckable = (Checkable) findViewById(mCheckableId);
        if (mCheckable == null)
            return;
        mCheckable.toggle();
    }

}
