/*
 * Shows the media chosen for a movie as a reorderable grid that ends in an add ("+") entry, and
 * keeps that order in step with file checks and media database changes. Items come from saved
 * state, from the clip manager's clips, or from the edit data's URIs. They go through a
 * VEFileEnableChecker, whose listener rebuilds mImageDataItemArray on the UI thread. The adapter
 * shares that same list, so each change shows after notifyDataSetChanged. Dragging runs dragStart,
 * drag, doExpansion, then moveBlank as often as needed, and ends in drop or resetDragging; a blank
 * placeholder holds the lifted item's slot in between.
 */
package com.lge.videostudio.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.lge.videostudio.R;
import com.lge.videostudio.engine.VEClipData;
import com.lge.videostudio.engine.VEClipManager;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.iface.VEConstants;
import com.lge.videostudio.makevideo.gadget.PhotoItemData;
import com.lge.videostudio.makevideo.gadget.VEFileEnableChecker;
import com.lge.videostudio.makevideo.gadget.VEImageThumbnailLoader;
import com.lge.videostudio.makevideo.gadget.VEOrderGridView;
import com.lge.videostudio.makevideo.gadget.VEOrderGridViewAdapter;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lge.videostudio.util.VToast;

import java.util.ArrayList;

/**
 * Acts as the grid's drag, drop, expansion, blank-move and delete listener, so the grid view
 * drives every reorder step through these callbacks.
 */
public class VECreateMovieGridFragment extends VEBaseFragment implements VEOrderGridView.DragListener,
        VEOrderGridView.DropListener, VEOrderGridView.DoExpansionListener,
        VEOrderGridView.MoveBlankListener, VEOrderGridViewAdapter.onItemDeleteClickListener {


    private static final String TAG = "VECreateMovieGridFragment";
    private VEOrderGridView mGridView;
    private RelativeLayout mCreateMovieFragmentLayout;
    /**
     * Backing list shared with the adapter: real items, then an optional "+" marker whose file
     * path is "create_movie_add_button", plus mBlankImageItem while an item is lifted.
     */
    private ArrayList<PhotoItemData> mImageDataItemArray = new ArrayList<PhotoItemData>();
    /**
     * Holds checked items picked from the gallery until addTempDataToMainForAddContent merges
     * them; it is created in onCreateView, so the methods that use it must run after that.
     */
    private ArrayList<PhotoItemData> mTempArrayListForAddContent;
    private VEOrderGridViewAdapter mListAdapter;
    /**
     * The item taken out of the list while it is dragged; null when nothing is lifted, which
     * doExpansion requires before it lifts another.
     */
    private PhotoItemData mMovingImageItem = null;
    /**
     * One placeholder instance, inserted and removed by contains, indexOf and remove, that marks
     * where the lifted item would land.
     */
    private PhotoItemData mBlankImageItem = new PhotoItemData(null, null);
    /**
     * Gallery URIs from the last resultFromGallery call, compared in onFileCheckDone against the
     * checked count and cleared once that result is handled.
     */
    private ArrayList<Uri> uriArrayListFromGallery;
    /**
     * Set by drag(), cleared by drop and resetDragging; onPause, onFileRemoved and contentsChanged
     * read it to cancel or adjust for a drag in progress.
     */
    protected boolean mIsDragging = false;
    private VEImageThumbnailLoader mThumbnailLoader;
    /**
     * Last position the blank was moved to; -1 after a drop or reset, so the next moveBlank always
     * acts.
     */
    private int mPreviousBlankPos = -1;
    private ContentObserver mContentObserver;
    private VEClipManager mClipManager;

    private VEFileEnableChecker mFileEnableChecker;

    public VECreateMovieGridFragment() {
    }

    public VECreateMovieGridFragment(VEEditData editData) {
        mEditData = editData;
    }

    /**
     * Copies each clip's real duration onto the item at the same index, but only when the clip
     * count equals the real item count and the paths match; e.g. 3 clips and [a,b,c,+] compare a,
     * b and c in order. It also picks the clip source in onCreateView, so it must be set before
     * the view is created.
     */
    public void setClipManager(VEClipManager clipManager) {
        mClipManager = clipManager;

        if (mClipManager != null) {
            if (mImageDataItemArray != null) {
                if (mClipManager.getClipCount() == getRealItemListSize()) {
                    for (int i = 0; i < getRealItemListSize(); i++) {
                        PhotoItemData photoItemData = mImageDataItemArray.get(i);
                        String path = photoItemData.getFilePath();
                        VEClipData clipData = mClipManager.getClipData(i);
                        if (clipData.getClipPath().equals(path)) {
                            int realDuration = clipData.getDuration();
                            photoItemData.setDuration(realDuration);
                        }
                    }
                    if (mListAdapter != null) {
                        mListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Receives checker results; the list-changing work is posted with runOnUiThread and is dropped
     * if the fragment has no activity at that moment.
     */
    private VEFileEnableChecker.FileCheckListener mFileCheckerListener = new VEFileEnableChecker.FileCheckListener() {
        @Override
        public void onFileCheckProgress(int checkCount, int totalCount) {
        }

        @Override
        public void onFileCheckDone(final ArrayList<PhotoItemData> result, long checkTime, final boolean addedContent) {

            // Take the real durations from the clip manager when it matches the checked list
            if(mClipManager!=null) {
                if(result != null) {
                    // Durations are written onto the result items themselves, before they reach
                    // the list or the callback.
                    if(mClipManager.getClipCount() == result.size()){
                        for (int i = 0; i < result.size(); i++) {
                            PhotoItemData photoItemData = result.get(i);
                            String path = photoItemData.getFilePath();
                            VEClipData clipData = mClipManager.getClipData(i);
                            if (clipData.getClipPath().equals(path)) {
                                int realDuration = clipData.getDuration();
                                photoItemData.setDuration(realDuration);
                            }
                        }
                    }
                }
            }

            // addedContent picks the path: false replaces the whole grid, true handles a gallery
            // addition.
            Runnable afterCheckTaskRunnable = new Runnable() {
                @Override
                public void run() {
                    // An empty result leaves the current list untouched; otherwise the list
                    // becomes the result followed by a fresh "+" marker, keeping the marker last.
                    if (!addedContent) {
                        if (result.size() > 0) {
                            if (mImageDataItemArray.size() > 0) {
                                mImageDataItemArray.clear();
                            }
                            mImageDataItemArray.addAll(result);

                            // Add "+"
                            PhotoItemData addData = new PhotoItemData(Uri.parse("create_movie_add_button"), "create_movie_add_button");
                            mImageDataItemArray.add(addData);

                            if(mListAdapter != null) {
                                // At the maximum count the "+" entry stays in the list but the
                                // adapter hides it, so getRealItemListSize still excludes it.
                                if (result.size() >= VEConstants.MakeVideoValue.MAKE_VIDEO_MAX_PHOTO_NUM) {
                                    VLog.d(TAG, "res size : " + result.size());
                                    mListAdapter.setAddButtonVisibility(View.GONE);
                                }

                                mListAdapter.notifyDataSetChanged();
                            }
                        }

                    } else {
                        // A count mismatch means some picked files failed the check: 1 picked and
                        // 0 passed shows vs_fail_file_type; 3 picked and 2 passed shows
                        // vs_select_files_exclude_unsupported. Passing items go to the temp list
                        // and the callback, not to the grid.
                        if (uriArrayListFromGallery != null) {
                            if (uriArrayListFromGallery.size() > 0) {
                                if (result != null) {
                                    if (result.size() != uriArrayListFromGallery.size()) {
                                        if (uriArrayListFromGallery.size() == 1) {
                                            VToast.show(getActivity(), R.string.vs_fail_file_type);
                                        } else {
                                            VToast.show(getActivity(), R.string.vs_select_files_exclude_unsupported);
                                        }
                                    }

                                    mTempArrayListForAddContent.addAll(result);
                                    mCallback.onMakeVideoContentAdded(result);
                                }

                                // Clearing the shared gallery list marks this result as handled; a
                                // later added-content result with no pending gallery URIs is
                                // ignored.
                                uriArrayListFromGallery.clear();
                            }
                        }
                    }
                }
            };

            if (getActivity() != null) {
                getActivity().runOnUiThread(afterCheckTaskRunnable);
            }
        }

        @Override
        public void onFileCheckUpdate(int checkCount, int totalCount, long checkTime, ArrayList<PhotoItemData> responseArray) {
        }

        @Override
        public boolean isFirstStart() {
            return false;
        }
        // Drops each reported item still present in the grid. After each removal that leaves real
        // items, a drag in progress is cancelled through resetDragging, which puts the lifted item
        // back; otherwise the selection returns to index 0.
        @Override
        public void onFileRemoved(final ArrayList<PhotoItemData> removedDataArrayList) {
            VLog.d(TAG, "onFileRemoved");
            Runnable afterRemoveTaskRunnable = new Runnable() {
                @Override
                public void run() {
                    if (removedDataArrayList != null && removedDataArrayList.size() > 0) {
                        synchronized (mImageDataItemArray) {
                            for (PhotoItemData itemData : removedDataArrayList) {
                                if (itemData != null && mImageDataItemArray.contains(itemData)) {
                                    VLog.d(TAG, "Remove data");
                                    mImageDataItemArray.remove(itemData);

                                    if (getRealItemListSize() != 0) {
                                        if (mIsDragging) {
                                            resetDragging();
                                        } else {
                                            if (mListAdapter != null) {
                                                mListAdapter.setCurrentItemIndex(0);
                                                mListAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        updateListSizeUi();
                                    }
                                }
                            }
                        }
                    }
                }
            };

            if (getActivity() != null) {
                getActivity().runOnUiThread(afterRemoveTaskRunnable);
            }
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        VLog.d(TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        VLog.d(TAG);

        View v = inflater.inflate(R.layout.fragment_createmovie_grid, container, false);

        // Views and the content observer are set up only when the inflated root is a ViewGroup.
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            initViews(vg);
            regContentObserver();
        }
        mTempArrayListForAddContent = new ArrayList<PhotoItemData>();

        if (getActivity() != null) {
            VLog.d(TAG, "Activity is not null");

            // Without permission no checker is created and the grid stays empty.
            if (VEUtils.hasPermission(getActivity())) {
                VLog.d(TAG, "It has permissions. check file start");
                mFileEnableChecker = new VEFileEnableChecker(getActivity().getApplicationContext(), mFileCheckerListener, false);

                // If activity is killed, restore mImageDataItemArray
                if (savedInstanceState != null && savedInstanceState.containsKey("photo_item_data_arraylist")) {
                    ArrayList<PhotoItemData> savedItemArray = savedInstanceState.getParcelableArrayList("photo_item_data_arraylist");
                    // The saved items, "+" marker included, are shown at once; the checker's
                    // result later reaches onFileCheckDone.
                    mFileEnableChecker.startCheckItemArrayForAdd(savedItemArray);
                    mImageDataItemArray.addAll(savedItemArray);
                } else {
                    // Clip manager clips are used only when setClipManager ran before this point
                    // with at least one clip; otherwise the edit data's URIs are checked.
                    if (mClipManager != null && mClipManager.getClipCount()>0) {
                        ArrayList totalClip = mClipManager.getTotalClip();
                        VLog.d(TAG, "Check clipmanger clip.:"+totalClip.size());
                        mFileEnableChecker.startCheckClipArrForAdd(totalClip);
                    }else {
                        ArrayList<Uri> initialUriArray = mEditData.getMakeVideoInfo().getContentsArrayList();
                        VLog.d(TAG, "Cannot use clipmanager.Using input uri:"+initialUriArray.size());
                        mFileEnableChecker.startCheckUriArrayListForAdd(initialUriArray, true);
                    }
                }
            } else {
                VLog.d(TAG, "Activity has no permissions. Do not check files");
            }
        }

        return v;
    }


    private void initViews(ViewGroup vg) {
        mCreateMovieFragmentLayout = (RelativeLayout) vg.findViewById(R.id.create_movie_fragment);

        mGridView = (VEOrderGridView) vg.findViewById(R.id.createmovie_gridview);
        // Each loaded thumbnail triggers a redraw on the UI thread; the null check covers loads
        // finishing after onDestroy cleared mGridView.
        mThumbnailLoader = new VEImageThumbnailLoader(getActivity().getApplicationContext(),
                new VEImageThumbnailLoader.ThumbnailLoadListener() {

                    @Override
                    public void onThumbnailLoaded() {
                        getActivity().runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                if(mGridView!=null) mGridView.invalidateViews();
                            }
                        });
                    }
                });

        // The adapter gets this same list object, so every edit to mImageDataItemArray is what the
        // grid shows once notified.
        mListAdapter = new VEOrderGridViewAdapter(getActivity(), mImageDataItemArray, mThumbnailLoader, this);
        mListAdapter.setMakeVideoType(2);
        mListAdapter.setCurrentItemIndex(mEditData.getMakeVideoInfo().getSelectedIndex());
        mGridView.setAdapter(mListAdapter);

        mGridView.setDragListener(this);
        mGridView.setDropListener(this);
        mGridView.setDoExpansionListener(this);
        mGridView.setMoveBlankListener(this);

        // Apply the grid layout for the current configuration at start
        Configuration config = getResources().getConfiguration();
        setGridView(config, getActivity().isInMultiWindowMode());

        // The "+" entry calls the add callback only while the adapter reports it enabled. In touch
        // mode any other item is opened. With key focus, a visible delete overlay and hidden edge
        // deletes the item, and a hidden delete overlay opens it. If either overlay view is
        // missing, nothing happens.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (mCallback == null)
                    return;

                // The position indexes the shared list directly, which matches the adapter's
                // positions.
                String movePosInfo = mImageDataItemArray.get(position).getFilePath();
                if ("create_movie_add_button".equalsIgnoreCase(movePosInfo)) {
                    if (mListAdapter!= null && mListAdapter.getAddButtonEnabled()) {
                        mCallback.onCreateMovieAddButtonClicked();
                    }
                    return;
                }

                if (view.isInTouchMode()) {
                    mCallback.onMakeVideoContentClicked(position);
                } else {
                    View deleteFocus = view.findViewById(R.id.delete_button_focus_image);
                    View edgeFocus = view.findViewById(R.id.create_movie_focus_edge);

                    if (deleteFocus != null && edgeFocus != null) {
                        if (deleteFocus.getVisibility() == View.VISIBLE && edgeFocus.getVisibility() == View.GONE) {
                            onItemDeleteClicked(position);
                        } else {
                            if (deleteFocus.getVisibility() == View.GONE) {
                                mCallback.onMakeVideoContentClicked(position);
                            }
                        }
                    }
                }

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mThumbnailLoader != null) {
            // Paired with stop() in onStop, so thumbnails load only while the fragment is started.
            mThumbnailLoader.start();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // If app goes to background, finish dragging.
        if (mIsDragging) {
            resetDragging();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mThumbnailLoader != null) {
            mThumbnailLoader.stop();
        }

        // The checker is stopped only when the activity is finishing, so a check keeps running
        // across an ordinary stop.
        if (getActivity().isFinishing() && mFileEnableChecker != null) {
            mFileEnableChecker.checkingStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Listeners and the background callback are detached and mGridView is nulled, so later
        // thumbnail and resize calls skip the grid.
        if (mGridView != null) {

            mGridView.setDragListener(null);
            mGridView.setDropListener(null);
            mGridView.setDoExpansionListener(null);
            mGridView.setMoveBlankListener(null);
            mGridView.setOnScrollListener(null);
            mGridView.setOnItemClickListener(null);

            Drawable bg = mGridView.getBackground();
            if (bg != null) {
                bg.setCallback(null);
                mGridView.setBackgroundDrawable(null);
            }

            mGridView = null;
        }

        // The adapter is nulled here, so methods that use mListAdapter without a null check
        // (onItemDeleteClicked, moveBlank, doExpansion, resetDragging,
        // addTempDataToMainForAddContent) must not run after onDestroy.
        if (mListAdapter != null) {
            mListAdapter.recycle();
            mListAdapter = null;
        }

        VEUtils.releaseViews(getActivity().findViewById(android.R.id.content));
        unregContentObserver();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the user's current state
        outState.putParcelableArrayList("photo_item_data_arraylist", mImageDataItemArray);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        Configuration config = getResources().getConfiguration();
        setGridView(config, isInMultiWindowMode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Columns are recomputed for the new orientation before the base class handles the change.
        setGridView(newConfig, getActivity().isInMultiWindowMode());
        super.onConfigurationChanged(newConfig);
    }

    /*
     * Set the grid view columns for split window, landscape and portrait.
     */
    private void setGridView(Configuration config, boolean isInMultiWindowMode) {
        if(mGridView != null) {
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {    // port
                mGridView.setNumColumns(getResources().getInteger(R.integer.create_movie_gridview_column_port));
            } else {    // land
                mGridView.setNumColumns(isInMultiWindowMode ? 2 : 3);
            }
        }
    }

    /*
     * ##############################
     * ##############################
     * implements for OrderGridViewAdapter
     */
    @Override
    public void onItemDeleteClicked(final int pos) {
        VLog.d(TAG, "pos:" + pos + "array size:" + getRealItemListSize());
        if (getRealItemListSize() <= 1) {
            VToast.show(getActivity(), R.string.vs_need_at_least_one_file, 0);
            return;
        }

        if (pos < getRealItemListSize()) {

            mImageDataItemArray.remove(pos);
            mListAdapter.notifyDataSetChanged();

            if (mGridView!=null && getRealItemListSize() > 0) {
                mGridView.startDeleteAnimation(pos);
            }

            updateListSizeUi();

            if (mCallback != null) {
                mCallback.onMakeVideoContentRemoved(pos);
            }
        } else {
            VLog.e(TAG, "pos:" + pos + ", array size:" + getRealItemListSize());
        }
    }

    @Override
    public void moveBlank(int dragPos) {
        if (dragPos != mPreviousBlankPos) {
            VLog.d(TAG, "mPreviousBlankPos:" + mPreviousBlankPos + ",dragPos:" + dragPos);
            mPreviousBlankPos = dragPos;
            if (mImageDataItemArray.contains(mBlankImageItem)) {
                mImageDataItemArray.remove(mBlankImageItem);
                if (dragPos >= 0 && dragPos <= getRealItemListSize()) {
                    mImageDataItemArray.add(dragPos, mBlankImageItem);
                }
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * new Handler() binds to the calling thread's looper; it is called from onCreateView, so
     * onChange runs on the main thread. Both observers watch descendant URIs.
     */
    private void regContentObserver() {
        mContentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                VLog.d(TAG);
                super.onChange(selfChange);
                contentsChanged();
            }
        };

        getActivity().getContentResolver().registerContentObserver(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mContentObserver);
        getActivity().getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mContentObserver);
    }

    /**
     * Nothing is checked while the grid has no real items. Otherwise any running checker is
     * stopped and a new one checks the current order.
     */
    public void contentsChanged() {
        VLog.d(TAG);

        if (mImageDataItemArray == null || getRealItemListSize() <= 0) {
            return;
        }

        if (mFileEnableChecker != null) {
            mFileEnableChecker.checkingStop();
        }
        mFileEnableChecker = new VEFileEnableChecker(getActivity(), mFileCheckerListener, false);

        // While dragging, check a copy of the list with the moving item put back in place of the blank,
        // so the checked order matches the order the user is editing.
        if (mIsDragging) {
            ArrayList<PhotoItemData> result = new ArrayList<PhotoItemData>();
            result.addAll(mImageDataItemArray);

            // Example: [a,_,c,+] with b lifted becomes [a,b,c,+]. With no blank in the list, b is
            // appended at the very end of the copy.
            if (mMovingImageItem != null) {
                int pos = result.indexOf(mBlankImageItem);
                result.remove(mBlankImageItem);
                if (pos >= 0 && pos <= result.size()) {
                    result.add(pos, mMovingImageItem);
                } else {
                    result.add(result.size(), mMovingImageItem);
                }
            }
            mFileEnableChecker.startCheckItemArrayForDBChanged(result);
        } else {
            mFileEnableChecker.startCheckItemArrayForDBChanged(mImageDataItemArray);
        }
    }

    private void unregContentObserver() {
        if (mContentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
    }

    /**
     * Lifts the item at dragPos and puts the blank in its slot, at most once per drag, because it
     * acts only while no item is lifted.
     */
    @Override
    public void doExpansion(int dragPos) {
        if (mMovingImageItem == null) {
            if (dragPos >= 0 && dragPos <= getRealItemListSize()) {
                mMovingImageItem = mImageDataItemArray.remove(dragPos);
                VLog.d(TAG, "mMovingImagePath:" + mMovingImageItem.getPhotoUri().toString());
                mImageDataItemArray.add(dragPos, mBlankImageItem);
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Also stops the grid's own drag; the list and adapter are touched only when an item was
     * lifted.
     */
    protected void resetDragging() {
        mIsDragging = false;
        if (mGridView!=null){
            mGridView.stopDragging();
        }

        if (mMovingImageItem != null) {
            // Puts the lifted item back where the blank sits, or before "+" when the blank is not
            // in the list, and then drops the blank. This leaves the order as the user last saw
            // it, and clears all drag state.
            int emptyPos = mImageDataItemArray.indexOf(mBlankImageItem);
            if (emptyPos != -1) {
                mImageDataItemArray.add(emptyPos, mMovingImageItem);
            } else {
                mImageDataItemArray.add(getRealItemListSize(), mMovingImageItem);
            }
            mImageDataItemArray.remove(mBlankImageItem);
            mMovingImageItem = null;
            mPreviousBlankPos = -1;
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the drag flags, then puts the lifted item at to, clamped to the real count so it
     * lands before "+". Example: [a,_,c,+] with b lifted and to=5 becomes [a,c,+], then [a,c,b,+].
     * With nothing lifted and from == to it returns without notifying. The callback gets the raw
     * from and to, not the clamped index.
     */
    @Override
    public void drop(int from, int to) {
        mIsDragging = false;
        if (mListAdapter != null) {
            mListAdapter.setDragging(false);
        }

        if (mMovingImageItem != null) {
            mImageDataItemArray.remove(mBlankImageItem);
            if (to <= getRealItemListSize()) {
                mImageDataItemArray.add(to, mMovingImageItem);
            } else {
                mImageDataItemArray.add(getRealItemListSize(), mMovingImageItem);
            }
            mMovingImageItem = null;
        } else if (from == to) {
            // nothing to do
            return;
        }

        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
        mPreviousBlankPos = -1;

        if (mCallback != null) {
            mCallback.onMakeVideoContentPositionChanged(from, to);
        }
    }


    @Override
    public void drag() {
        mIsDragging = true;
    }

    /**
     * Tells the host that reordering has begun and switches the adapter into its dragging state
     * before any item is lifted.
     */
    @Override
    public void dragStart() {
        if (mCallback != null) {
            mCallback.onMakeVideoContentPositionStart();
        }

        if (mListAdapter != null) {
            mListAdapter.setDragging(true);
        }
    }

    /**
     * Keeps the URI list so onFileCheckDone can compare counts; each call checks with a new
     * checker reporting to the shared listener.
     */
    public void resultFromGallery(ArrayList<Uri> resultUriArray) {
        uriArrayListFromGallery = resultUriArray;
        VEFileEnableChecker checker = new VEFileEnableChecker(getActivity().getApplicationContext(), mFileCheckerListener, true);
        checker.startCheckUriArrayListForAdd(uriArrayListFromGallery, true);
    }

    /**
     * Moves the adapter's highlighted item and redraws; it does nothing once the adapter is gone.
     */
    public void updateCurrentItemIndex(int currentIndex) {
        if (mListAdapter != null) {
            mListAdapter.setCurrentItemIndex(currentIndex);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /*
     * Only add items whose file still exists in the media DB.
     */
    public void addTempDataToMainForAddContent() {

        if (mTempArrayListForAddContent.size() > 0 && getActivity() != null) {
            for (int index = 0; index < mTempArrayListForAddContent.size(); index++) {
                PhotoItemData item = mTempArrayListForAddContent.get(index);
                String path = item.getFilePath();
                Uri uri = VEUtils.getUriFromFilePath(getActivity().getContentResolver(), path);
                if (uri != null) {
                    mImageDataItemArray.add(getRealItemListSize(), item);
                }
            }

            mTempArrayListForAddContent.clear();
        }
        mListAdapter.notifyDataSetChanged();
        updateListSizeUi();
    }

    /**
     * An index beyond the temp list is ignored, so positions past the pending items change
     * nothing.
     */
    public void removeTempDataForAddContent(int clickedPos) {
        if (mTempArrayListForAddContent.size() > clickedPos) {
            mTempArrayListForAddContent.remove(clickedPos);
        }
    }

    /**
     * Drops pending additions and any gallery URIs still waiting for a check result.
     */
    public void clearTempDataForCreateMovie() {
        mTempArrayListForAddContent.clear();

        if (uriArrayListFromGallery != null) {
            uriArrayListFromGallery.clear();
        }
    }


    private void updateListSizeUi() {
    }

    /**
     * Writes the duration onto the adapter's current item only when that index is a real item, so
     * an index at or past "+" is ignored.
     */
    public void updateCurrentClipTimeTextView(int realDuration) {
        if(mGridView!=null) {
            if (mListAdapter != null) {
                int mCurrentItemIndex = mListAdapter.getCurrentItemIndex();
                if (mCurrentItemIndex < getRealItemListSize()) {
                    mImageDataItemArray.get(mCurrentItemIndex).setDuration(realDuration);
                    mListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Does nothing after onDestroy has cleared the grid.
     */
    public void smoothScrollToPosition(int position) {
        if (mGridView != null) {
            mGridView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        VLog.d(TAG, "onResume");
    }

    /**
     * Changes whether a tap on "+" reaches the host's add callback; see the click handler in
     * initViews.
     */
    public void setAddButtonEnable(boolean enable) {
        if (mListAdapter != null) {
            VLog.d(TAG, "enable : " + enable);
            mListAdapter.setAddButtonEnabled(enable);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter applies the visibility to the "+" entry, which stays in the list either way.
     */
    public void setAddButtonVisibilty(int visibility) {
        if (mListAdapter != null) {
            VLog.d(TAG, "visibility : " + visibility);
            mListAdapter.setAddButtonVisibility(visibility);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports true when there is no adapter.
     */
    public boolean getAddButtonEnable() {
        boolean addButtonEnable = true;

        if (mListAdapter != null) {
            addButtonEnable = mListAdapter.getAddButtonEnabled();
        } else {
            VLog.e(TAG, "List Adatper null");
        }

        return addButtonEnable;
    }

    /**
     * Counts items except a trailing "+" marker, which is excluded only when it is the last
     * element: [a,b,+] gives 2, [a,b] gives 2, and an empty list gives 0. A blank placeholder in
     * the list counts as an item.
     */
    private int getRealItemListSize(){
        int resultSize = 0;

        if (mImageDataItemArray != null) {
            int originalSize = mImageDataItemArray.size();
            if (originalSize > 0) {
                int addButtonPos = originalSize - 1;
                PhotoItemData dataItem = mImageDataItemArray.get(addButtonPos);
                if (dataItem != null && "create_movie_add_button".equalsIgnoreCase(dataItem.getFilePath())) {
                    resultSize = addButtonPos;
                    VLog.d(TAG, "Return size except \"+\" button : " + resultSize);
                } else {
                    resultSize = originalSize;
                    VLog.d(TAG, "Return size : " + resultSize);
                }
            }else{
                resultSize = originalSize;
                VLog.d(TAG, "original size");
            }
        } else {
            resultSize = 0;
            VLog.d(TAG, "exception mImageDataItemArray null");
        }

        return resultSize;
    }
}
