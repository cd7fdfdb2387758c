package com.lge.videostudio.collage;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.lge.videostudio.R;
import com.lge.videostudio.assetcommon.VEAssetActivityBase;
import com.lge.videostudio.collage.collagelist.VECollageGridViewAdapter;
import com.lge.videostudio.collage.collagelist.VECollageWrapper;
import com.lge.videostudio.collage.filter.VECollageFilterImageLoader;
import com.lge.videostudio.collage.filter.VECollageFilterLayoutManager;
import com.lge.videostudio.collage.filter.VECollageFilterRecyclerViewAdapter;
import com.lge.videostudio.engine.VEEngineBase;
import com.lge.videostudio.engine.VEOnContentListener;
import com.lge.videostudio.util.MltUtil;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lge.videostudio.util.VToast;
import com.lanlaza.nexeditorsdk.nexAssetPackageManager;
import com.lanlaza.nexeditorsdk.nexClip;
import com.lanlaza.nexeditorsdk.nexCollageInfo;
import com.lanlaza.nexeditorsdk.nexCollageInfoDraw;
import com.lanlaza.nexeditorsdk.nexCollageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Collage screen: the layouts for the given photos and videos (grid, static and, unless started
 * with the static-only action, dynamic), a preview whose cells are edited in place, and saving
 * the collage as a JPEG (static and grid) or a video (dynamic).
 */
public class VECollageActivity extends VEAssetActivityBase implements VECollageEngineListener,
        VECollageBaseFragment.CollageFragmentCommunicationInterface,
        VECollageBaseDialogFragment.DialogFragmentCommunicationInterface {

    private static final String TAG = "VECollageActivity";

    private static final String TAG_PREVIEW_FRAGMENT = "VECollagePreviewFragment";
    private static final String TAG_ENCODING_PROGRESS_DIALOG = "VECollageEncodingProgressDialogFragment";
    private static final String TAG_STORAGE_FULL_DIALOG = "VECollageStorageFullDialog";
    private static final String TAG_EDIT_CANCEL_DIALOG = "VECollageEditCancelDialogFragment";

    private VECollageEngine mEngine;
    private VECollageContent mCollageContent;
    private VECollageEncodingServiceManager mEncodingServiceManager;
    private VECollagePreviewFragment mPreviewFragment;
    private VECollageEncodingProgressDialogFragment mEncodingProgressDialog;

    private GridView mCollageGridView;
    private VECollageGridViewAdapter mCollageGridAdapter;
    private Button mGridTab, mStaticTab, mDynamicTab;
    private View mEditMenu;
    private Button mPlayButton;
    private RecyclerView mFilterListView;
    private VECollageFilterRecyclerViewAdapter mFilterAdapter;
    private VECollageFilterImageLoader mFilterImageLoader;

    private boolean mIsStaticOnly;
    private VECollageConstant.COLLAGE_TYPE mCollageMode;
    private String mCollageId;
    private String mCollageData;
    private int mSelectedTagId = -1;
    private String mSelectedPath;
    private String mPickedPath;
    private String mSecondaryPath;
    private boolean mIsEdited = false;
    private boolean mIsActivityStarted = false;

    private final VEOnContentListener mContentListener = new VEOnContentListener() {
        @Override
        public void onContentChanged(final ArrayList<String> contents) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VLog.d(TAG, "content changed:" + contents.size());
                    if (contents.isEmpty()) {
                        finish();
                        return;
                    }
                    if (contents.size() != mEngine.getClipCount()) {
                        mCollageId = null;
                    }
                    mCollageData = null;
                    mEngine.resetEngine();
                    startEngine(contents);
                }
            });
        }

        @Override
        public void onSetContentDone(final ArrayList<String> contents) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    if (contents.isEmpty()) {
                        VToast.show(getApplicationContext(), R.string.sp_UnsupportedFileType_SHORT);
                        finish();
                        return;
                    }
                    startEngine(contents);
                }
            });
        }
    };

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.collage_cancel_button) {
                onBackPressed();
                return;
            }
            if (mEngine.getCurrentCollage() == null || mEngine.isSaving()) {
                return;
            }
            switch (v.getId()) {
                case R.id.collage_tab_grid:
                    setCollageMode(VECollageConstant.COLLAGE_TYPE.GRID);
                    break;
                case R.id.collage_tab_static:
                    setCollageMode(VECollageConstant.COLLAGE_TYPE.STATIC);
                    break;
                case R.id.collage_tab_dynamic:
                    setCollageMode(VECollageConstant.COLLAGE_TYPE.DYNAMIC);
                    break;
                case R.id.collage_store_button:
                    launchAssetStoreApp();
                    break;
                case R.id.collage_rotate_button:
                    mPreviewFragment.rotate();
                    mIsEdited = true;
                    sendMlt(MltUtil.MLT_FEATURE_ROTATE_COLLAGE);
                    break;
                case R.id.collage_flip_lr_button:
                    mPreviewFragment.flipLR();
                    mIsEdited = true;
                    sendMlt(MltUtil.MLT_FEATURE_FLIP_COLLAGE);
                    break;
                case R.id.collage_flip_tb_button:
                    mPreviewFragment.flipTB();
                    mIsEdited = true;
                    sendMlt(MltUtil.MLT_FEATURE_FLIP_COLLAGE);
                    break;
                case R.id.collage_replace_button:
                    pickImageForSelectedCell();
                    break;
                case R.id.collage_filter_button:
                    toggleFilterList();
                    break;
                case R.id.collage_play_button:
                    if (VEEngineBase.PLAY_STATE.PLAY.equals(mEngine.getState())) {
                        mEngine.videoPause();
                    } else {
                        mEngine.videoPlay();
                    }
                    break;
                case R.id.collage_save_button:
                    saveCollage();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        mCategory = nexAssetPackageManager.PreAssetCategoryAlias.Collage.toString();
        mIsStaticOnly = VECollageConstant.INTENT_ACTION_COLLAGE_STATIC_ONLY.equals(getIntent().getAction());

        setContentView(R.layout.activity_collage);
        findViews();

        mEngine = new VECollageEngine(this, this);
        mEncodingServiceManager = new VECollageEncodingServiceManager(this);
        mCollageContent = new VECollageContent(this, mContentListener);
        mFilterImageLoader = new VECollageFilterImageLoader(getApplicationContext(),
                new VECollageFilterImageLoader.FilterImageLoadListener() {
                    @Override
                    public void onImageLoaded() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mFilterAdapter != null) {
                                    mFilterAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
        mFilterImageLoader.start();

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_PREVIEW_FRAGMENT);
        if (fragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.collage_preview_container, new VECollagePreviewFragment(), TAG_PREVIEW_FRAGMENT);
            ft.commitNow();
        }

        if (savedInstanceState != null) {
            mSelectedPath = savedInstanceState.getString(VECollageConstant.BUNDLE_KEY_SELECTED_PATH);
            mCollageData = savedInstanceState.getString(VECollageConstant.BUNDLE_KEY_CURRENT_COLLAGE_DATA);
            String mode = savedInstanceState.getString(VECollageConstant.BUNDLE_KEY_CURRENT_COLLAGE_MODE);
            if (mode != null) {
                mCollageMode = VECollageConstant.COLLAGE_TYPE.valueOf(mode);
            }
            mCollageId = savedInstanceState.getString(VECollageConstant.BUNDLE_KEY_CURRENT_COLLAGE_ID);
            mSelectedTagId = savedInstanceState.getInt(VECollageConstant.BUNDLE_KEY_SELECTED_TAG_ID, -1);
            ArrayList<String> contentPath = savedInstanceState
                    .getStringArrayList(VECollageConstant.BUNDLE_KEY_CONTENT_PATH);
            if (contentPath != null && contentPath.size() > 0) {
                mCollageContent.setContentPath(contentPath);
                startEngine(contentPath);
                return;
            }
        }
        mCollageContent.onCreate(getIntent());
    }

    private void findViews() {
        mCollageGridView = (GridView) findViewById(R.id.collage_list_grid);
        mCollageGridView.setNumColumns(VECollageConstant.COLLAGE_GRID_ROW_COUNT);
        mCollageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCollageItemClicked(position);
            }
        });
        mCollageGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCollageGridAdapter != null && mCollageMode != VECollageConstant.COLLAGE_TYPE.GRID) {
                    mCollageGridAdapter.setDeleteMode(!mCollageGridAdapter.isDeleteMode());
                    mCollageGridAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        mGridTab = (Button) findViewById(R.id.collage_tab_grid);
        mStaticTab = (Button) findViewById(R.id.collage_tab_static);
        mDynamicTab = (Button) findViewById(R.id.collage_tab_dynamic);
        if (mIsStaticOnly) {
            mDynamicTab.setVisibility(View.GONE);
        }
        mEditMenu = findViewById(R.id.collage_edit_menu);
        mPlayButton = (Button) findViewById(R.id.collage_play_button);
        mFilterListView = (RecyclerView) findViewById(R.id.collage_filter_list);
        mFilterListView.setLayoutManager(new VECollageFilterLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));

        int[] buttons = {R.id.collage_tab_grid, R.id.collage_tab_static, R.id.collage_tab_dynamic,
                R.id.collage_store_button, R.id.collage_rotate_button, R.id.collage_flip_lr_button,
                R.id.collage_flip_tb_button, R.id.collage_replace_button, R.id.collage_filter_button,
                R.id.collage_play_button, R.id.collage_cancel_button, R.id.collage_save_button};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(mOnClickListener);
        }
    }

    private void startEngine(ArrayList<String> contentPath) {
        mContentPath = contentPath;
        if (mPreviewFragment != null) {
            mPreviewFragment.setLoading(true);
        }
        mEngine.makeEngine(contentPath, mCollageId, mCollageData);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsActivityStarted = true;
    }

    @Override
    protected void onStop() {
        mIsActivityStarted = false;
        if (mEngine != null && VEEngineBase.PLAY_STATE.PLAY.equals(mEngine.getState())) {
            mEngine.videoPause();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mCollageContent != null) {
            mCollageContent.stopContentChecking();
            mCollageContent.onDestory();
        }
        if (mFilterImageLoader != null) {
            mFilterImageLoader.stop();
        }
        if (mEngine != null) {
            mEngine.videoStop();
            mEngine.videoRelease();
        }
        if (mEncodingServiceManager != null) {
            mEncodingServiceManager.unbindFromService();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(VECollageConstant.BUNDLE_KEY_SELECTED_PATH, mSelectedPath);
        outState.putString(VECollageConstant.BUNDLE_KEY_CURRENT_COLLAGE_ID, mCollageId);
        outState.putString(VECollageConstant.BUNDLE_KEY_CURRENT_COLLAGE_DATA,
                mEngine.getCurrentCollage() != null ? mEngine.getCurrentCollage().saveToString() : mCollageData);
        if (mCollageMode != null) {
            outState.putString(VECollageConstant.BUNDLE_KEY_CURRENT_COLLAGE_MODE, mCollageMode.name());
        }
        int tagId = mPreviewFragment != null ? mPreviewFragment.getSelectedTagId() : -1;
        outState.putInt(VECollageConstant.BUNDLE_KEY_SELECTED_TAG_ID, tagId != -1 ? tagId : mSelectedTagId);
        outState.putStringArrayList(VECollageConstant.BUNDLE_KEY_CONTENT_PATH, mCollageContent.getContentPath());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        if (mEngine != null && mEngine.isSaving()) {
            return;
        }
        if (mIsEdited) {
            VECollageEditCancelDialogFragment dialog = new VECollageEditCancelDialogFragment();
            dialog.show(getSupportFragmentManager(), TAG_EDIT_CANCEL_DIALOG);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    // Collage list

    private List<VECollageWrapper> getCollageList(VECollageConstant.COLLAGE_TYPE mode) {
        switch (mode) {
            case GRID:
                return mEngine.getGridCollageList();
            case DYNAMIC:
                return mEngine.getDynamicCollages();
            default:
                return mEngine.getStaticCollages();
        }
    }

    private void setCollageMode(VECollageConstant.COLLAGE_TYPE mode) {
        mCollageMode = mode;
        if (nexAssetPackageManager.PreAssetCategoryAlias.Collage.toString().equals(mCategory)) {
            mCollageDetailCategory = (mode == VECollageConstant.COLLAGE_TYPE.DYNAMIC)
                    ? nexAssetPackageManager.PreAssetCategoryAlias.DynamicCollage.toString()
                    : nexAssetPackageManager.PreAssetCategoryAlias.StaticCollage.toString();
        }
        mGridTab.setSelected(mode == VECollageConstant.COLLAGE_TYPE.GRID);
        mStaticTab.setSelected(mode == VECollageConstant.COLLAGE_TYPE.STATIC);
        mDynamicTab.setSelected(mode == VECollageConstant.COLLAGE_TYPE.DYNAMIC);
        List<VECollageWrapper> list = getCollageList(mode);
        if (mCollageGridAdapter == null) {
            mCollageGridAdapter = new VECollageGridViewAdapter(this, list, mEngine.getClipCount());
            mCollageGridAdapter.setOnItemClickListener(new VECollageGridViewAdapter.OnCollageItemClickListener() {
                @Override
                public void onCollageDeleteClick(VECollageWrapper collage, int position) {
                    onCollageDeleted(collage, position);
                }
            });
            mCollageGridView.setAdapter(mCollageGridAdapter);
        } else {
            mCollageGridAdapter.setCollageList(list);
            mCollageGridAdapter.setDeleteMode(false);
        }
        mCollageGridAdapter.setCurrentCollageMode(mode);
        nexCollageManager.Collage current = mEngine.getCurrentCollage();
        mCollageGridAdapter.setCurrentID(current != null ? current.id() : "");
        mCollageGridAdapter.notifyDataSetChanged();
    }

    private void onCollageItemClicked(int position) {
        if (mEngine.isSaving() || mCollageGridAdapter.isDeleteMode()) {
            return;
        }
        VECollageWrapper wrapper = mCollageGridAdapter.getItem(position);
        nexCollageManager.Collage collage = wrapper.getCollage();
        nexCollageManager.Collage current = mEngine.getCurrentCollage();
        if (collage == null || (current != null && current.id().equals(collage.id()))) {
            return;
        }
        mEngine.videoStop();
        if (mEngine.setCollage(collage.id())) {
            mCollageId = collage.id();
            mIsEdited = true;
            applyCurrentCollage();
            sendMlt(MltUtil.MLT_FEATURE_MAKE_COLLAGE);
        }
    }

    private void applyCurrentCollage() {
        nexCollageManager.Collage collage = mEngine.getCurrentCollage();
        mCollageGridAdapter.setCurrentID(collage.id());
        mCollageGridAdapter.notifyDataSetChanged();
        mPreviewFragment.setCollage(collage);
        // The selection of the previous layout is dropped.
        mPreviewFragment.setEditMode(false);
        mPreviewFragment.setEditMode(true);
        mPlayButton.setVisibility(collage.getType() == nexCollageManager.CollageType.DynamicCollage
                ? View.VISIBLE : View.GONE);
        hideFilterList();
        updateEditMenu();
    }

    // Cell editing

    private void updateEditMenu() {
        boolean isDraw = mPreviewFragment != null && mPreviewFragment.isSelectedInfoDraw();
        mEditMenu.setVisibility(isDraw ? View.VISIBLE : View.INVISIBLE);
        if (!isDraw) {
            hideFilterList();
        } else if (mFilterAdapter != null && mFilterListView.getVisibility() == View.VISIBLE) {
            showFilterList();
        }
    }

    private void toggleFilterList() {
        if (mFilterListView.getVisibility() == View.VISIBLE) {
            hideFilterList();
        } else {
            showFilterList();
        }
    }

    // The filter list takes the place of the layout list while it is shown.
    private void hideFilterList() {
        if (mFilterListView.getVisibility() == View.VISIBLE) {
            mFilterListView.setVisibility(View.GONE);
            mCollageGridView.setVisibility(View.VISIBLE);
            mPreviewFragment.addGlobalLayoutListenerToRootView();
        }
    }

    private void showFilterList() {
        nexClip clip = mPreviewFragment.getSelectedClip();
        if (clip == null) {
            return;
        }
        mFilterAdapter = new VECollageFilterRecyclerViewAdapter(this, clip.getPath(), mFilterImageLoader,
                mPreviewFragment.getLut());
        mFilterAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String lut = VECollageConstant.DEFAULT_FILTER_ID[position];
                mPreviewFragment.setLut(lut);
                mFilterAdapter.setCurrentFilter(lut);
                mFilterAdapter.notifyDataSetChanged();
                mIsEdited = true;
                sendMlt(MltUtil.MLT_FEATURE_FILTER_COLLAGE);
            }
        });
        mFilterListView.setAdapter(mFilterAdapter);
        if (mFilterListView.getVisibility() != View.VISIBLE) {
            mFilterListView.setVisibility(View.VISIBLE);
            mCollageGridView.setVisibility(View.GONE);
            mPreviewFragment.addGlobalLayoutListenerToRootView();
        }
    }

    private void pickImageForSelectedCell() {
        nexClip clip = mPreviewFragment.getSelectedClip();
        if (clip == null) {
            return;
        }
        mSelectedPath = clip.getPath();
        mSelectedTagId = mPreviewFragment.getSelectedTagId();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, VECollageConstant.REQUEST_FOR_PICK_IMAGE_FROM_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VECollageConstant.REQUEST_FOR_PICK_IMAGE_FROM_GALLERY
                && resultCode == RESULT_OK && data != null && data.getData() != null) {
            mPickedPath = VEUtils.getPath(getApplicationContext(), data.getData());
            // After a recreation the engine is not ready yet; the picked photo is applied once it
            // is.
            if (mEngine.getCurrentCollage() != null) {
                changeSelectedCellPhoto();
            }
        }
    }

    private void changeSelectedCellPhoto() {
        String newPath = mPickedPath;
        mPickedPath = null;
        if (newPath == null || mSelectedTagId == -1) {
            return;
        }
        if (mEngine.changeClipPath(mSelectedTagId, newPath)) {
            mCollageContent.changeContentPathForImageChange(mSelectedPath, newPath);
            mSelectedPath = newPath;
            mIsEdited = true;
            sendMlt(MltUtil.MLT_FEATURE_REPLACE_COLLAGE);
        }
    }

    // Saving

    private void saveCollage() {
        nexCollageManager.Collage collage = mEngine.getCurrentCollage();
        boolean isVideo = collage.getType() == nexCollageManager.CollageType.DynamicCollage;
        String extension = isVideo ? "mp4" : "jpg";
        long size;
        if (isVideo) {
            size = VEUtils.getEstimateSize(mEngine.getDuration(), VECollageConstant.DYNAMIC_COLLAGE_BITRATE);
        } else {
            size = 4L * VECollageUtils.getCollageTargetWidth(this, collage)
                    * VECollageUtils.getCollageTargetHeight(this, collage);
        }
        size += 10485760L; // 10 MB margin
        mEngine.videoStop();
        if (VEUtils.isDefaultStorageAvailable(this, size)) {
            startSaving(VECollageUtils.getSaveFilePath(extension));
        } else {
            mSecondaryPath = VECollageUtils.getPathInSecondaryStorage(this, size, extension);
            int fullCase;
            if (mSecondaryPath != null) {
                fullCase = 1;
            } else {
                fullCase = VEUtils.isSecondaryStorageMounted(this) ? 2 : 0;
            }
            String internalFree = Formatter.formatFileSize(this,
                    VEUtils.getFreeSizeInStorage(this, VECollageUtils.getSaveFilePath(extension)));
            String externalFree = mSecondaryPath == null ? null
                    : Formatter.formatFileSize(this, VEUtils.getFreeSizeInStorage(this, mSecondaryPath));
            new VECollageStorageFullDialog(this, fullCase, internalFree, externalFree)
                    .show(getSupportFragmentManager(), TAG_STORAGE_FULL_DIALOG);
        }
    }

    private void startSaving(String path) {
        boolean isVideo = mEngine.getCurrentCollage().getType() == nexCollageManager.CollageType.DynamicCollage;
        mEncodingProgressDialog = new VECollageEncodingProgressDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(VECollageEncodingProgressDialogFragment.KEY_FOR_IS_ENCODING_VIDEO, isVideo);
        mEncodingProgressDialog.setArguments(args);
        mEncodingProgressDialog.show(getSupportFragmentManager(), TAG_ENCODING_PROGRESS_DIALOG);

        mEncodingServiceManager.setEngine(mEngine);
        mEncodingServiceManager.setSavePath(path);
        mEncodingServiceManager.bindToService(getTaskId());
    }

    @Override
    public void onEncodingProgress(int progress) {
        mEncodingServiceManager.notifyEncodingProgress(progress, false);
        if (mEncodingProgressDialog != null) {
            mEncodingProgressDialog.updateProgress(progress);
        }
    }

    @Override
    public void onEncodingDone(boolean cancel, int cause) {
        VLog.i(TAG, "onEncodingDone cancel:" + cancel + ", cause:" + cause);
        final String path = mEncodingServiceManager.getSavePath();
        if (cancel || cause != 0) {
            mEncodingServiceManager.notifyEncodingDone(true, cause, 0, mIsActivityStarted, null);
            mEncodingServiceManager.unbindFromService();
            new File(path).delete();
            if (mEncodingProgressDialog != null) {
                mEncodingProgressDialog.dismissDialog();
            }
            VToast.show(getApplicationContext(), cancel ? R.string.vs_saving_canceled : R.string.vs_cannot_save_video);
            return;
        }
        String mimeType = path.endsWith(".mp4") ? "video/*" : "image/*";
        MediaScannerConnection.scanFile(this, new String[]{path}, new String[]{mimeType},
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String scannedPath, final Uri uri) {
                        VLog.i(TAG, "path = " + scannedPath + ", uri = " + uri);
                        mEncodingServiceManager.notifyEncodingProgress(100, false);
                        mEncodingServiceManager.notifyEncodingDone(false, 0, 0, mIsActivityStarted, uri);
                        mEncodingServiceManager.unbindFromService();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mEncodingProgressDialog != null) {
                                    mEncodingProgressDialog.updateProgress(100);
                                    mEncodingProgressDialog.dismissDialog();
                                }
                                VToast.show(getBaseContext(), getString(R.string.ve_saved_to, "Collage"));
                                Intent intent = new Intent();
                                intent.putExtra("result_uri", uri);
                                intent.setData(uri);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    }
                });
    }

    // VECollageEngineListener

    @Override
    public void onEngineInitialized(int result) {
        VLog.d(TAG, "onEngineInitialized:" + result);
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (result == -10) {
            // The kept collage could not be set again: start over with the default one.
            mCollageId = null;
            mCollageData = null;
            mEngine.resetEngine();
            startEngine(mCollageContent.getContentPath());
            return;
        } else if (result != 0) {
            VToast.show(getApplicationContext(), R.string.sp_UnsupportedFileType_SHORT);
            finish();
            return;
        }
        nexCollageManager.Collage collage = mEngine.getCurrentCollage();
        mCollageId = collage.id();
        mCollageData = null;
        if (mCollageMode == null || (mIsStaticOnly && mCollageMode == VECollageConstant.COLLAGE_TYPE.DYNAMIC)) {
            if (mEngine.isGridCollage(collage.id())) {
                mCollageMode = VECollageConstant.COLLAGE_TYPE.GRID;
            } else if (collage.getType() == nexCollageManager.CollageType.DynamicCollage) {
                mCollageMode = VECollageConstant.COLLAGE_TYPE.DYNAMIC;
            } else {
                mCollageMode = VECollageConstant.COLLAGE_TYPE.STATIC;
            }
        }
        setCollageMode(mCollageMode);
        mPreviewFragment.setPreview(mEngine.getEngineView());
        mPreviewFragment.setLoading(false);
        applyCurrentCollage();
        if (mSelectedTagId != -1) {
            for (nexCollageInfo info : collage.getCollageInfos()) {
                if (info instanceof nexCollageInfoDraw && ((nexCollageInfoDraw) info).getTagID() == mSelectedTagId) {
                    mPreviewFragment.updateCollageInfo(info);
                    updateEditMenu();
                    break;
                }
            }
        }
        if (mPickedPath != null) {
            changeSelectedCellPhoto();
        }
    }

    @Override
    public void onCollageAdded(VECollageWrapper added) {
        if (mCollageGridAdapter != null && mCollageMode != null) {
            mCollageGridAdapter.setCollageList(getCollageList(mCollageMode));
            mCollageGridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCollageInfoChanged(nexCollageInfo info) {
        if (mPreviewFragment != null) {
            mPreviewFragment.updateCollageInfo(info);
        }
        updateEditMenu();
    }

    @Override
    public boolean onTryToPlay() {
        return mIsActivityStarted && !isFinishing() && !mEngine.isSaving();
    }

    @Override
    public void onPlayStart() {
        mPlayButton.setSelected(true);
    }

    @Override
    public void onPlayEnd() {
        mPlayButton.setSelected(false);
    }

    @Override
    public void onTimeChange(int time) {
    }

    @Override
    public void onSetTimeDone(int time) {
    }

    @Override
    public void onStateChange(int oldState, int newState) {
        mPlayButton.setSelected(newState == 2);
    }

    // CollageFragmentCommunicationInterface

    @Override
    public void onFragmentAttached(VECollageBaseFragment vFragment) {
        if (vFragment instanceof VECollagePreviewFragment) {
            mPreviewFragment = (VECollagePreviewFragment) vFragment;
        }
    }

    @Override
    public boolean isSeekbarAreaVisible() {
        return mPlayButton.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isPlayingState() {
        return mEngine != null && VEEngineBase.PLAY_STATE.PLAY.equals(mEngine.getState());
    }

    @Override
    public void onSelectedInfoChanged() {
        mSelectedTagId = mPreviewFragment.getSelectedTagId();
        updateEditMenu();
    }

    @Override
    public void onPreviewTouchDown() {
        if (isPlayingState()) {
            mEngine.videoPause();
        } else {
            // A touch on a cell may pan, zoom or swap it.
            mIsEdited = true;
        }
    }

    // DialogFragmentCommunicationInterface

    @Override
    public void onCollageDeleted(VECollageWrapper collage, int index) {
        mEngine.deleteCollage(collage.getType(), collage.getCollage().id());
        mCollageGridAdapter.setCollageList(getCollageList(mCollageMode));
        mCollageGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEncodingCanceled() {
        mEngine.stopEncoding();
    }

    @Override
    public void onStorageFullDialogOkClicked(int dialogCase) {
        if (dialogCase == 1 && mSecondaryPath != null) {
            startSaving(mSecondaryPath);
        }
    }

    @Override
    public void onEditingCanceled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onDialogShowing() {
        if (isPlayingState()) {
            mEngine.videoPause();
        }
    }

    @Override
    public void onDialogDismissing(VECollageBaseDialogFragment vBaseDialogFrag) {
        if (vBaseDialogFrag == mEncodingProgressDialog && !mEngine.isSaving()) {
            mEncodingProgressDialog = null;
        }
    }

    // VEAssetActivityBase

    @Override
    protected void onAssetInstalled(String assetId) {
        if (assetId != null && mEngine != null) {
            mEngine.checkDownloadCollage(assetId);
        }
    }

    @Override
    protected void onAssetDeleteFromReceiver(int idx) {
        if (mCollageGridAdapter != null) {
            List<VECollageWrapper> all = new ArrayList<>(mEngine.getStaticCollages());
            all.addAll(mEngine.getDynamicCollages());
            for (VECollageWrapper collage : all) {
                if (collage.getCollage().packageInfo().assetIdx() == idx) {
                    onCollageDeleted(collage, idx);
                    return;
                }
            }
        }
    }

    private void sendMlt(String feature) {
        try {
            MltUtil.sendIntent(getApplicationContext(), feature);
        } catch (Exception e) {
            VLog.e(TAG, "mlt log error");
        }
    }
}
