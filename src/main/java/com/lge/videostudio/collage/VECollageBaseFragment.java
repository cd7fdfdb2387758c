/*
 * Base for collage fragments: attaching binds the host activity as the callback and announces the
 * fragment to it, and destroying the view releases its views through VEUtils.
 */
package com.lge.videostudio.collage;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

public class VECollageBaseFragment extends Fragment {
    public static final String TAG = VECollageBaseFragment.class.getSimpleName();
    // communication interface for callback
    public interface CollageFragmentCommunicationInterface {
        void onFragmentAttached(VECollageBaseFragment vFragment);

        boolean isSeekbarAreaVisible();

        boolean isPlayingState();

        void onSelectedInfoChanged();

        void onPreviewTouchDown();
    }

    public CollageFragmentCommunicationInterface mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host must implement the interface; mCallback is set before onFragmentAttached so
            // the host can already rely on it.
            mCallback = (CollageFragmentCommunicationInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
        mCallback.onFragmentAttached(this);
    }

    @Override
    public void onDestroyView() {
        VLog.i(VECollageBaseFragment.TAG);
        // Release runs before super so getView() still returns the fragment's view.
        VEUtils.releaseViews(getView());
        super.onDestroyView();
    }
}
