/*
 * Shows a checkable list of background music tracks, split into downloaded packages and user-added
 * tracks, and deletes the chosen ones after a confirmation dialog, returning the remaining lists
 * to the caller. The two source lists come from saved state or intent extras. makeBGMList flattens
 * them into mBGMList with a section header before each non-empty group. The ListView's checked
 * rows are mirrored into mCheckedItem, which drives the selection count, the select-all checkbox
 * and the remove button. Confirming starts VEBGMDeleteAsyncTask with a snapshot of mCheckedItem;
 * its callbacks shrink the source lists, advance a progress dialog, then set the result and
 * finish. A media-store observer, a media-unmount receiver and a permission-guarded broadcast
 * receiver rebuild the list while it is open, keeping checks on tracks whose paths survive.
 */
package com.lge.videostudio.bgm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;
import android.widget.TopButtonLayout;

import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.videostudio.R;
import com.lge.videostudio.assetcommon.VEDeleteAssetDialogFragment;
import com.lge.videostudio.assetcommon.VEDeleteAssetProgressDialogFragment;
import com.lge.videostudio.bgm.db.DbOpenHelper;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexAssetPackageManager;

import java.util.ArrayList;

/**
 * Implements the two dialog callback interfaces so the confirmation and progress dialog fragments
 * can call back into the activity.
 */
public class VEBGMDeleteActivity extends FragmentActivity implements VEDeleteAssetProgressDialogFragment.DeleteAssetProgressDialogInterface,
        VEDeleteAssetDialogFragment.OnDeleteAssetDialogListener {

    private static final String TAG = "VEBGMDeleteActivity";

    private VEBGMDeleteAdapter mAdapter;

    public static final String TAG_DELETE_ASSET_DIALOG_FRAGMENT = "VEDeleteAssetDialogFragment";
    private VEDeleteAssetDialogFragment mDeleteAssetDialogFragment;

    private static final String TAG_DELETE_ASSET_PORGRESS_DIALOG_FRAGMENT = "VEDeleteAssetProgressDialogFragment";
    private VEDeleteAssetProgressDialogFragment mDeleteProgressDialog;

    private ListView mListView;
    private Button mRemoveButton;
    private Button mCancelButton;
    private LinearLayout mButtonBar;

    /**
     * Source lists by group. Items are removed from these as deletion progresses, and they are
     * what the result intent carries back.
     */
    private ArrayList<VEBGMItem> mDownloadBGMList;
    private ArrayList<VEBGMItem> mMyBGMList;
    /**
     * Items currently selected. The click and select-all listeners keep this in step with the
     * ListView's checked rows. It is saved across recreation and handed to the delete task as an
     * array.
     */
    private ArrayList<VEBGMItem> mCheckedItem;
    /**
     * Flat adapter list holding a VESectionItem header followed by that group's items, for each
     * non-empty group. Positions in it match ListView positions, and the footer comes after the
     * last one.
     */
    private ArrayList<VEItem> mBGMList;

    private TopButtonLayout mTopButtonLayout;
    private TextView mSelectedTextView;
    private CheckBox mSelectAllCheckbox;
    private int mListViewLastScrollState = ListView.OnScrollListener.SCROLL_STATE_IDLE;
    private int mListViewFirstVisibleItemIndex = 0;

    private ContentObserver mContentObserver;
    private VEBGMDeleteAsyncTask mDeleteAsyncTask;

    /**
     * Registration flags, so onDestroy unregisters only receivers that were actually registered.
     * onCreate can finish before registering any, and unregistering an unregistered receiver
     * throws IllegalArgumentException.
     */
    private boolean mSDCardReceiverInitBGMDeleteActivity = false;
    private boolean mListUpdateReceiverRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without permission the activity finishes before any view, observer or receiver is set
        // up. onDestroy copes with that through its null and flag checks.
        if (!VEUtils.hasPermission(this)) {
            VLog.d(TAG, "Permission deny. finish activity");
            finish();
            return;
        }
        setContentView(R.layout.activity_bgm_delete);

        // Restoring comes before init, so lists saved across recreation win over the original
        // intent extras. init reads extras only for lists that are still null.
        restoreInstanceState(savedInstanceState);
        findView();
        init();

        customzingDynamicActionBar();
        registerContentObserver();
        setRemoveButtonState();

        // Looks up dialog fragments the FragmentManager recreated after a configuration change, so
        // a confirmation or progress dialog already on screen is reused rather than duplicated.
        mDeleteProgressDialog = (VEDeleteAssetProgressDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_DELETE_ASSET_PORGRESS_DIALOG_FRAGMENT);
        if (mDeleteProgressDialog == null) {
            mDeleteProgressDialog = new VEDeleteAssetProgressDialogFragment();
        }

        mDeleteAssetDialogFragment = (VEDeleteAssetDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_DELETE_ASSET_DIALOG_FRAGMENT);
        if (mDeleteAssetDialogFragment == null) {
            mDeleteAssetDialogFragment = new VEDeleteAssetDialogFragment();
        }

        IntentFilter listUpdateFilter = new IntentFilter();
        listUpdateFilter.addAction("com.lge.videostudio.intent.action.deleted_by_smartworld");
        // Only senders holding this permission can deliver the broadcast that replaces the
        // downloaded list.
        registerReceiver(mListUpdateReceiver, listUpdateFilter,
                "com.lge.lgworld.broadcast.permission.PERMISSION", null);
        mListUpdateReceiverRegistered = true;

        registerSDCardReceiver();
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Any key may be missing, which gives null; init then falls back to the intent extras
            // or to an empty list.
            mMyBGMList = savedInstanceState.getParcelableArrayList("my_bgm_list");
            mDownloadBGMList = savedInstanceState.getParcelableArrayList("download_bgm_list");
            mCheckedItem = savedInstanceState.getParcelableArrayList("checked_bgm_list");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keep the lists across screen rotation
        outState.putParcelableArrayList("my_bgm_list", mMyBGMList);
        outState.putParcelableArrayList("download_bgm_list", mDownloadBGMList);
        outState.putParcelableArrayList("checked_bgm_list", mCheckedItem);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    private void findView() {
        mSelectAllCheckbox = (CheckBox) findViewById(R.id.checkbox_select_all);
        mSelectedTextView = (TextView) findViewById(R.id.text_selected);
        mListView = (ListView) findViewById(R.id.bgm_delete_list);
        mRemoveButton = (Button) findViewById(R.id.bgm_delete_remove);
        mCancelButton = (Button) findViewById(R.id.bgm_delete_cancel);
        mButtonBar = (LinearLayout) findViewById(R.id.bgm_delete_bottom_layout);
    }

    public void customzingDynamicActionBar() {

        AppBarLayout mAppbarLayout = (AppBarLayout) this.findViewById(R.id.app_bar);
        mAppbarLayout.setAppBarTitle(getResources().getString(R.string.vs_select_all));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(toolbar);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(false);

        RelativeLayout rootCheckbox = (RelativeLayout) findViewById(R.id.checkbox_margin);
        rootCheckbox.setVisibility(View.VISIBLE);

        // Tapping the select-all label toggles the checkbox, which goes through
        // mOnCheckedChangeListener exactly like a direct tap.
        TextView selectAllText = (TextView) findViewById(android.R.id.text2);
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectAllCheckbox.setChecked(!mSelectAllCheckbox.isChecked());
            }
        });
        // mCheckedItem is non-null once init has run, so this syncs the count text and the
        // select-all state with any restored selection.
        if (mCheckedItem != null) {
            updateActionBarCustomView();
        }
    }

    private void init() {
        if (mMyBGMList == null) {
            mMyBGMList = getIntent().getParcelableArrayListExtra("my_bgm_list");
        }
        if (mMyBGMList == null) {
            mMyBGMList = new ArrayList<VEBGMItem>();
        }

        if (mDownloadBGMList == null) {
            mDownloadBGMList = getIntent().getParcelableArrayListExtra("download_bgm_list");
        }
        if (mDownloadBGMList == null) {
            mDownloadBGMList = new ArrayList<VEBGMItem>();
        }

        // Nothing to delete: close this activity
        if (mMyBGMList.isEmpty() && mDownloadBGMList.isEmpty()) {
            VLog.d(TAG, "custom bgm list is empty");
            finish();
        }

        if (mCheckedItem == null) {
            mCheckedItem = new ArrayList<VEBGMItem>();
        }

        // Rebuilt on every creation from the source lists, because only items are saved across
        // recreation, not list positions.
        mBGMList = new ArrayList<VEItem>();
        makeBGMList();

        // set listeners
        mRemoveButton.setOnClickListener(mOnClickListener);
        // Disabled until something is checked. onCreate then calls setRemoveButtonState to match
        // any restored selection.
        mRemoveButton.setEnabled(false);
        mRemoveButton.setFocusable(false);
        mCancelButton.setOnClickListener(mOnClickListener);

        // set bgm list view adapter
        mAdapter = new VEBGMDeleteAdapter(this, android.R.layout.simple_list_item_multiple_choice, mBGMList);
        if (mListView != null) {
            mListView.setAdapter(mAdapter);
            mListView.setItemsCanFocus(false);
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mListView.setOnItemClickListener(mOnItemClickListener);
            mListView.setOnScrollListener(mListScrollListener);

            View footerView = View.inflate(this, R.layout.listview_footer, null);
            // The footer is added with isSelectable false, so it can never be checked. It sits
            // after the last mBGMList position.
            mListView.addFooterView(footerView, null, false);
        }

        // Select all / selected count (updated)
        mSelectAllCheckbox.setVisibility(View.VISIBLE);
        // The listener is attached before customzingDynamicActionBar runs
        // updateActionBarCustomView, so that first setChecked call already reaches it.
        mSelectAllCheckbox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mSelectedTextView.setText(this.getString(R.string.vs_bgm_selected, 0));
        mSelectedTextView.setVisibility(View.VISIBLE);

        mTopButtonLayout = new TopButtonLayout(getApplicationContext());
        // The top button overlay covers the whole content area. mGlobalLayoutListener later lifts
        // it above the bottom button bar.
        addContentView(mTopButtonLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mButtonBar.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        if (mTopButtonLayout != null) {
            mTopButtonLayout.getTopButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListView != null) {
                        // Scrolls to the top only while the button is visible, and the scroll
                        // listener decides when that is.
                        if (mTopButtonLayout.isShowing()) {
                            mListView.smoothScrollToPosition(0);
                        }
                    }
                }
            });
        }
    }

    private void registerContentObserver() {
        VLog.d(TAG);
        // The Handler is created on the main thread during onCreate, so onChange runs there and
        // can touch views directly.
        mContentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                VLog.d(TAG, "some audio contents in media db has been changed. selfChange = " + selfChange);
                // update custom bgm list
                contentsChangedBGMDeleteActivity();
            }
        };

        // Passing true also reports changes to individual audio entries below the external content
        // URI.
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mContentObserver);
    }

    /**
     * Reloads the user-added list and rebuilds the view only if the list changed. A snapshot is
     * copied first because mMyBGMList itself is handed to the reload. The comparison is
     * ArrayList.equals, which walks both lists in order using VEBGMItem.equals.
     */
    private void contentsChangedBGMDeleteActivity() {
        if (mMyBGMList != null && !mMyBGMList.isEmpty()) {
            ArrayList<VEBGMItem> tempList = new ArrayList<VEBGMItem>();
            tempList.addAll(mMyBGMList);

            VEBGMUtils.loadCustomBGMList(this, new DbOpenHelper(this), mMyBGMList);

            if (tempList.equals(mMyBGMList)) {
                VLog.d(TAG, "list not changed");
            } else {
                VLog.d(TAG, "list changed update list view");
                updateListView();
            }
        }
    }

    private void unregisterContentObserver() {
        VLog.d(TAG);
        if (mContentObserver != null) {
            getContentResolver().unregisterContentObserver(mContentObserver);
            // Cleared so that a repeated call does nothing.
            mContentObserver = null;
        }
    }

    /**
     * Shows the selection count and checks the select-all box exactly when every item of both
     * source lists is selected. Example: with 2 downloaded and 3 added tracks and 4 selected, 4 <
     * 5, so the box is unchecked. The tag is set to false first, so a resulting unchecked callback
     * leaves the selection alone instead of clearing it. The listener sets the tag back to true
     * when it finishes.
     */
    private void updateActionBarCustomView() {
        int selectedCount = mCheckedItem.size();
        mSelectedTextView.setText(this.getString(R.string.vs_bgm_selected, selectedCount));
        // for handling onCheckedChanged (called in 2 times for mSelectAllCheckbox)
        mSelectAllCheckbox.setTag(false);
        if (selectedCount < (mMyBGMList.size() + mDownloadBGMList.size())) {
            mSelectAllCheckbox.setChecked(false);
        } else {
            mSelectAllCheckbox.setChecked(true);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // Rows are redrawn so their layout follows the new window size.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VEUtils.refreshWindowBackground(this);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Checks or unchecks every non-header row, and touches only the ListView; callers update
     * mCheckedItem themselves. Example: with [downloaded header, d1, d2, added header, c1],
     * positions 1, 2 and 4 are set and the text shows 3. The footer lies outside mBGMList and is
     * never touched.
     */
    private void setAllItemChecked(boolean checked) {
        VLog.d(TAG, "checked = " + checked);
        for (int i = 0; i < mBGMList.size(); i++) {
            VEItem item = mBGMList.get(i);
            if (item.isSection()) {
                continue;
            }
            mListView.setItemChecked(i, checked);
        }

        if (mSelectedTextView != null && mListView != null) {
            mSelectedTextView.setText(this.getString(R.string.vs_bgm_selected,
                    mListView.getCheckedItemCount()));
        }
    }

    private void removeItems() {
        VLog.d(TAG);
        nexAssetPackageManager lsdkAssetPackageManager = nexAssetPackageManager.getAssetPackageManager(getApplicationContext());
        DbOpenHelper helper = new DbOpenHelper(this);
        helper.open();

        VLog.d(TAG, "checked item size:" + mCheckedItem.size());
        for (VEBGMItem item : mCheckedItem) {
            VLog.d(TAG, "item type:" + item.getBgmType() + ", item name:" + item.getBgmName());

            // remove from database or uninstall the downloaded package
            if (item.getBgmType() == -3) {
                helper.deleteColumn(item.getBgmInternalDbId());
                mMyBGMList.remove(item);
            } else if (item.getBgmType() == -1) {
                lsdkAssetPackageManager.uninstallPackageById(item.getBGMID());
                mDownloadBGMList.remove(item);
            }
        }
        helper.close();
    }

    /**
     * Cancel closes without setting a result. Remove only opens the confirmation dialog; the
     * deletion itself starts later in onDeleteButtonClicked.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.bgm_delete_cancel:
                    finish();
                    break;
                case R.id.bgm_delete_remove:
                    // show confirm dialog
                    String message = null;
                    // More than one checked row uses the plural message; one row uses the singular
                    // message.
                    if (mListView.getCheckedItemCount() > 1) {
                        message = getResources().getString(R.string.vs_remove_selected_soundtrack);
                    } else {
                        message = getResources().getString(R.string.vs_remove_one_soundtrack);
                    }
                    // isAdded stops the same fragment instance from being shown again while it is
                    // already added, which would throw.
                    if (mDeleteAssetDialogFragment != null && !mDeleteAssetDialogFragment.isAdded()) {
                        mDeleteAssetDialogFragment.setTitle(message);
                        mDeleteAssetDialogFragment.show(getSupportFragmentManager(), TAG_DELETE_ASSET_DIALOG_FRAGMENT);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * By the time this runs, the ListView has already toggled the row, so isItemChecked gives the
     * new state, which is copied into mCheckedItem without duplicates. A header row leaves the
     * selection unchanged, but the count text, select-all box and remove button are still
     * refreshed.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VEItem vesectionitem = mBGMList.get(position);
            if (vesectionitem != null && !vesectionitem.isSection()) {
                VEBGMItem item = (VEBGMItem) vesectionitem;
                int bgmType = item.getType();

                boolean isChecked = mListView.isItemChecked(position);
                VLog.d(TAG, "pos:" + position + ",id:" + bgmType + ", isChecked:" + isChecked);
                if (isChecked) {
                    if (!mCheckedItem.contains(item)) {
                        mCheckedItem.add(item);
                    }
                } else {
                    if (mCheckedItem.contains(item)) {
                        mCheckedItem.remove(item);
                    }
                }
            }
            updateActionBarCustomView();
            setRemoveButtonState();
        }
    };

    /**
     * Checking the box selects every row and adds each item of both source lists to mCheckedItem,
     * skipping those already present. Unchecking clears everything only when the tag is true,
     * meaning the change did not come from updateActionBarCustomView. That method sets the tag to
     * false when it unchecks the box merely to show that only some items are selected.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            VLog.d(TAG, "isChecked = " + isChecked);
            if (isChecked) {
                setAllItemChecked(true);

                for (VEBGMItem item : mMyBGMList) {
                    if (!mCheckedItem.contains(item)) {
                        mCheckedItem.add(item);
                    }
                }

                for (VEBGMItem item : mDownloadBGMList) {
                    if (!mCheckedItem.contains(item)) {
                        mCheckedItem.add(item);
                    }
                }
            } else {
                // clear all only when unchecked by the user, not by updateActionBarCustomView
                boolean tag = (Boolean) buttonView.getTag();
                if (tag) {
                    setAllItemChecked(false);
                    mCheckedItem.clear();
                }
            }

            setRemoveButtonState();
            // for handling onCheckedChanged (called in 2 times for mSelectAllCheckbox)
            buttonView.setTag(true);
        }
    };

    /**
     * The remove button is enabled and focusable exactly when mCheckedItem is non-empty, whatever
     * the ListView's own checked count says.
     */
    private void setRemoveButtonState() {
        if (mCheckedItem.size() > 0) {
            mRemoveButton.setEnabled(true);
            mRemoveButton.setFocusable(true);
        } else {
            mRemoveButton.setEnabled(false);
            mRemoveButton.setFocusable(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterContentObserver();

        if (mListUpdateReceiver != null && mListUpdateReceiverRegistered) {
            unregisterReceiver(mListUpdateReceiver);
            mListUpdateReceiverRegistered = false;
        }

        if (mSDCardReceiver != null && mSDCardReceiverInitBGMDeleteActivity) {
            unregisterReceiver(mSDCardReceiver);
            mSDCardReceiverInitBGMDeleteActivity = false;
        }
    }

    @Override
    public void onDeleteButtonClicked() {
        if (mDeleteProgressDialog != null && !mDeleteProgressDialog.isAdded()) {
            if (mDeleteAsyncTask == null) {
                mDeleteProgressDialog.setTotalCount(mCheckedItem.size());
                mDeleteProgressDialog.show(getSupportFragmentManager(), TAG_DELETE_ASSET_PORGRESS_DIALOG_FRAGMENT);
                mDeleteAsyncTask = new VEBGMDeleteAsyncTask(getApplicationContext(), new VEBGMDeleteAsyncTask.DeleteBGMProgressCallback() {
                    @Override
                    public void onDeleteProgress(VEBGMItem item) {
                        // Progress is the item's 1-based position in mCheckedItem. For example,
                        // the third selected item reports 3 out of the total that was set when the
                        // dialog was shown.
                        int currentItemIndex = mCheckedItem.indexOf(item) + 1;
                        // Each item is removed from its source list by type: -3 for the user-added
                        // list and -1 for the downloaded list, matching the header types used in
                        // makeBGMList.
                        if (item.getBgmType() == -3) {
                            mMyBGMList.remove(item);
                        } else if (item.getBgmType() == -1) {
                            mDownloadBGMList.remove(item);
                        }
                        if (mDeleteProgressDialog != null) {
                            mDeleteProgressDialog.updateProgress(currentItemIndex);
                        }
                    }

                    @Override
                    public void onDeleteComplete() {
                        if (mDeleteProgressDialog != null) {
                            mDeleteProgressDialog.dismissDialog();
                        }
                        mDeleteAsyncTask = null;
                        // The result carries the lists that remain after deletion, so the caller
                        // can replace its own copies.
                        Intent intent = new Intent();
                        intent.putExtra("my_bgm_list", mMyBGMList);
                        intent.putExtra("download_bgm_list", mDownloadBGMList);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    // cancel delete async task
                    @Override
                    public void onDeleteCancelled() {
                        if (mDeleteProgressDialog != null) {
                            mDeleteProgressDialog.dismissDialog();
                        }
                        mDeleteAsyncTask = null;
                        // Cancelling also returns RESULT_OK with the lists as they stand. Items
                        // deleted before the cancel are therefore dropped from the caller's lists
                        // too.
                        Intent intent = new Intent();
                        intent.putExtra("my_bgm_list", mMyBGMList);
                        intent.putExtra("download_bgm_list", mDownloadBGMList);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onDownloadAssetDeleted(int deleteIndex) {
                        Intent intent = new Intent();
                        VLog.d(TAG, "Deleted index : " + deleteIndex);
                        // The explicit component limits delivery to that one receiver, and the
                        // permission on sendBroadcast means it must also hold that permission. The
                        // extra carries the index reported by the task.
                        intent.setClassName("com.lge.lgworld", "com.lge.lgworld.QVEBroadcastReceiver");

                        intent.setAction("com.lge.videostudio.intent.action.library_deleted_on_editor");
                        intent.putExtra("asset_index", deleteIndex);

                        sendBroadcast(intent, "com.lge.lgworld.broadcast.permission.PERMISSION");
                    }

                });
                // The task gets an array snapshot, so its work list is fixed when it starts.
                // During the run, mCheckedItem is only read by the progress callback.
                VEBGMItem[] array = new VEBGMItem[mCheckedItem.size()];
                mCheckedItem.toArray(array);

                mDeleteAsyncTask.execute(array);
                return;
            }
        }
    }

    /**
     * Rebuilds mBGMList in place. Downloaded tracks come first, then user-added tracks, each group
     * preceded by a header with the same type code (-1 or -3); an empty group is left out
     * entirely. Example: 2 downloaded and 1 added track give 5 entries, with headers at positions
     * 0 and 3. Clearing in place keeps the same list object the adapter was built with.
     */
    private void makeBGMList() {
        VLog.d(TAG);
        mBGMList.clear();

        // add downloaded list
        if (mDownloadBGMList != null && mDownloadBGMList.size() > 0) {
            mBGMList.add(new VESectionItem(this.getResources().getString(R.string.vs_downloaded_category) ,
                            -1));
            mBGMList.addAll(mDownloadBGMList);
        }

        // add custom bgm list
        if (mMyBGMList != null && mMyBGMList.size() > 0) {
            mBGMList.add(new VESectionItem(this.getResources().getString(R.string.vs_added_bgm_category),
                            -3));
            mBGMList.addAll(mMyBGMList);
        }
    }

    /**
     * Rebuilds the list after a source list changes while keeping the user's selection. Checked
     * items are read by position before makeBGMList shifts positions. They are then matched by
     * case-insensitive path against the new list and re-checked at their new positions. Example:
     * if c1 is checked at position 4 and d2 disappears, c1 moves to position 3 and is checked
     * there. mCheckedItem is refilled with the previously captured objects, not the new list's
     * entries.
     */
    private void updateListView() {
        VLog.d(TAG);
        VLog.d(TAG, "before checked count = " + mListView.getCheckedItemCount());

        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        ArrayList<VEBGMItem> checkedItemList = new ArrayList<VEBGMItem>();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                // Only entries whose value is true count, because SparseBooleanArray can keep
                // positions that were checked and later unchecked, stored as false.
                VEItem vesectionItem = mAdapter.getItem(checked.keyAt(i));
                if (!vesectionItem.isSection()) {
                    checkedItemList.add((VEBGMItem) vesectionItem);
                }
            }
        }

        makeBGMList();

        // Old positions are cleared before re-checking; otherwise checks would stay on whatever
        // rows now occupy them.
        mListView.clearChoices();
        mAdapter.notifyDataSetChanged();
        mCheckedItem.clear();

        for (VEBGMItem item : checkedItemList) {
            // update checked list
            for (int i = 0; i < mBGMList.size(); i++) {
                VEItem vesectionItem = mBGMList.get(i);

                if (vesectionItem.isSection()) {
                    continue;
                }
                VEBGMItem bgm = (VEBGMItem) vesectionItem;
                if (item.getBgmPath().equalsIgnoreCase(bgm.getBgmPath())) {
                    mListView.setItemChecked(i, true);
                    mCheckedItem.add(item);
                }
            }
        }
        VLog.d(TAG, "after checked count = " + mListView.getCheckedItemCount());
        updateActionBarCustomView();

        // With no rows left, not even headers, there is nothing to delete, so the activity closes.
        if (mAdapter != null && mAdapter.getCount() == 0) {
            VLog.d(TAG, "list 0 finish activity");
            finish();
        }
    }

    /**
     * Shows the top button while the list is scrolled away from the top, and hides it once the
     * first visible row's top edge is back at 0.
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
                    + ", mListViewLastScrollState:" + mListViewLastScrollState + ", totalItemCount:" + totalItemCount);
            if (mListView != null) {
                // getChildAt(0) is the first visible row, not list position 0. With no children
                // the offset stays 0, so the button is hidden.
                View menuBar = mListView.getChildAt(0);
                int MenuBarMarginTop = 0;

                if (menuBar != null) {
                    MenuBarMarginTop = menuBar.getTop();
                }

                if (mTopButtonLayout != null) {
                    if (MenuBarMarginTop == 0) {
                        if (mTopButtonLayout.isShowing()) {
                            VLog.d(TAG, "mTopButtonLayout hide");
                            mTopButtonLayout.hide();
                        }
                    } else if (totalItemCount >= visibleItemCount) {
                        mListViewFirstVisibleItemIndex = firstVisibleItem;

                        // The button appears only during a drag or fling, not from scroll reports
                        // while idle, and only when some rows are visible.
                        if (mListViewLastScrollState != ListView.OnScrollListener.SCROLL_STATE_IDLE && visibleItemCount != 0) {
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
     * Runs on the next global layout of the bottom bar. It lifts the top button layout above the
     * bar by the bar's measured height, then removes itself so this happens once. The cast relies
     * on addContentView placing the layout in the content FrameLayout.
     */
    ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTopButtonLayout.getLayoutParams();
            VLog.d(TAG, "mButtonBar.getMeasuredHeight() : " + mButtonBar.getMeasuredHeight());
            lp.setMargins(0, 0, 0, mButtonBar.getMeasuredHeight());
            mTopButtonLayout.setLayoutParams(lp);
            mButtonBar.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    };

    /**
     * cancel(false) lets the item being processed finish instead of interrupting the worker
     * thread. A task that has already finished is left alone.
     */
    @Override
    public void onDeleteAssetCancelButtonClicked() {
        // check status and skip cancel
        if (mDeleteAsyncTask != null && mDeleteAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            mDeleteAsyncTask.cancel(false);
        }
    }

    /**
     * Replaces the downloaded list wholesale with the list sent in the bundle extra, then rebuilds
     * the view. updateListView keeps checks on tracks whose paths survive. Broadcasts without the
     * extra are ignored.
     */
    BroadcastReceiver mListUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent receivedIntent) {
            VLog.d(TAG, "onReceive");
            if ("com.lge.videostudio.intent.action.deleted_by_smartworld".equalsIgnoreCase(receivedIntent.getAction())) {
                VLog.d(TAG, "onReceive");
                if (receivedIntent.hasExtra("bgm_delete_list_extra")) {
                    Bundle extra = receivedIntent.getBundleExtra("bgm_delete_list_extra");
                    mDownloadBGMList = (ArrayList<VEBGMItem>) extra.getSerializable("bgm_download_list");
                    updateListView();
                }
            }
        }
    };

    /**
     * Media unmount or eject triggers the same reload of the user-added list as a media-store
     * change.
     */
    private BroadcastReceiver mSDCardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,Intent intent) {
            VLog.d(TAG);
            // update custom bgm list
            contentsChangedBGMDeleteActivity();
        }
    };

    private void registerSDCardReceiver() {
        // The flag stops a second call from registering the receiver twice.
        if (mSDCardReceiver != null && !mSDCardReceiverInitBGMDeleteActivity) {
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            mIntentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            // These media broadcasts carry file: URIs as their data, so the filter needs this
            // scheme to match them at all.
            mIntentFilter.addDataScheme("file");
            registerReceiver(mSDCardReceiver, mIntentFilter);
            mSDCardReceiverInitBGMDeleteActivity = true;
        }
    }
}
