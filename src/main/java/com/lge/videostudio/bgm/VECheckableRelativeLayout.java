/*
 * A list row layout that forwards the Checkable calls to a child view and, when the row is
 * checked, hosts the shared VEBGMPlayer view inside a child container. Both child ids come from
 * app-namespace XML attributes read in the constructor. setPlayer must be called before
 * setChecked(true) for the player view to appear.
 */
package com.lge.videostudio.bgm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class VECheckableRelativeLayout extends RelativeLayout implements
        Checkable {
    public static final String TAG = "VECheckableRelativeLayout";
    final String NS = "http://schemas.android.com/apk/res-auto";
    final String CHECKABLE_ATTR = "is_checkable";
    private static final String PLAYER_LAYOUT_ATTR = "player_layout";
    int checkableId;
    private int mPlayerLayoutId;
    private VEBGMPlayer mBGMPlayer;
    private RelativeLayout mPlayerLayout;

    Checkable checkable;

    public void setPlayer(VEBGMPlayer player) {
        mBGMPlayer = player;
    }

    /**
     * A missing attribute leaves its id as 0.
     */
    public VECheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkableId = attrs.getAttributeResourceValue(NS, CHECKABLE_ATTR, 0);
        mPlayerLayoutId = attrs.getAttributeResourceValue(NS, PLAYER_LAYOUT_ATTR, 0);
    }

    @Override
    public boolean isChecked() {
        // The child is looked up on each call because during inflation children are added after
        // the constructor runs.
        checkable = (Checkable) findViewById(checkableId);

        if (checkable == null)
            return false;

        return checkable.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        checkable = (Checkable) findViewById(checkableId);

        if (checkable == null)
            return;

        checkable.setChecked(checked);
        mPlayerLayout = (RelativeLayout) findViewById(mPlayerLayoutId);
        // The player view is added only into an empty container, so checking a row that already
        // holds it does not add it twice; removeAllViews on its old parent detaches it, and also
        // clears every other child of that parent.
        if(checked == true && mPlayerLayout.getChildCount() == 0) {
            if(mBGMPlayer != null) {
                if(mBGMPlayer.getPlayerView().getParent() != null) {
                    ((ViewGroup)mBGMPlayer.getPlayerView().getParent()).removeAllViews();
                }
                mPlayerLayout.addView(mBGMPlayer.getPlayerView());
            }
        }
        if (checked == false) {
            mPlayerLayout.removeAllViews();
        }
        requestLayout();
    }

    /**
     * toggle flips only the child; it does not add or remove the player view.
     */
    @Override
    public void toggle() {
        checkable = (Checkable) findViewById(checkableId);

        if (checkable == null)
            return;

        checkable.toggle();
    }
}
