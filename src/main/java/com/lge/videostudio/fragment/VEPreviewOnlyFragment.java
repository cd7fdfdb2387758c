/*
 * Shows a preview-only screen whose one control is a back button that finishes the hosting
 * activity. onCreateView inflates the layout, looks up the button, attaches the click listener,
 * and then places the button for the current orientation. onConfigurationChanged repeats that
 * placement so the button moves when the device rotates. findViews has to run before init and
 * setMargin because both of them use mBackBtn.
 */
package com.lge.videostudio.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VLog;

public class VEPreviewOnlyFragment extends VEBaseFragment {
    private ImageButton mBackBtn;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        VLog.d("VEBaseFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VLog.d("VEBaseFragment", "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_preview_only, container, false);
        // Setup runs only when the inflated root is a ViewGroup. In any other case mBackBtn stays
        // unset and no listener or margins are applied.
        if (rootView instanceof ViewGroup) {
            findViews((ViewGroup) rootView);
            init();

            Configuration configuration = getResources().getConfiguration();
            setMargin(configuration.orientation);
        }

        return rootView;
    }

    private void findViews(ViewGroup container) {
        mBackBtn = (ImageButton) container.findViewById(R.id.preview_only_back);
    }

    private void init() {
        mBackBtn.setOnClickListener(mClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * One listener that switches on the view id. Only the back button id is handled, and any other
     * id falls through with no effect.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.preview_only_back:
                    getActivity().finish();
                    break;
            }
        }
    };

    /**
     * Builds a fresh LayoutParams on every call rather than editing the current ones, so alignment
     * rules from the previous orientation do not carry over. Landscape pins the button to the
     * bottom-end corner. Portrait pins it to the bottom-start corner, and there the two dimensions
     * trade places: the bottom dimension becomes the left margin and the end dimension becomes the
     * bottom margin.
     */
    private void setMargin(int orientation) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int bottom = (int) getResources().getDimension(R.dimen.snapmovie_back_button_bottom);
        int end = (int) getResources().getDimension(R.dimen.snapmovie_back_button_end);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.setMargins(0, 0, end, bottom);
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            lp.setMargins(bottom, 0, 0, end);
            lp.addRule(RelativeLayout.ALIGN_PARENT_START);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        mBackBtn.setLayoutParams(lp);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // The orientation is read from the resources' current configuration, not from the config
        // argument.
        Configuration configuration = getResources().getConfiguration();
        setMargin(configuration.orientation);
    }
}
