/*
 * Builds the speed-choice bubble: one TextView per supported speed, with divider images between
 * them, inside an inflated layout whose id is set to mBtnId. Each button's view id is its speed
 * value, so a click reads the speed from the id, reports it with mBtnId to
 * OnSpeedButtonClickedListener, and restyles the buttons through setSpeed. mCurrentSpeed is the
 * shared state: setSpeed and clicks update it, and resetView reapplies it to a freshly built
 * bubble.
 */
package com.lge.videostudio.fragment.gadget;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VESettings;
import com.lge.videostudio.util.VEUtils;

import java.util.ArrayList;

public class VESpeedControlButtonMaker {

    public static final String TAG = "VESpeedControlButtonMaker";

    private Context mContext;
    private int mBtnId;
    private OnSpeedButtonClickedListener mSpeedButtonClickListener;
    private ArrayList<Integer> mSupportSpeedArr;
    /**
     * Stays 0 until setSpeed or a click sets it, and until then no button is highlighted unless a
     * supported speed is 0.
     */
    private int mCurrentSpeed;
    /**
     * Each makeView call replaces this view, so callers holding the old view must take the one
     * resetView returns.
     */
    private ViewGroup mResultView;

    public VESpeedControlButtonMaker(Context context,
            int btnId,
            OnSpeedButtonClickedListener listener,
            ArrayList<Integer> supportedSpeeds) {
        mContext = context;
        mBtnId = btnId;
        mSpeedButtonClickListener = listener;
        mSupportSpeedArr = supportedSpeeds;
        makeView(mContext, mSpeedButtonClickListener, mSupportSpeedArr);
    }

    public ViewGroup getResultView() {
        return mResultView;
    }

    /*
     * Rebuilds the bubble view and reapplies the current speed.
     */
    public ViewGroup resetView() {
        // The old bubble is emptied rather than reused, because makeView inflates a new root.
        if (mResultView != null) {
            mResultView.removeAllViews();
        }
        makeView(mContext, mSpeedButtonClickListener, mSupportSpeedArr);
        setSpeed(mCurrentSpeed);
        return mResultView;
    }

    /*
     * Makes the speed control bubble buttons.
     */
    private ViewGroup makeView(Context context,
            final OnSpeedButtonClickedListener listener,
            ArrayList<Integer> supportedSpeed) {

        // Inflated with no parent, so the root has no layout params until it is added to a parent.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(
                R.layout.ve_speed_button_bubble, null);
        addSpeedButtonToBubble(rootView, supportedSpeed);
        if (rootView != null) {
            rootView.setId(mBtnId);
        }
        mResultView = rootView;
        return mResultView;

    }

    /**
     * One listener serves every button; v.getId() is the speed value assigned in
     * addSpeedButtonToBubble.
     */
    private View.OnClickListener mInternalButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mCurrentSpeed = v.getId();
            // The owner is notified before the highlight changes.
            mSpeedButtonClickListener.onButtonClicked(mBtnId, mCurrentSpeed);
            setSpeed(mCurrentSpeed);
        }
    };

    /*
     * Highlights the button of the given speed.
     */
    public void setSpeed(int speed) {
        // The speed is stored even when no button matches, so resetView can reapply it later.
        mCurrentSpeed = speed;
        for (int i = 0; i < mResultView.getChildCount(); i++) {
            // Skips the divider ImageViews placed between buttons.
            if (mResultView.getChildAt(i) instanceof TextView) {
                TextView spdBtn = (TextView) mResultView.getChildAt(i);
                if (spdBtn.getId() == speed) {

                    // The matching button gets the pressed style and the others get the normal
                    // style, each with a tablet variant.
                    if (VESettings.IS_DEVICE_TABLET) {
                        TextViewCompat.setTextAppearance(spdBtn,
                                R.style.vs_bubble_pre_t);
                    } else {
                        TextViewCompat.setTextAppearance(spdBtn,
                                R.style.vs_bubble_pre);
                    }
                } else {

                    if (VESettings.IS_DEVICE_TABLET) {
                        TextViewCompat.setTextAppearance(spdBtn,
                                R.style.vs_bubble_nor_t);
                    } else {
                        TextViewCompat.setTextAppearance(spdBtn,
                                R.style.vs_bubble_nor);
                    }

                }
            }
        }
    }

    /*
     * This function is add speed button to bubble.
     */
    private void addSpeedButtonToBubble(ViewGroup rootView, ArrayList<Integer> supportedSpeed) {

        // The first and last buttons use the side width and the inner ones use the normal width; a
        // single button counts as both ends. With three speeds the order is side button, divider,
        // normal button, divider, side button, so n speeds give n-1 dividers.
        int width = (int) (mContext.getResources().getDimension(R.dimen.speed_button_width));
        int sideButtonWidth = (int) (mContext.getResources().getDimension(
                R.dimen.speed_button_width_side));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams sideParams = new LinearLayout.LayoutParams(sideButtonWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        sideParams.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dividerParams.gravity = Gravity.CENTER_VERTICAL;

        for (int j = 0; j < supportedSpeed.size(); j++) {
            TextView speedButton = new TextView(mContext);

            speedButton.setGravity(Gravity.CENTER);
            speedButton.setBackgroundResource(R.drawable.selector_bubble_button_ripple);

            speedButton.setSingleLine();

            // Every button starts in the phone normal style, even on tablets, until setSpeed
            // restyles it.
            TextViewCompat.setTextAppearance(speedButton,
                    R.style.vs_bubble_nor);

            String speed = VEUtils.getSpeedText(supportedSpeed.get(j));
            speedButton.setText(speed);
            // The id is also the speed value read back by the click listener and by setSpeed, so
            // duplicate speeds produce two buttons with the same id, and setSpeed styles both.
            speedButton.setId(supportedSpeed.get(j));
            speedButton.setOnClickListener(mInternalButtonClickListener);

            if ((j != 0) && (j != (supportedSpeed.size() - 1))) {
                rootView.addView(speedButton, params);
            } else {
                rootView.addView(speedButton, sideParams);

            }
            if (j < supportedSpeed.size() - 1) {
                ImageView divider = new ImageView(mContext);
                divider.setImageResource(R.drawable.img_vs_divider);
                rootView.addView(divider, dividerParams);
            }
        }
    }

    public interface OnSpeedButtonClickedListener {
        void onButtonClicked(int btnId, int speed);
    }

}
