/*
 * Borderless dialog that shows a large sample image and a hashtag line for one cine effect, picked
 * by an index into the VECineConstants arrays. The caller sets the index with setCineDetailImage
 * before the dialog resumes, and the index is saved to and restored from the instance state. The
 * window starts out not focusable with the activity's system UI flags copied onto it, and becomes
 * focusable once shown. On resume the window is sized to a square from the screen size and placed
 * a fixed fraction down from the top; a configuration change resizes it again.
 */
package com.lge.videostudio.fragment.cineeffect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.fragment.VEBaseDialogFragment;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

public class VECineDetailViewDialogFragment extends VEBaseDialogFragment {

    private RelativeLayout mCineDetailFrame;
    private ImageView mCineDetailImageView;
    private TextView mCineDetailTextView;
    /**
     * Square side in pixels; setCineDetailSize writes the same value to this field and mHeight,
     * and onResume reads mHeight to compute the vertical offset.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Position into the VECineConstants arrays; it defaults to 0 until setCineDetailImage or a
     * restored state sets it.
     */
    private int mSelectedIndex;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.cine_effect_detailview_dialogfragment, container, false);
        if (null != savedInstanceState) {
            // Falls back to the value already held when the key is missing, so an index set before
            // recreation is kept.
            mSelectedIndex = savedInstanceState.getInt("cine_detail_selected_index", mSelectedIndex);
        }

        mCineDetailFrame = (RelativeLayout) mView.findViewById(R.id.cine_detail_frame);
        mCineDetailImageView = (ImageView) mView.findViewById(R.id.cine_detail_imageview);
        mCineDetailTextView = (TextView) mView.findViewById(R.id.cine_detail_tag_textview);

        if (null != getDialog()) {
            if (null != getDialog().getWindow()) {
                // The window is created not focusable, which keeps it from taking focus while it
                // is being added; the flag is cleared again in onShow.
                getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                if (null != getActivity()) {
                    // Copies the activity's system UI visibility flags so the dialog window shows
                    // the same system bar state as the screen behind it.
                    getDialog().getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
                }

                getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        if (null != getDialog().getWindow()) {
                            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                            if (null != getActivity()) {
                                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                                try {
                                    // Clearing the flag alone only changes the attributes object;
                                    // updateViewLayout pushes the changed attributes to the
                                    // already attached decor view. Any failure is only logged,
                                    // leaving the window not focusable.
                                    wm.updateViewLayout(getDialog().getWindow().
                                            getDecorView(), getDialog().getWindow().getAttributes());
                                } catch (Exception ex) {
                                    VLog.d("VEBaseDialogFragment", "exception : " + ex.getMessage());
                                }
                            }
                        }
                    }
                });
            }
        }

        return mView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title area so the content fills the square window set in setCineDetailSize.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    /**
     * Only dismisses when showing; getDialog() must not be null here.
     */
    public void dismissDialog() {
        if (getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Configuration mConfiguration = getResources().getConfiguration();
        // Sizing runs first because the vertical offset below depends on mHeight.
        setCineDetailSize(mConfiguration);
        mCineDetailImageView.setImageDrawable(getResources().getDrawable(VECineConstants.CINE_EFFECT_THUMBNAIL_DETAIL_IMAGE_ID[mSelectedIndex], null));

        setCineDetailHashTags(mSelectedIndex);

        if (null == getContext()) {
            return;
        }

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (null == wm) {
            return;
        }

        Display d = wm.getDefaultDisplay();
        Point point = new Point();
        d.getSize(point);
        final int SCREEN_HEIGHT = point.y;

        Window window = getDialog().getWindow();
        if (null != window) {
            window.setGravity(Gravity.TOP);
            WindowManager.LayoutParams params = window.getAttributes();
            // Places the dialog's centre at 33.2% of the screen height: for a 2000 px screen and
            // mHeight 900, y = 664 - 450 = 214 px from the top, so the centre lands at 214 + 450 =
            // 664.
            params.y = (int) (0.664 * SCREEN_HEIGHT / 2) - (mHeight / 2);
            window.setAttributes(params);
        }
    }

    /**
     * Prefixes each tag with "#" and follows it with a space, e.g. two tags A and B give "#A #B ";
     * an empty row leaves the text empty.
     */
    private void setCineDetailHashTags(int index) {
        StringBuilder mStringBuilder = new StringBuilder();
        for (int i : VECineConstants.CINE_EFFECT_DETAIL_TAG[index]) {
            mStringBuilder.append("#" + getResources().getString(i) + " ");
        }
        mCineDetailTextView.setText(mStringBuilder.toString());
    }

    public void setCineDetailImage(int selectedIndex) {
        this.mSelectedIndex = selectedIndex;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("cine_detail_selected_index", mSelectedIndex);
    }

    private void setCineDetailSize(Configuration config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image dimensions without decoding pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(getResources(), VECineConstants.CINE_EFFECT_THUMBNAIL_DETAIL_IMAGE_ID[mSelectedIndex], options);

        // The image's smaller side is used only when the screen size below is not positive.
        int min = Math.min(options.outWidth, options.outHeight);

        int width = (int) (VEUtils.getScreenWidth(getActivity()) * 0.895);
        int height = (int) (VEUtils.getScreenHeight(getActivity()) * 0.895);
        if (width > 0 && height > 0) {
            // Normally the side is 89.5% of the smaller screen dimension, e.g. a 1440 x 3120
            // screen gives 1288 x 2792 and a 1288 px square.
            min = Math.min(width, height);
            VLog.d("VEBaseDialogFragment", "min : " + min);
        }

        mHeight = min;
        mWidth = min;
        if (null != getDialog().getWindow()) {
            getDialog().getWindow().setLayout(mWidth, mHeight);
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.cine_detail_dialog_shape);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Resizes the window for the new configuration; the vertical offset is only recomputed in
        // onResume.
        setCineDetailSize(newConfig);
    }
}
