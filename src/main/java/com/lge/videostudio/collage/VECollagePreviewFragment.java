/*
 * Places the engine preview view in a centered box sized to the current collage's aspect ratio,
 * with an overlay view on top. The overlay handles selection and edits such as rotate, flip and
 * LUT, and reports back through the base fragment's mCallback. setCollage records the ratio mode
 * and lays the box out again when that mode or the collage type changes. setScreenLayout needs
 * measured root sizes, so it is run again after configuration changes and after the slide-in
 * animation. While a category switch is flagged, loading updates are held back until the next
 * measured layout ends the switch.
 */
package com.lge.videostudio.collage;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lge.videostudio.R;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorEngineView;
import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexClip;
import com.lanlaza.nexeditorsdk.nexCollageInfo;
import com.lanlaza.nexeditorsdk.nexCollageInfoDraw;
import com.lanlaza.nexeditorsdk.nexCollageManager;

public class VECollagePreviewFragment extends VECollageBaseFragment
    implements VECollagePreviewOverlayView.CollagePreviewOverlayInterface {

    private static final String TAG = "VECollagePreviewFragment";

    private LGVideoEditorEngineView mPreView = null;
    private nexCollageManager.Collage mCurCollage = null;

    private ViewGroup mRootView;
    private RelativeLayout mPreviewArea;
    private FrameLayout mPreviewRoot;
    private VECollagePreviewOverlayView mOverlayView;
    private View mLoadingProgress;

    private int mCurrentRatioMode = -1;
    private boolean mIsLoading;
    private boolean mIsEditMode;

    private boolean mIsTypeChanged = false;

    private boolean mIsCategorySwitching = false;

    public VECollagePreviewFragment() {
    }
    public VECollagePreviewFragment(LGVideoEditorEngineView preview) {
        super();
        mPreView = preview;
    }

    /**
     * A View can have only one parent, so the engine view is detached from its old parent before
     * it is added here. The root touch listener returns false, so it never consumes touches.
     */
    public void setPreview(LGVideoEditorEngineView preview) {
        mPreView = preview;
        if (mRootView != null && mPreviewRoot != null) {
            mPreviewRoot.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            if (mPreView != null && mPreView.getParent() != null) {
                ((ViewGroup) mPreView.getParent()).removeView(mPreView);
            }
            ((ViewGroup) mRootView.findViewById(R.id.collage_preview)).addView(mPreView);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        VLog.d(TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_collage_preview, container, false);
        findViews(mRootView);
        init();
        return mRootView;
    }

    /**
     * Pushes state that was set before the views existed, namely the collage and edit mode, into
     * the newly inflated overlay, and registers this fragment as the overlay's interface.
     */
    private void findViews(ViewGroup root) {
        mPreviewArea = (RelativeLayout) mRootView.findViewById(R.id.collage_preview);
        mPreviewRoot = (FrameLayout) mRootView.findViewById(R.id.collage_preview_root);
        mOverlayView = (VECollagePreviewOverlayView) mRootView
                .findViewById(R.id.collage_preview_overlay_view);
        if (mCurCollage != null)
            mOverlayView.setCollage(mCurCollage);
        mOverlayView.setInterface(this);
        mOverlayView.setEditMode(mIsEditMode);
        mLoadingProgress = mRootView.findViewById(R.id.collage_preview_loading_progress);
    }

    /**
     * During onCreateView the root is not yet measured, so setScreenLayout returns at its size
     * check here; the real sizing comes from a later call.
     */
    private void init() {
        if (mPreView != null) {
            if (mPreView.getParent() != null) {
                ((ViewGroup) (mPreView.getParent())).removeView(mPreView);
            }
            mPreviewArea.addView(mPreView);
        }
        setScreenLayout();

        if (mIsLoading) {
            mLoadingProgress.setVisibility(View.VISIBLE);
            mPreviewArea.setVisibility(View.INVISIBLE);
        } else {
            mLoadingProgress.setVisibility(View.INVISIBLE);
            mPreviewArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The flag is stored even during a category switch, but the view changes are skipped;
     * setScreenLayout later ends the switch by calling setLoading(false). Starting to load forces
     * edit mode off in both this fragment and the overlay.
     */
    public void setLoading(boolean isLoading) {
        VLog.d(TAG, "Category switching... : " + isLoading);
        mIsLoading = isLoading;

        if (mIsCategorySwitching) {
            return;
        }

        if (mIsLoading) {
            mIsEditMode = false;
            if (mLoadingProgress != null && mPreviewArea != null) {
                mLoadingProgress.setVisibility(View.VISIBLE);
            }
            if (mOverlayView != null) {
                mOverlayView.setEditMode(false);
                mOverlayView.setLoadingMode(mIsLoading);
            }
        } else {
            if (mLoadingProgress != null && mPreviewArea != null) {
                mLoadingProgress.setVisibility(View.INVISIBLE);
                mPreviewArea.setVisibility(View.VISIBLE);
            }
            if (mOverlayView != null) {
                mOverlayView.setLoadingMode(mIsLoading);
            }
        }

    }

    @Override
    public void onResume() {
        VLog.d(TAG, "onResume");
        super.onResume();
    }

    /**
     * New sizes exist only after the next layout pass, so the relayout waits for the one-shot
     * global layout listener.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        addGlobalLayoutListenerToRootView();
    }

    /**
     * The listener removes itself on its first call, so each registration gives exactly one
     * setScreenLayout.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener =
        new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                VLog.d(TAG);
                setScreenLayout();
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
            }
        };

    /**
     * mIsTypeChanged is true only when both the old and new collages are non-null and their types
     * differ. In that case a relayout happens even if the ratio mode stays the same, for example
     * at 1. A null collage clears mCurCollage but leaves the ratio mode and the overlay as they
     * were.
     */
    public void setCollage(nexCollageManager.Collage collage) {
        mIsTypeChanged = mCurCollage!=null && collage != null && mCurCollage.getType() != collage.getType();
        mCurCollage = collage;
        if (mCurCollage != null) {
            if (mCurrentRatioMode != mCurCollage.getRatioMode() || mIsTypeChanged) {
                mCurrentRatioMode = mCurCollage.getRatioMode();
                setScreenLayout();
            }
            if (mOverlayView != null) {
                mOverlayView.setCollage(mCurCollage);
            }
        }
    }

    public void setScreenLayout() {
        if (mRootView == null || mPreviewArea == null || mPreView == null || mOverlayView == null) {
            return;
        }

        int root_width = mRootView.getMeasuredWidth();
        int root_height = mRootView.getMeasuredHeight();

        VLog.d(TAG, "root_width = " + root_width + " root_height = " + root_height);
        // An unmeasured root returns before the category-switch flag is cleared, so the switch
        // stays pending until a layout with real sizes.
        if (root_width <= 0 || root_height <= 0) {
            return;
        }

        float rootRatio = (float) root_width / root_height;
        VLog.d(TAG, "rootRatio : " + rootRatio);
        VLog.d(TAG, "mCurrentRatioMode : " + mCurrentRatioMode);

        // aspect ratio (width : height) for each collage ratio mode
        int targetRatioWidth;
        int targetRatioHeight;
        // The initial -1 and any mode not listed fall through to a square box.
        switch (mCurrentRatioMode) {
        case 1:
            targetRatioWidth = 16;
            targetRatioHeight = 9;
            break;
        case 3:
            targetRatioWidth = 9;
            targetRatioHeight = 16;
            break;
        case 4:
            targetRatioWidth = 2;
            targetRatioHeight = 1;
            break;
        case 5:
            targetRatioWidth = 1;
            targetRatioHeight = 2;
            break;
        case 6:
            targetRatioWidth = 4;
            targetRatioHeight = 3;
            break;
        case 7:
            targetRatioWidth = 3;
            targetRatioHeight = 4;
            break;
        default:
            targetRatioWidth = 1;
            targetRatioHeight = 1;
            break;
        }

        VLog.d(TAG, "targetRatioWidth : " + targetRatioWidth);
        VLog.d(TAG, "targetRatioHeight : " + targetRatioHeight);

        float targetRatio = (float) targetRatioWidth / targetRatioHeight;
        int targetWidth;
        int targetHeight;
        // The box fits inside the root. For a 1080x1920 root (0.5625) in mode 1 (16:9, about
        // 1.78), the target is wider, so the width is 1080 and the height is 1080*9/16 = 607 by
        // integer division. For a 2000x1000 root in mode 6 (4:3), the height is 1000 and the width
        // is 1000*4/3 = 1333.
        if (targetRatio < rootRatio) {
            targetWidth = (root_height * targetRatioWidth) / targetRatioHeight;
            targetHeight = root_height;
        } else if (targetRatio > rootRatio) {
            targetWidth = root_width;
            targetHeight = (root_width * targetRatioHeight) / targetRatioWidth;
        } else {
            targetWidth = root_width;
            targetHeight = root_height;
        }

        VLog.d(TAG, "targetWidth : " + targetWidth);
        VLog.d(TAG, "targetHeight : " + targetHeight);

        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                targetWidth, targetHeight);
        layout.addRule(RelativeLayout.CENTER_IN_PARENT);

        mPreviewArea.setLayoutParams(layout);

        // The first layout with real sizes during a switch ends it and hides the loading state.
        if (mIsCategorySwitching) {
            mIsCategorySwitching = false;
            setLoading(false);
        }
    }

    @Override
    public Bitmap getEngineCapture() {
        return (mPreView != null ? mPreView.getBitmap() : null);
    }

    @Override
    public int getEngineViewWidth() {
        return (mPreView != null ? mPreView.getMeasuredWidth() : 0);
    }

    @Override
    public int getEngineViewHeight() {
        return (mPreView != null ? mPreView.getMeasuredHeight() : 0);
    }

    @Override
    public void onSelectedInfoChanged() {
        if (mCallback != null) {
            mCallback.onSelectedInfoChanged();
        }
    }

    @Override
    public void onPreviewTouchDown() {
        if (mCallback != null) {
            mCallback.onPreviewTouchDown();
        }
    }

    public void rotate() {
        if (mOverlayView != null) {
            mOverlayView.rotate();
        }
    }

    public void flipLR() {
        if (mOverlayView != null) {
            mOverlayView.flipLR();
        }
    }

    public void flipTB() {
        if (mOverlayView != null) {
            mOverlayView.flipTB();
        }
    }

    /**
     * The overlay is updated only when not loading, or when the selected item is a draw info.
     * Otherwise the mode is just stored, and findViews applies it when the views are created
     * again. Leaving edit mode discards the overlay's backup of the selected item.
     */
    public void setEditMode(boolean mode) {
        mIsEditMode = mode;
        if (mOverlayView != null) {
            if (!isLoading() || isSelectedInfoDraw()) {
                mOverlayView.setEditMode(mIsEditMode);
            }
            if (!mIsEditMode) {
                mOverlayView.resetSelectedItemInfoBackup();
            }
        }
    }

    public nexClip getSelectedClip() {
        return ((mOverlayView != null) ? mOverlayView.getSelectedClip() : null);
    }

    /**
     * Returns -1 when the overlay does not exist.
     */
    public int getSelectedTagId() {
        return ((mOverlayView != null) ? mOverlayView.getSelectedTagId() : -1);
    }

    public void setLut(String uniqueid) {
        if (mOverlayView != null) {
            mOverlayView.setLut(uniqueid);
        }
    }

    public void setSelectedItem() {
        if (mOverlayView != null) {
            VLog.d(TAG);
            mOverlayView.setSelectedItemOnRestart();
        }
    }
    public String getLut() {
        return ((mOverlayView != null) ? mOverlayView.getLut() : null);
    }

    /**
     * Returns false when there is no overlay or nothing is selected.
     */
    public boolean isSelectedInfoDraw() {
        nexCollageInfo info = (mOverlayView != null) ? mOverlayView.getSelectedSelectedInfo() : null;
        if (mOverlayView == null || info == null) {
            VLog.w(TAG, "info or view is null");
            return false;
        }
        return (info instanceof nexCollageInfoDraw);
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    @Override
    public boolean isSeekbarAreaVisibile() {
        if(mCallback != null) {
            return mCallback.isSeekbarAreaVisible();
        } else {
            return false;
        }
    }

    @Override
    public boolean isPlayingState() {
        if (mCallback != null) {
            return mCallback.isPlayingState();
        } else {
            return false;
        }
    }

    public void updateCollageInfo(nexCollageInfo info) {
        if (mOverlayView != null) {
            VLog.d(TAG);
            mOverlayView.updateSelectedCollageInfo(info);
        }
    }

    /**
     * Needs onCreateView to have run, because it uses mRootView; nothing is registered when no
     * engine view is set.
     */
    public void addGlobalLayoutListenerToRootView() {
        if (mPreView != null) {
            VLog.d(TAG);
            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    /**
     * The box is sized again when the slide-in ends. The call is posted to the preview area's
     * queue so it runs on a later loop pass, not inside the animation callback. If there is no
     * preview area, no animation starts.
     */
    public void doFadeInAnim(Context context) {
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.from_left_slide);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // no op
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // no op
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mPreviewArea != null) {
                    mPreviewArea.post(new Runnable() {
                        @Override
                        public void run() {
                            setScreenLayout();
                        }
                    });
                } else {
                    setScreenLayout();
                }
            }
        });

        if (mPreviewArea != null) {
            mPreviewArea.startAnimation(animation);
        }
    }

    /**
     * The flag is read by setLoading and cleared by setScreenLayout.
     */
    public void setIsCategorySwitching(boolean isCategorySwitching) {
        mIsCategorySwitching = isCategorySwitching;
    }

}
