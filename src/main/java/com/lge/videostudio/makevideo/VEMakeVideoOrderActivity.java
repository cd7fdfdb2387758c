/*
 * Lets the user review, reorder, delete and add photo items in a grid, then returns their URIs, in
 * order, to the caller. Items arrive as URIs in the launching intent, or as a saved list on
 * recreation, and a file checker validates them in the background; its listener fills
 * mImageDataItemArray on the UI thread once the loading view has shown for at least 500 ms.
 * Dragging runs through grid callbacks: doExpansion lifts an item into mMovingImageItem and leaves
 * a shared blank placeholder in its slot, moveBlank shifts that placeholder, and drop or
 * resetDragging puts the lifted item back. A media-store observer rechecks the list when images or
 * videos change. The add menu item opens a gallery picker, and the items it returns are checked
 * and appended. OK returns the ordered URIs; cancel and home return RESULT_CANCELED.
 */
package com.lge.videostudio.makevideo;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TopButtonLayout;

import com.lge.videostudio.R;
import com.lge.videostudio.engine.data.MakeVideoInfo;
import com.lge.videostudio.iface.VEConstants;
import com.lge.videostudio.main.VEExtEventReceiver;
import com.lge.videostudio.makevideo.gadget.PhotoItemData;
import com.lge.videostudio.makevideo.gadget.VEFileEnableChecker;
import com.lge.videostudio.makevideo.gadget.VEImageThumbnailLoader;
import com.lge.videostudio.makevideo.gadget.VEOrderGridView;
import com.lge.videostudio.makevideo.gadget.VEOrderGridViewAdapter;
import com.lge.videostudio.util.VENotchDisplayUtils;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lge.videostudio.util.VToast;

import java.util.ArrayList;

/**
 * <code>Activity</code> managing order of photos.
 *
 */
public class VEMakeVideoOrderActivity extends Activity implements
        VEExtEventReceiver.VEExtEventInterface, VEOrderGridView.DragListener, VEOrderGridView.DropListener,
        VEOrderGridView.DoExpansionListener, VEOrderGridView.MoveBlankListener,
        VEOrderGridViewAdapter.onItemDeleteClickListener {
    private static final String TAG = "VEMakeVideoOrderActivity";
    /**
     * Last scroll state the grid reported. onScroll reads it so the top button appears only while
     * a scroll is actually in motion.
     */
    private int mListViewLastScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Records the first visible position from the latest onScroll call that did not hide the top
     * button.
     */
    private int mListViewFirstVisibleItemIndex = 0;
    /**
     * Bundle key under which onSaveInstanceState stores the item list and onCreate reads it back.
     */
    private static final String PHOTO_ITEM_DATA_ARRAYLIST = "photo_item_data_arraylist";

    /**
     * Adapter built over mImageDataItemArray itself, so each change to that list needs
     * notifyDataSetChanged before the grid shows it.
     */
    private VEOrderGridViewAdapter mListAdapter;
    private VEImageThumbnailLoader mThumbnailLoader;
    private VEOrderGridView mGridView;
    private Button mOkButton;
    private Button mCancelButton;

    /**
     * Backing list shared with the adapter. The file-check callbacks, delete, drag and menu code
     * all change it on the main thread, and onFileRemoved also synchronizes on it.
     */
    private ArrayList<PhotoItemData> mImageDataItemArray = new ArrayList<>();
    /**
     * Item lifted out of the list during a drag. It is non-null from doExpansion until drop,
     * resetDragging or setResultAndFinish puts it back.
     */
    private PhotoItemData mMovingImageItem = null;
    /**
     * Single placeholder instance, found in the list with indexOf, contains and remove. Its null
     * URI is why setResultAndFinish skips entries whose URI is null.
     */
    private PhotoItemData mBlankImageItem = new PhotoItemData(null, null);

    /**
     * Set by drag() and cleared by drop and resetDragging. onPause, onFileRemoved and the content
     * observer use it to tell whether a drag is in progress.
     */
    protected boolean mIsDragging = false;
    /**
     * Last position passed to moveBlank, or -1 when there is none, so that repeated calls for the
     * same position do nothing.
     */
    private int mPreviousBlankPos = -1;

    private View mLoadingView;
    /**
     * Shortest time in ms that the loading view stays up. For example, a check finishing 200 ms
     * after it started has its dismissal posted 300 ms later.
     */
    private static final long MIN_LOADING_DELAY = 500;
    /**
     * Largest list size allowed. The add item is hidden once the list reaches 50, and the picker
     * is asked for 50 minus the current size.
     */
    private static final int MAX_IMAGE_COUNT = 50;
    private Menu mMenu;

    /**
     * URIs returned by the last gallery pick. After a check, their count is compared with the
     * number of valid items to choose a toast, and the list is then cleared.
     */
    private ArrayList<Uri> uriArrayListFromGallery;

    /**
     * Shared by every checker this activity creates. The isAdded flag tells picker additions,
     * which are appended, from full checks, which replace the list.
     */
    private VEFileEnableChecker.FileCheckListener mFileCheckerListener = new VEFileEnableChecker.FileCheckListener() {
        @Override
        public void onFileCheckDone(final ArrayList<PhotoItemData> dataArrayList, final long starTime, final boolean isAdded) {
            final long currentTime = System.currentTimeMillis();

            VLog.d(TAG, "startTime:" + starTime + ",currentTime:" + currentTime);

            mIsActivityStartFirst = false;

            // If the check finished early, the UI update is deferred until the minimum delay is
            // over; otherwise it runs at once in the else branch.
            if (currentTime - starTime < MIN_LOADING_DELAY) {
                long loadingDelay = MIN_LOADING_DELAY - (currentTime - starTime);
                VLog.d(TAG, "too fast. loading view dissmiss after " + loadingDelay + "ms");
                mLoadingView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
                                    mLoadingView.setVisibility(View.GONE);
                                }
                                if (mGridView != null) {
                                    mGridView.setVisibility(View.VISIBLE);
                                }
                                // Only an add result compares against the picked URIs. A size
                                // mismatch means the checker dropped some: a single pick gets the
                                // file-type toast, and several picks, for example 2 valid out of
                                // 3, get the partial-exclusion toast.
                                if (isAdded) {
                                    if (uriArrayListFromGallery != null) {
                                        if (uriArrayListFromGallery.size() > 0) {
                                            if (dataArrayList != null) {
                                                if (dataArrayList.size() != uriArrayListFromGallery.size()) {
                                                    if (uriArrayListFromGallery.size() == 1) {
                                                        VToast.show(VEMakeVideoOrderActivity.this, R.string.vs_fail_file_type);
                                                    } else {
                                                        VToast.show(VEMakeVideoOrderActivity.this, R.string.vs_select_files_exclude_unsupported);
                                                    }
                                                }
                                            }
                                            // Cleared so that a later check does not compare its
                                            // result against this pick.
                                            uriArrayListFromGallery.clear();
                                        }
                                    }
                                }
                                // A non-add result, such as the first check or a recheck after a
                                // media change, replaces the list, while an add result is
                                // appended. An empty or null result leaves the list unchanged.
                                if (dataArrayList != null && dataArrayList.size() > 0) {
                                    if (mImageDataItemArray.size() > 0 && !isAdded) {
                                        mImageDataItemArray.clear();
                                    }
                                    mImageDataItemArray.addAll(dataArrayList);
                                    if (mListAdapter != null) {
                                        mListAdapter.notifyDataSetChanged();
                                    }
                                }
                                // Refreshes the add menu item and the OK button for the new size,
                                // even when no items were added.
                                updateListSizeUi();
                            }
                        });
                    }
                }, loadingDelay);
            } else {

                // Unlike the delayed branch, this toast check is not gated on isAdded; it runs
                // whenever picked URIs are still pending.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mLoadingView != null) {
                            if (mLoadingView.getVisibility() == View.VISIBLE) {
                                mLoadingView.setVisibility(View.GONE);
                            }
                        }
                        if (mGridView != null) {
                            mGridView.setVisibility(View.VISIBLE);
                        }

                        if (uriArrayListFromGallery != null) {
                            if (uriArrayListFromGallery.size() > 0) {
                                if (dataArrayList != null) {
                                    if (dataArrayList.size() != uriArrayListFromGallery.size()) {
                                        if (uriArrayListFromGallery.size() == 1) {
                                            VToast.show(VEMakeVideoOrderActivity.this, R.string.vs_fail_file_type);
                                        } else {
                                            VToast.show(VEMakeVideoOrderActivity.this, R.string.vs_select_files_exclude_unsupported);
                                        }
                                    }
                                }
                                uriArrayListFromGallery.clear();
                            }
                        }

                        // adding by checker newly
                        if (dataArrayList != null && dataArrayList.size() > 0) {
                            if (mImageDataItemArray.size() > 0 && !isAdded) {
                                mImageDataItemArray.clear();
                            }
                            mImageDataItemArray.addAll(dataArrayList);
                            if (mListAdapter != null) {
                                mListAdapter.notifyDataSetChanged();
                            }
                        }
                        updateListSizeUi();
                    }
                });
            }

        }

		// Progress updates are ignored; the loading view stays until onFileCheckDone.
		@Override
		public void onFileCheckUpdate(int totalItemcount, int checkingCount,
				long checkingTime, ArrayList<PhotoItemData> validDataArrayList) {

		}

        // Removes each reported item that is still in the list. Emptying the list finishes the
        // activity with result code 1, and during a drag resetDragging restores the lifted item
        // and refreshes the grid in place of a bare notify.
        @Override
        public void onFileRemoved(final ArrayList<PhotoItemData> removedDataArrayList) {
            VLog.d(TAG, "onFileRemoved");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (removedDataArrayList != null && removedDataArrayList.size() > 0) {
                        synchronized (mImageDataItemArray) {
                            for (PhotoItemData removedData : removedDataArrayList) {
                                if (removedData != null && mImageDataItemArray.contains(removedData)) {
                                    VLog.d(TAG, "Remove data");
                                    mImageDataItemArray.remove(removedData);
                                    if (mImageDataItemArray.size() == 0) {
                                        // finishActivity(1) closes any activity this one started
                                        // with request code 1 before the result is set.
                                        finishActivity(1);
                                        setResult(1);
                                        finish();
                                    } else {
                                        if (mIsDragging) {
                                            resetDragging();
                                        } else {
                                            if (mListAdapter != null) {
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
            });
        }

        @Override
        public void onFileCheckProgress(int totalItemcount, int checkingCount) {
        }

        // Returns true only between a fresh onCreate and the first onFileCheckDone.
        @Override
        public boolean isFirstStart() {
            VLog.d(TAG, "mIsActivityStartFirst : " + mIsActivityStartFirst);
            return mIsActivityStartFirst;
        }
    };

    /**
     * Shows the scroll-to-top button while the user scrolls away from the top and hides it once
     * the first cell is back at its top margin.
     */
    private AbsListView.OnScrollListener mListScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            VLog.d(TAG, "onScrollStateChanged:" + scrollState);
            mListViewLastScrollState = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            VLog.d(TAG, "firstVisibleItem:" + firstVisibleItem + ", visibleItemCount:" + visibleItemCount
                    + ", mListViewLastScrollState:" + mListViewLastScrollState + ", totalItemCount:"
                    + totalItemCount);
            if (mGridView != null ) {
                View v = mGridView.getChildAt(0);
                if (mTopButtonLayout != null) {
                    // When the first child's Y equals the item margin, the grid is at its top and
                    // the button is hidden. Otherwise it is shown only while not idle and only
                    // when the grid has visible cells.
                    if (v != null && getResources() != null && v.getY() == getResources().getDimensionPixelSize(
                            R.dimen.rearrange_files_item_margin_with_delete_button)) {
                        if (mTopButtonLayout.isShowing()) {
                            VLog.d(TAG, "mTopButtonLayout hide");
                            mTopButtonLayout.hide();
                        }
                    } else if(totalItemCount >= visibleItemCount) {
                        mListViewFirstVisibleItemIndex = firstVisibleItem;
                        if (mListViewLastScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleItemCount !=0) {
                            if (!mTopButtonLayout.isShowing()) {
                                VLog.d(TAG, "mTopButtonLayout show");
                                mTopButtonLayout.show();
                            }
                        }

                    }
                }
            }
        }
    };

    /**
     * Set true by onCreate only when there is no saved state, and cleared by the first
     * onFileCheckDone.
     */
    private boolean mIsActivityStartFirst = false;


    private LinearLayout mButtonBar;
    private TopButtonLayout mTopButtonLayout;
    private RelativeLayout mGridWrapperLayout;

    /**
     * Finishes at once without the needed permission. The mode extra defaults to overflow mode.
     * initViews must run before the observer and checker, because the checker's callbacks touch
     * the views it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VLog.d(TAG);

        if (!VEUtils.hasPermission(this)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_make_video_order);
        mMakeVideoMode = getIntent().getIntExtra("com.lge.videostudio.intent.extra.make_video_mode", MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW);

        VToast.init();
        initViews();
        regContentObserver();
        mFileEnableChecker = new VEFileEnableChecker(this, mFileCheckerListener, false);
        // On recreation, the saved items are shown at once and also handed to the checker. On a
        // fresh start, only the URIs from the intent are checked, so the grid stays empty until
        // the check ends.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(PHOTO_ITEM_DATA_ARRAYLIST)) {

            ArrayList<PhotoItemData> photoItemDatas = savedInstanceState.getParcelableArrayList(PHOTO_ITEM_DATA_ARRAYLIST);
            mFileEnableChecker.startCheckItemArrayForAdd(photoItemDatas);
            mImageDataItemArray.addAll(photoItemDatas);
        } else {
            mIsActivityStartFirst = true;
            ArrayList<Uri> checkedUris = getIntent().getParcelableArrayListExtra("com.lge.videostudio.intent.extra.photo_uri_arraylist.checked");
            mFileEnableChecker.startCheckUriArrayListForAdd(checkedUris,true);
        }
    }

    /**
     * invalidateOptionsMenu makes onCreateOptionsMenu run again, which re-evaluates whether the
     * add item is shown. OK is enabled only while the list has items.
     */
    private void updateListSizeUi() {
        invalidateOptionsMenu();
        if (mImageDataItemArray != null && mImageDataItemArray.size() > 0) {
            mOkButton.setEnabled(true);
        } else {
            mOkButton.setEnabled(false);
        }
    }

    /**
     * Positions at or past the end are logged and ignored. The delete animation is skipped when
     * the last item was removed.
     */
    @Override
    public void onItemDeleteClicked(int pos) {
        if (pos < mImageDataItemArray.size()) {
            mImageDataItemArray.remove(pos);
            mListAdapter.notifyDataSetChanged();
            if (mGridView != null && mImageDataItemArray.size() > 0) {
                mGridView.startDeleteAnimation(pos);
            }
            updateListSizeUi();
        } else {
            VLog.d(TAG, "pos : " + pos + " is greater than or equal to array size : " + mImageDataItemArray.size());
        }
    }

    // Set defaults for all views
    private void initViews() {
        mGridView = (VEOrderGridView) findViewById(R.id.image_order_gridview);
        // Each loaded thumbnail redraws the visible cells on the UI thread.
        mThumbnailLoader = new VEImageThumbnailLoader(this,
                new VEImageThumbnailLoader.ThumbnailLoadListener() {
                    @Override
                    public void onThumbnailLoaded() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (mGridView != null) {
                                    mGridView.invalidateViews();
                                }
                            }
                        });
                    }
                }
        );

        mListAdapter = new VEOrderGridViewAdapter(this, mImageDataItemArray,
                mThumbnailLoader, this);
        mGridView.setAdapter(mListAdapter);
        mGridView.setDragListener(this);
        mGridView.setDropListener(this);
        mGridView.setDoExpansionListener(this);
        mGridView.setMoveBlankListener(this);
        mGridView.setOnScrollListener(mListScrollListener);

        mOkButton = (Button) findViewById(R.id.image_order_ok);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultAndFinish(true);
            }
        });

        mCancelButton = (Button) findViewById(R.id.image_order_cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultAndFinish(false);
            }
        });

        // The column count is set here and again on every configuration or multi-window change.
        setGridView(getResources().getConfiguration(), isInMultiWindowMode());

        mLoadingView = findViewById(R.id.loading);

        // OK stays disabled until the first check puts items into the list.
        mOkButton.setEnabled(false);

        mButtonBar = (LinearLayout) findViewById(R.id.image_order_bottom_layout);

        // The top-button overlay fills the content area. Its bottom margin is set later by
        // mGlobalLayoutListener, once the button bar has been measured.
        mTopButtonLayout = new TopButtonLayout(getApplicationContext());
        addContentView(mTopButtonLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mButtonBar.getViewTreeObserver().addOnGlobalLayoutListener(
                mGlobalLayoutListener);

        if (mTopButtonLayout != null) {
            mTopButtonLayout.getTopButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGridView != null) {
                        if (mTopButtonLayout.isShowing()) {
                            mGridView.smoothScrollToPosition(0);
                        }
                    }
                }
            });
        }
        mGridWrapperLayout = (RelativeLayout) findViewById(R.id.order_grid_wrapper);
    }

    /**
     * An item still lifted is put back first, the same way resetDragging does it. For example, B
     * lifted from [A, blank, C] gives [A, B, C]. The result uses the same extra key as the input
     * intent.
     */
    private void setResultAndFinish(boolean isOk) {
        if (isOk) {
            Intent resultIntent = new Intent();
            ArrayList<Uri> resultPathArrayList = new ArrayList<Uri>();

            if (mMovingImageItem != null) {
                int index = mImageDataItemArray.indexOf(mBlankImageItem);
                if (index != -1) {
                    mImageDataItemArray.add(index, mMovingImageItem);
                } else {
                    mImageDataItemArray.add(mMovingImageItem);
                }
                mImageDataItemArray.remove(mBlankImageItem);
                mMovingImageItem = null;
            }

            // Null URIs are skipped, so the placeholder is left out even if it is still in the
            // list.
            for (int i = 0; i < mImageDataItemArray.size(); i++) {
                if (mImageDataItemArray.get(i).getPhotoUri() != null) {
                    resultPathArrayList.add(mImageDataItemArray.get(i).getPhotoUri());
                }
            }

            resultIntent
                    .putExtra(
                            "com.lge.videostudio.intent.extra.photo_uri_arraylist.checked",
                            resultPathArrayList);
            setResult(RESULT_OK, resultIntent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Multi-window mode always uses the portrait column count, whatever the orientation.
     */
    private void setGridView(Configuration configuration, boolean isInMultiWindowMode) {
        if (mGridView != null) {
            if (isInMultiWindowMode
                    || configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mGridView.setNumColumns(getResources().getInteger(
                        R.integer.make_video_order_grid_column_port));
            } else {
                mGridView.setNumColumns(getResources().getInteger(
                        R.integer.make_video_order_grid_column_land));
            }
        }

    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        setGridView(newConfig, isInMultiWindowMode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VEUtils.refreshWindowBackground(this);
        // Reads the current resources configuration instead of newConfig.
        setGridView(getResources().getConfiguration(), isInMultiWindowMode());
    }

    /**
     * On a successful pick, OK is disabled, the grid is hidden behind the loading view, and the
     * picked URIs start an add-mode check. Clip data wins over a single data URI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == VEConstants.REQUEST_ADD_IMAGE_PICK_FROM_GALLERY && resultCode == RESULT_OK) {
            mOkButton.setEnabled(false);
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
            if (mGridView != null) {
                mGridView.setVisibility(View.INVISIBLE);
            }

            if (data != null) {
                VLog.d(TAG, "getClipData:" + data.getClipData());
                if (data.getClipData() != null) {
                    final ClipData clipData = data.getClipData();
                    uriArrayListFromGallery = new ArrayList<Uri> ();
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        final ClipData.Item item = clipData.getItemAt(i);
                        uriArrayListFromGallery.add(item.getUri());
                    }
                    // This checker is a local variable; the field keeps the checker from onCreate
                    // or the observer.
                    VEFileEnableChecker mFileEnableChecker = new VEFileEnableChecker(this, mFileCheckerListener, true);
                    mFileEnableChecker.startCheckUriArrayListForAdd(uriArrayListFromGallery, true);
                } else if (data.getData() != null) {
                    Uri selectedUri = data.getData();
                    ArrayList<Uri> uriArrayList = new ArrayList<Uri> ();
                    uriArrayList.add(selectedUri);
                    uriArrayListFromGallery = uriArrayList;
                    VEFileEnableChecker mFileEnableChecker = new VEFileEnableChecker(this, mFileCheckerListener, true);
                    mFileEnableChecker.startCheckUriArrayListForAdd(uriArrayList, true);
                }
            }
        }
        // Re-enables the add item that onOptionsItemSelected disabled before launching the picker,
        // whatever the request or result.
        if (mMenu != null) {
            MenuItem mAddItemMenu = mMenu
                    .findItem(R.id.make_video_order_add);
            if (mAddItemMenu != null) {
                VLog.d(TAG, "Enable addItem");
                mAddItemMenu.setEnabled(true);
            } else {
                VLog.d(TAG, "addItem is null");
            }
        } else {
            VLog.d(TAG, "Menu is null");
        }
    }

    @Override
    public void drag() {
        mIsDragging = true;
    }

    /**
     * With an item lifted, the blank is removed and the item is inserted at toPos, clamped to the
     * end. For example, [A, blank, C, D] becomes [A, C, D], and toPos 5 appends to give [A, C, D,
     * B].
     */
    @Override
    public void drop(int fromPos, int toPos) {
        mIsDragging = false;

        if (mMovingImageItem != null) {
            mImageDataItemArray.remove(mBlankImageItem);
            if (toPos <= mImageDataItemArray.size()) {
                mImageDataItemArray.add(toPos, mMovingImageItem);
            } else {
                mImageDataItemArray.add(mImageDataItemArray.size(), mMovingImageItem);
            }
            mMovingImageItem = null;
        } else {
            // Nothing lifted and the same position: returns without refreshing and leaves
            // mPreviousBlankPos as it was.
            if (fromPos == toPos) {
                return;
            }
        }

        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
        mPreviousBlankPos = -1;
    }

    /**
     * Reset the dragging state. This method should be called when Activity is
     * paused or dragging is not completed.
     */
    protected void resetDragging() {
        mIsDragging = false;
        // Tells the grid to end its own drag before the list is rebuilt.
        if (mGridView != null) {
            mGridView.stopDragging();
        }

        // Puts the lifted item back where the blank currently sits, or at the end when the blank
        // is no longer in the list, then removes the blank. The list ends up with every real item
        // and no placeholder.
        if (mMovingImageItem != null) {
            int index = mImageDataItemArray.indexOf(mBlankImageItem);
            if (index != -1) {
                mImageDataItemArray.add(index, mMovingImageItem);
            } else {
                mImageDataItemArray.add(mMovingImageItem);
            }

            mImageDataItemArray.remove(mBlankImageItem);
            mMovingImageItem = null;
            mPreviousBlankPos = -1;
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void doExpansion(int position) {
        // The null check stops a second expansion from lifting another item while one is already
        // out.
        if (mMovingImageItem == null && position >= 0 && position <= mImageDataItemArray.size()) {
            mMovingImageItem = mImageDataItemArray.remove(position);
            VLog.d(TAG, "mMovingImagePath:" + mMovingImageItem.getPhotoUri().toString());

            // The blank takes the lifted item's slot, so the other items keep their positions and
            // the grid does not shift.
            mImageDataItemArray.add(position, mBlankImageItem);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Works only while the blank is in the list. For example, [A, blank, C, D] with position 3
     * becomes [A, C, D], then [A, C, D, blank]. A position outside 0..size leaves the blank out of
     * the list.
     */
    @Override
    public void moveBlank(int position) {
        if (position != mPreviousBlankPos) {
            VLog.d(TAG, "mPreviousBlankPos:" + mPreviousBlankPos + ",dragPos:" + position);
            mPreviousBlankPos = position;
            if (mImageDataItemArray.contains(mBlankImageItem) ) {
                mImageDataItemArray.remove(mBlankImageItem);
                if (position >= 0 && position <= mImageDataItemArray.size()) {
                    mImageDataItemArray.add(position, mBlankImageItem);
                }
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // A drag left open across a pause is undone, so that the lifted item is not lost.
        if (mIsDragging) {
            resetDragging();
        }
    }

    @Override
    public void onDestroy() {
        // Detaches every grid listener and drops the adapter and grid references, then unregisters
        // the media observer.
        super.onDestroy();
        if (mGridView != null) {
            mGridView.setDragListener(null);
            mGridView.setDropListener(null);
            mGridView.setDoExpansionListener(null);
            mGridView.setMoveBlankListener(null);
            mGridView.setOnScrollListener(null);
            mGridView.setOnItemClickListener(null);
            if (mGridView.getBackground() != null) {
                mGridView.getBackground().setCallback(null);
                mGridView.setBackgroundDrawable(null);
            }
            mGridView = null;
        }
        if (mListAdapter != null) {
            mListAdapter.recycle();
            mListAdapter = null;
        }

        VEUtils.releaseViews(findViewById(android.R.id.content)); // release views
        // release all observers registered
        unregContentObserver();
    }

    @Override
    public void onStart() {
        VLog.d(TAG);
        super.onStart();

        // The thumbnail loader runs only between onStart and onStop.
        if (mThumbnailLoader != null) {
            mThumbnailLoader.start();
        }
    }

    @Override
    public void onStop() {
        VLog.d(TAG);
        super.onStop();

        if (mThumbnailLoader != null) {
            mThumbnailLoader.stop();
        }

        // The checker is stopped only when finishing, so a plain stop leaves the current check
        // running.
        if( isFinishing() && mFileEnableChecker != null) {
            mFileEnableChecker.checkingStop();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.make_video_order_menu, menu);
        // The add item is shown only when no check is in progress and the list has fewer than 50
        // items. The menu is kept for later enable and disable calls.
        if (mLoadingView != null && mLoadingView.getVisibility() != View.VISIBLE) {
            // adding button
            if (mImageDataItemArray != null && mImageDataItemArray.size() < MAX_IMAGE_COUNT) {
                menu.findItem(R.id.make_video_order_add).setVisible(true);
            } else {
                menu.findItem(R.id.make_video_order_add).setVisible(false);
            }
        } else {
            menu.findItem(R.id.make_video_order_add).setVisible(false);
        }
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    private ContentObserver mContentObserver;
    /**
     * Launch mode from the intent extra. It chooses which extras the gallery picker intent
     * carries.
     */
    private int mMakeVideoMode;
    /**
     * Current checker. The content observer stops it and replaces it on each media change.
     */
    private VEFileEnableChecker mFileEnableChecker;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.make_video_order_add:
                VLog.d(TAG, "add menu:mLoadingView visibility:"
                        + mLoadingView.getVisibility());
                // For example, with 47 items availableCount is 3. The item is disabled before
                // launch so that a second tap cannot open a second picker.
                if (mLoadingView.getVisibility() != View.VISIBLE) {
                    int availableCount = MAX_IMAGE_COUNT
                            - mImageDataItemArray.size();
                    if (availableCount > 0) {

                        if (mMenu != null) {
                            MenuItem mAddItemMenu = mMenu
                                    .findItem(R.id.make_video_order_add);
                            if (mAddItemMenu != null) {
                                VLog.d(TAG, "Disable addItem");
                                mAddItemMenu.setEnabled(false);

                                // Only overflow and slide-show modes launch a picker. Slide-show
                                // mode passes on the album-path extra from its own launching
                                // intent.
                                if (mMakeVideoMode == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.setType("*/*");
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                                    intent.putExtra("lge-get-multiple", availableCount);
                                    intent.putExtra("highlight_add", true);
                                    intent.setComponent(new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.Gallery"));
                                    startActivityForResult(intent, VEConstants.REQUEST_ADD_IMAGE_PICK_FROM_GALLERY);
                                } else if (mMakeVideoMode == MakeVideoInfo.MAKE_VIDEO_MODE_SLIDE_SHOW) {
                                    Intent intent = new Intent();
                                    intent.setType("*/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                                    intent.putExtra("lge-get-multiple", availableCount);
                                    intent.putExtra("lge-target-album-path", getIntent().getStringExtra("lge-target-album-path"));
                                    intent.setComponent(new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.Gallery"));
                                    startActivityForResult(intent, VEConstants.REQUEST_ADD_IMAGE_PICK_FROM_GALLERY);
                                }
                            } else {
                                VLog.d(TAG, "addItem is null");
                            }
                        } else {
                            VLog.d(TAG, "Menu is null");
                        }
                    }
                }
                return true;
            // Home leaves without returning any list.
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs once: it sets the overlay's bottom margin to the button bar's measured height so the
     * top button sits above the bar, then removes itself.
     */
    ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mTopButtonLayout.getLayoutParams();
            VLog.d(TAG,"mButtonBar.getMeasuredHeight() : "+mButtonBar.getMeasuredHeight());
            lp.setMargins(0, 0, 0, mButtonBar.getMeasuredHeight());
            mTopButtonLayout.setLayoutParams(lp);
            mButtonBar.getViewTreeObserver().removeOnGlobalLayoutListener(
                    mGlobalLayoutListener);
        }
    };

    /**
     * Clearing the field makes a second call do nothing.
     */
    private void unregContentObserver() {
        if (mContentObserver != null) {
            getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
    }

    /**
     * On a media change with a non-empty list, the running check is stopped and a non-add check
     * starts, whose result will replace the list.
     */
    private void regContentObserver() {
        mContentObserver = new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange) {
                VLog.d(TAG);
                super.onChange(selfChange);
                if (mImageDataItemArray != null && mImageDataItemArray.size() > 0) {
                    if (mFileEnableChecker != null) {
                        mFileEnableChecker.checkingStop();
                    }
                    mFileEnableChecker = new VEFileEnableChecker(VEMakeVideoOrderActivity.this, mFileCheckerListener, false);
                    // During a drag, a copy is checked with the lifted item put back where the
                    // blank sits, so the checker sees only real items and the live list keeps its
                    // blank.
                    if (mIsDragging) {
                        ArrayList<PhotoItemData> dataArrayListCopy = new ArrayList<PhotoItemData>();
                        dataArrayListCopy.addAll(mImageDataItemArray);

                        if (mMovingImageItem != null) {
                            int index = dataArrayListCopy.indexOf(mBlankImageItem);
                            dataArrayListCopy.remove(mBlankImageItem);
                            if (index >= 0 && index <= dataArrayListCopy.size()) {
                                dataArrayListCopy.add(index, mMovingImageItem);
                            } else {
                                dataArrayListCopy.add(dataArrayListCopy.size(), mMovingImageItem);
                            }
                        }
                        mFileEnableChecker.startCheckItemArrayForDBChanged(dataArrayListCopy);
                    } else {
                        mFileEnableChecker.startCheckItemArrayForDBChanged(mImageDataItemArray);
                    }
                }


            }
        };
        // The observer is created with new Handler() during onCreate, so onChange runs on the main
        // thread. It watches the external video and image tables and their descendants.
        getContentResolver().registerContentObserver(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true,
                mContentObserver);
        getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                mContentObserver);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        VLog.d(TAG);
        // Saves the list as it stands; onCreate restores it under the same key.
        outState.putParcelableArrayList(PHOTO_ITEM_DATA_ARRAYLIST,mImageDataItemArray);
        super.onSaveInstanceState(outState);
    }

    /**
     * Updates the action bar and the grid wrapper's padding for a display notch in the current
     * multi-window state.
     */
    private void setNotchPadding() {
        VENotchDisplayUtils.updateNotchActionBar(true, true,this,isInMultiWindowMode());
        VENotchDisplayUtils.updateNotchPadding(true,true, mGridWrapperLayout,this,isInMultiWindowMode(),0);
    }

    /**
     * This and the other receiver-interface callbacks below are left empty, so this screen takes
     * no action on audio, call, battery, storage, power, lock, cover or status bar events.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    @Override
    public void onCallStateChange(int stateChange) {

    }

    @Override
    public void onBatteryReceiver(int level, boolean isFullCharged) {

    }

    @Override
    public void onSDCardReceiver(Intent intent) {

    }

    /**
     * Nothing is needed when a drag starts; drag() sets the flag and doExpansion lifts the item.
     */
    @Override
    public void dragStart() {

    }

    @Override
    public void onUsbStorageReceiver(Intent intent) {

    }

    @Override
    public void onPowerOffReceiver(Intent intent) {

    }

    @Override
    public void onLockScreenReceiver(Intent intent) {

    }

    @Override
    public void onCallFloatingReceiver(Intent intent) {

    }

    @Override
    public void onPowerSaverChanged() {

    }

    @Override
    public void onSmartCoverStateChanged(int i) {

    }

    @Override
    public void onStatusbarChange(Intent intent) {

    }
}
