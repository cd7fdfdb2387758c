/*
 * Shows a horizontal list of filter choices for the edit data passed in the fragment's arguments
 * and applies the one the user taps. onCreate reads that edit data. onCreateView inflates the
 * layout, builds two image loaders and the list adapter, and settles the current ratio. The
 * loaders run between onStart and onStop, and each one's completion callback refreshes the adapter
 * on the UI thread. A tap writes the chosen filter id into the edit data, tells the callback and
 * moves the adapter's highlight to that item.
 */
package com.lge.videostudio.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lge.videostudio.R;
import com.lge.videostudio.collage.VECollageConstant;
import com.lge.videostudio.collage.filter.VECollageFilterImageLoader;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.fragment.filter.VEFilterRecyclerViewAdapter;
import com.lge.videostudio.fragment.gadget.VERecyclerViewLayoutManager;
import com.lge.videostudio.makevideo.gadget.VEImageThumbnailLoader;
import com.lge.videostudio.util.MltUtil;
import com.lge.videostudio.util.VLog;

public class VEFilterFragment extends VEBaseFragment {
    private static final String TAG = "VEFilterFragment";

    private VECollageFilterImageLoader mFilterImageLoader;
    private VERecyclerViewLayoutManager mFilterLayoutManager;
    private RecyclerView mFilterRecyclerView;
    private VEFilterRecyclerViewAdapter mFilterRecyclerViewAdapter;
    private VEImageThumbnailLoader mThumbnailLoader;
    /**
     * Written to the bundle in onSaveInstanceState, so a recreated fragment can still recover a
     * ratio when the callback reports -1.
     */
    private int mCurrentRatio;

    private static final String RATIO_SAVE_KEY = "cur_ratio";
    private static final String selectedKey = "selected_key";
    private VEEditData mEditData = null;
    /**
     * Bound to the thread that constructs the fragment; onStop clears everything pending on it by
     * passing a null token.
     */
    final Handler handler = new Handler();

    /**
     * Restored in onCreateView and written back in onSaveInstanceState, so it persists across
     * recreation.
     */
    boolean mIsNoneSelected = true;

    /**
     * Position of the last tapped item, starting at 0 until a tap. onConfigurationChanged scrolls
     * back to it.
     */
    private int mSelectedPos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        if (argument != null) {
            VLog.d(TAG, "getEditdata");
            // When present, its filter info gives the initially highlighted filter in init and
            // takes the new id on every tap.
            mEditData = argument.getParcelable("EditData");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);
        // This value stands when the inflated root is not a ViewGroup; in that case the -1
        // fallback below is skipped.
        mCurrentRatio = mCallback.getCurrentRatioMode();

        if (view instanceof ViewGroup) {
            findViews((ViewGroup) view);
            init(savedInstanceState);
            mCurrentRatio = mCallback.getCurrentRatioMode();
            // check state: -1 means the engine is not ready
            if (mCurrentRatio == -1) {
                VLog.i(TAG, "Engine null state");
                // For example, if the callback returns -1 and the bundle holds 2, the ratio
                // becomes 2. With no saved bundle it becomes 0.
                if (savedInstanceState != null && savedInstanceState.containsKey(RATIO_SAVE_KEY)) {
                    mCurrentRatio = savedInstanceState.getInt(RATIO_SAVE_KEY);
                } else {
                    VLog.i(TAG, "No saved instance");
                    mCurrentRatio = 0;
                }
            }
        }

        // get state
        if (savedInstanceState != null && savedInstanceState.containsKey(selectedKey)) {
            // This runs outside the ViewGroup check, so the flag is restored whatever the root
            // view type is.
            mIsNoneSelected = savedInstanceState.getBoolean(selectedKey);
        }

        return view;
    }

    private void findViews(ViewGroup view) {
        mFilterRecyclerView = (RecyclerView) view.findViewById(R.id.filter_scrollview);
    }

    /**
     * Both loaders are created before the adapter because the adapter takes them, together with
     * the content path and the current filter id, in its constructor.
     */
    private void init(Bundle savedInstanceState) {
        mThumbnailLoader =
                new VEImageThumbnailLoader(getActivity().getApplicationContext(),
                        new VEImageThumbnailLoader.ThumbnailLoadListener() {

                            @Override
                            public void onThumbnailLoaded() {
                                VLog.d(TAG);
                                // The listener may be called off the main thread, so the adapter
                                // refresh is posted to the UI thread. The null check covers a
                                // callback arriving while no adapter is set.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mFilterRecyclerViewAdapter != null) {
                                            mFilterRecyclerViewAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        });

        mFilterImageLoader =
                new VECollageFilterImageLoader(getContext(), new VECollageFilterImageLoader.FilterImageLoadListener() {
                    @Override
                    public void onImageLoaded() {
                        VLog.d(TAG);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mFilterRecyclerViewAdapter != null) {
                                    mFilterRecyclerViewAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });

        mFilterLayoutManager =
                new VERecyclerViewLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // Without an item animator, the frequent notifyDataSetChanged calls redraw items directly
        // instead of running change animations.
        mFilterRecyclerView.setItemAnimator(null);
        mFilterRecyclerView.setLayoutManager(mFilterLayoutManager);
        mFilterRecyclerViewAdapter =
                new VEFilterRecyclerViewAdapter(getContext(), mCallback.getContentPath(),
                        mThumbnailLoader, mFilterImageLoader, mEditData.getFilterInfo().getFilterId());
        // Stable ids let the RecyclerView keep item views across full data-set changes. This
        // relies on the adapter returning a fixed id per item.
        mFilterRecyclerViewAdapter.setHasStableIds(true);
        mFilterRecyclerView.setAdapter(mFilterRecyclerViewAdapter);

        mFilterRecyclerViewAdapter.setOnItemClickListener(mFilterItemClickListener);
        mFilterRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        VLog.d(TAG);
        // The loaders are started here and stopped in onStop, so they only load while the fragment
        // is visible. The null checks cover a view where init never ran.
        if (mThumbnailLoader != null) {
            mThumbnailLoader.start();
        }

        if (mFilterImageLoader != null) {
            mFilterImageLoader.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        VLog.d(TAG);
    }

    @Override
    public void onStop() {
        super.onStop();
        VLog.d(TAG);
        // Pending work is dropped before the loaders stop, so nothing queued on this handler runs
        // after the fragment leaves the screen.
        handler.removeCallbacksAndMessages(null);
        if (mThumbnailLoader != null) {
            mThumbnailLoader.stop();
        }
        if (mFilterImageLoader != null) {
            mFilterImageLoader.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VLog.d(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        VLog.d(TAG);
        if (mCallback != null) {
            // The save button state is refreshed on every resume, in the same way as after each
            // filter tap.
            mCallback.onRefershSaveButtonByStyleView();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mFilterRecyclerViewAdapter != null) {
            // The list is rebound so items lay out for the new configuration. It then scrolls back
            // to the last tapped item.
            mFilterRecyclerViewAdapter.notifyDataSetChanged();
            if (mFilterLayoutManager != null && getActivity() != null) {
                try {
                    // A failure while scrolling is printed and swallowed, so a rotation never ends
                    // in a crash from here.
                    mFilterLayoutManager.scrollToPosition(mSelectedPos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (mFilterRecyclerViewAdapter != null) {
            mFilterRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The selection flag and the current ratio are written here. onCreateView reads them back
        // under the same keys.
        savedInstanceState.putBoolean(selectedKey, mIsNoneSelected);
        savedInstanceState.putInt(RATIO_SAVE_KEY, mCurrentRatio);
    }

    /**
     * The tapped position indexes VECollageConstant.DEFAULT_FILTER_ID directly, so adapter
     * positions must line up with that array. For example, position 3 selects
     * DEFAULT_FILTER_ID[3].
     */
    private AdapterView.OnItemClickListener mFilterItemClickListener =
            new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String lutId = VECollageConstant.DEFAULT_FILTER_ID[position];
                    VLog.d(TAG, "lutId : " + lutId);
                    // A failure sending the log intent is only logged and does not stop the filter
                    // change below.
                    try {
                        MltUtil.sendIntent(getContext(),
                                "VideoStudio_Filter_Collage", lutId);
                    } catch (Exception e) {
                        VLog.e(TAG, "mlt log error");
                    }
                    // Playback is paused first. The edit data then takes the new id before the
                    // callback is told of the change.
                    mCallback.onVideoPause();
                    mEditData.getFilterInfo().setFilterId(lutId);
                    mCallback.onFilterChanged(lutId);
                    // Kept so that onConfigurationChanged can scroll back to this item.
                    mSelectedPos = position;
                    if (mFilterRecyclerViewAdapter != null) {
                        // The adapter is given the same id as the edit data, so the highlighted
                        // item matches the applied filter.
                        mFilterRecyclerViewAdapter.setCurrentFilter(
                                VECollageConstant.DEFAULT_FILTER_ID[position]);
                        mFilterRecyclerViewAdapter.notifyDataSetChanged();
                    }

                    mCallback.onRefershSaveButtonByStyleView();
                }

            };
}
