/*
 * Draws the outlines of a collage's regions over the preview and turns touches into edits of those
 * regions. A down is hit-tested in coordinates normalised to the view size, which selects a
 * region. A drag past the touch slop translates the selected region's content, and a pinch scales
 * it. A long press crops that region out of an engine capture into a floating image; releasing it
 * over another draw region swaps the two regions' clips. The selected region, kept in
 * mSelectedCollageInfo, drives the outlines and the public rotate, flip and LUT operations. The
 * host supplies the capture, the engine view size and the playback state through
 * CollagePreviewOverlayInterface, and setCollage must be called before any touch can select a
 * region.
 */
package com.lge.videostudio.collage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexClip;
import com.lanlaza.nexeditorsdk.nexCollageInfo;
import com.lanlaza.nexeditorsdk.nexCollageInfoDraw;
import com.lanlaza.nexeditorsdk.nexCollageInfoTitle;
import com.lanlaza.nexeditorsdk.nexCollageManager;
import com.lanlaza.nexeditorsdk.nexEngine;
import com.lanlaza.nexeditorsdk.nexExportFormat;
import com.lanlaza.nexeditorsdk.nexExportFormatBuilder;
import com.lanlaza.nexeditorsdk.nexExportListener;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

/**
 * Overlay view that draws the collage regions and handles selecting,
 * moving, swapping and scaling them.
 */

public class VECollagePreviewOverlayView extends RelativeLayout {
    private static final String TAG = "VECollagePreviewOverlayView";
    /**
     * Cast to FragmentActivity when a title region is released in edit mode, so the view must be
     * created with such an activity for the text dialog to open.
     */
    private Context mContext;

    /**
     * Down position in view pixels for the gesture in progress, and null when none is active.
     * ACTION_MOVE does nothing while it is null, and the long press centres the drag image on it.
     */
    private Point mTouchDownPoint;
    /**
     * Stroke for every region that is neither selected nor the drag target.
     */
    private Paint mNormalPaint;
    private Paint mSelectedPaint;

    /**
     * Same accent colour as mSelectedPaint. It outlines the region under the finger while an image
     * is being dragged.
     */
    private Paint mTargetPaint;

    /**
     * Last position of the primary pointer. Each move translates by the difference from it, and it
     * is re-based whenever the primary pointer changes.
     */
    private Point mPrevTouchPoint;
    /**
     * Id of the pointer whose motion is followed. It is -1 until the first down.
     */
    private int mPrimaryPointerId = -1;

    /**
     * onDraw draws outlines only while this is true. Switching it off in setEditMode also clears
     * the selection.
     */
    private boolean mIsEditMode;
    /**
     * While true, every touch is rejected before any state changes.
     */
    private boolean mIsLoading;

    /**
     * The floating image's bitmap. stopDragging recycles it, so a bitmap passed to startDragging
     * belongs to this view from then on.
     */
    private Bitmap mDragBitmap;
    private ImageView mDragView;
    /**
     * Full-size container added as a child of this layout, holding only the drag image.
     * stopDragging removes it.
     */
    private RelativeLayout mAnimationParentView;

    private ScaleGestureDetector mScaleDetector;
    /**
     * Touch slop in pixels, scaled for screen density. The primary pointer must move farther than
     * this from the down point before content starts translating.
     */
    private int mTouchScaleSlop;
    private int mLongPressTimeout;

    /**
     * Currently selected region, either a draw region or a title region. It keeps its value after
     * the finger lifts.
     */
    private nexCollageInfo mSelectedCollageInfo;
    /**
     * Reference restored by setSelectedItemOnRestart. It is set on each new selection and cleared
     * by resetSelectedItemInfoBackup.
     */
    private nexCollageInfo mSelectedCollageInfoBackup;
    /**
     * Region under the finger while the drag image is shown. It is null outside a drag because
     * stopDragging clears it.
     */
    private nexCollageInfo mMoveTargetCollageInfo;
    /**
     * Once the slop is exceeded this stays true until release, so later small moves keep
     * translating and the long press stays cancelled.
     */
    private boolean mIsMovingCollage;
    /**
     * True while the drag image is shown. It routes moves to the image instead of translating,
     * blocks pinch scaling and hides the selected outline.
     */
    private boolean mIsChangingPosition;
    private nexCollageManager.Collage mCurCollage = null;

    private CollagePreviewOverlayInterface mOverlayInterface;

    private static final int MSG_LONG_PRESS = 0;

    private static final String TAG_TEXT_INPUT_DIALOG_FRAGMENT = "VECollageTextInputDialogFragment";
    private VECollageTextInputDialogFragment mVECollageTextInputDialogFragment;

    /**
     * Created on the thread that builds the view, so long-press messages run on that thread's
     * looper.
     */
    private Handler mLongPressHandler = new LongPressHandler(this);

    //Long press handler
    private static final class LongPressHandler extends Handler {

        /**
         * Weak, so a pending delayed message does not keep a detached view alive.
         */
        WeakReference<VECollagePreviewOverlayView> wr;

        LongPressHandler(VECollagePreviewOverlayView cpo) {
            wr = new WeakReference<VECollagePreviewOverlayView>(cpo);
        }

        @Override
        public void handleMessage(Message msg) {
            VECollagePreviewOverlayView cpo = wr.get();
            if (cpo != null) {
                VLog.d(TAG, "Long press:" + cpo.mIsEditMode);
                if (cpo.mOverlayInterface != null) {
                    // The host's capture is cropped to the selected region, and that crop becomes
                    // the floating image under the finger.
                    Bitmap engineCapture = cpo.mOverlayInterface.getEngineCapture();
                    VLog.d(TAG, "engineCapture:" + engineCapture);
                    Bitmap bitmapOfDrawInfo = cpo.getBitmapOfDrawInfo(engineCapture);
                    VLog.d(TAG, "result:" + bitmapOfDrawInfo);
                    // mTouchDownPoint is non-null here because every path that clears it also
                    // removes this pending message. A null bitmap makes startDragging do nothing.
                    cpo.startDragging(bitmapOfDrawInfo, cpo.mTouchDownPoint.x, cpo.mTouchDownPoint.y);

                    // Hides the region's own rendering while its image floats. Release or leaving
                    // edit mode makes it visible again.
                    if (cpo.mSelectedCollageInfo != null && cpo.mSelectedCollageInfo instanceof nexCollageInfoDraw) {
                        VLog.d(TAG, "setVisible false");
                        ((nexCollageInfoDraw) cpo.mSelectedCollageInfo).setVisible(false);
                    }
                    cpo.invalidate();
                }
            } else {
                VLog.d(TAG, "cpo null");
            }
        }

    }

    private View.OnTouchListener mOverlayTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //If touch down when now is playing, just give stop indicator and ignore events
            if (mOverlayInterface != null && mOverlayInterface.isSeekbarAreaVisibile() && mOverlayInterface.isPlayingState()) {
                VLog.d(TAG, "Now playing, ignore preview touch");
                mOverlayInterface.onPreviewTouchDown();
                return false;
            }

            //Ignore touches while loading
            if (mIsLoading) {
                return false;
            }

            // Masking strips the pointer index, so secondary pointer downs and ups match the
            // POINTER cases below.
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {

                    // Each release or cancel in edit mode with a title region selected opens the
                    // text dialog, filled with the title's "en" text.
                    if(mIsEditMode && mSelectedCollageInfo instanceof nexCollageInfoTitle) {
                        String text = ((nexCollageInfoTitle) mSelectedCollageInfo).getTitle("en");
                        VLog.d(TAG, "Text touched : " + text);
                        mVECollageTextInputDialogFragment.initTextToDialog(text, (nexCollageInfoTitle) mSelectedCollageInfo);
                        FragmentManager manager = ((FragmentActivity)mContext).getSupportFragmentManager();
                        mVECollageTextInputDialogFragment.show(manager, TAG_TEXT_INPUT_DIALOG_FRAGMENT);
                    }

                    // A release before the timeout cancels the pending long press, so a tap never
                    // starts a drag.
                    mLongPressHandler.removeMessages(MSG_LONG_PRESS);
                    mTouchDownPoint = null;
                    mIsMovingCollage = false;
                    // If a drag ends over a different draw region (tags differ), the clips are
                    // swapped and the selection moves to the target. For example, dropping tag 1
                    // on tag 2 leaves tag 2 selected. In every case the selected region is made
                    // visible again.
                    if (mSelectedCollageInfo != null && mSelectedCollageInfo instanceof nexCollageInfoDraw) {
                        if (mCurCollage != null && mMoveTargetCollageInfo != null && mMoveTargetCollageInfo instanceof nexCollageInfoDraw) {
                            if (((nexCollageInfoDraw) mSelectedCollageInfo).getTagID() != ((nexCollageInfoDraw)mMoveTargetCollageInfo).getTagID()) {
                                mCurCollage.swapDrawInfoClip(((nexCollageInfoDraw) mSelectedCollageInfo), ((nexCollageInfoDraw)mMoveTargetCollageInfo));
                                ((nexCollageInfoDraw) mSelectedCollageInfo).setVisible(true);
                                mSelectedCollageInfo = mMoveTargetCollageInfo;
                            }
                        }
                        VLog.d(TAG, "setVisible true:" + mSelectedCollageInfo);
                        ((nexCollageInfoDraw) mSelectedCollageInfo).setVisible(true);
                    }
                    // Removes the floating image and clears the drag target. This runs even when
                    // no drag took place.
                    stopDragging();
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    if (mCurCollage != null) {
                        // Converts the touch to fractions of the view size for the hit test. For
                        // example, (540, 300) in a 1080x600 view becomes (0.5, 0.5).
                        int editWidth = getMeasuredWidth();
                        int editHeight = getMeasuredHeight();

                        // The first pointer of a gesture becomes the primary one.
                        mPrimaryPointerId = event.getPointerId(0);
                        mTouchDownPoint = new Point((int)event.getX(0), (int)event.getY(0));
                        mPrevTouchPoint = new Point((int) event.getX(0), (int) event.getY(0));

                        nexCollageInfo collageInfo = mCurCollage.getCollageInfos(event.getX(0) / editWidth, event.getY(0) / editHeight);
                        if (collageInfo != null && collageInfo instanceof nexCollageInfoDraw) {
                            // Ids are compared case-insensitively. Touching the already selected
                            // region keeps it selected without notifying the host.
                            if (mSelectedCollageInfo != null && mSelectedCollageInfo.getId().equalsIgnoreCase(collageInfo.getId())) {
                                //Same item is already selected
                            } else {
                                mSelectedCollageInfo = collageInfo;

                                if(mSelectedCollageInfoBackup != null) {
                                    mSelectedCollageInfoBackup = null;
                                }
                                mSelectedCollageInfoBackup = collageInfo;
                                // Called only when a different draw region becomes selected.
                                mOverlayInterface.onSelectedInfoChanged();
                            }

                            // Scheduled on every down on a draw region, including one that was
                            // already selected.
                            mLongPressHandler.sendEmptyMessageDelayed(MSG_LONG_PRESS, mLongPressTimeout);
                            nexClip clip = ((nexCollageInfoDraw) mSelectedCollageInfo).getBindSource();
                            if (clip != null) {
                                VLog.d(TAG, "clip.getPath():" + clip.getPath());
                                VLog.d(TAG, "clip.getAudioDuration():" + clip.getAudioDuration());
                            }
                            VLog.d(TAG, "mSelectedCollageInfo.getTagID():" + ((nexCollageInfoDraw) mSelectedCollageInfo).getTagID());

                            invalidate();
                        } else if (collageInfo != null && collageInfo instanceof nexCollageInfoTitle) {

                            mSelectedCollageInfo = collageInfo;
                            if(mSelectedCollageInfoBackup != null) {
                                mSelectedCollageInfoBackup = null;
                            }
                            mSelectedCollageInfoBackup = collageInfo;
                        }

                    }

                    // The host hears about every down that passes the playing and loading checks,
                    // even one that hits no region.
                    if (mOverlayInterface != null) {
                        mOverlayInterface.onPreviewTouchDown();
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {

                    if (mTouchDownPoint != null && mSelectedCollageInfo != null) {
                        // The primary pointer's index can shift as other pointers come and go. A
                        // result of -1 means it is gone, and the move is skipped.
                        int currentPrimaryIndex = event.findPointerIndex(mPrimaryPointerId);
                        if (currentPrimaryIndex == -1) {
                            //Primary pointer not found
                            break;
                        }
                        if (mIsChangingPosition && mDragView != null) {
                            float posX = event.getX(currentPrimaryIndex);
                            float posY = event.getY(currentPrimaryIndex);

                            // Centres the image on the finger. Before the image has been laid out
                            // its size is zero, so it is not moved yet.
                            if (mDragView.getWidth() > 0 && mDragView.getHeight() > 0) {
                                posX -= mDragView.getWidth() / 2;
                                posY -= mDragView.getHeight() / 2;
                                mDragView.setX(posX);
                                mDragView.setY(posY);
                            }

                            if (mCurCollage != null) {
                                int editWidth = getMeasuredWidth();
                                int editHeight = getMeasuredHeight();
                                // Hit-tested on every move. The result may be null or a title
                                // region, but only draw regions are outlined as targets or swapped
                                // on release.
                                mMoveTargetCollageInfo = mCurCollage.getCollageInfos(event.getX(currentPrimaryIndex) / editWidth, event.getY(currentPrimaryIndex) / editHeight);
                                VECollagePreviewOverlayView.this.invalidate();
                            }
                        } else {
                            Point currentTouchPoint = new Point((int) event.getX(currentPrimaryIndex), (int) event.getY(currentPrimaryIndex));
                            // With a slop of 24 px and a down at (100,100), a move to (110,120) is
                            // about 22.4 px and does nothing. A move to (120,120) is about 28.3 px
                            // and starts translating.
                            double distance = getDistanceBetweenTwoPoint(mTouchDownPoint, currentTouchPoint);
                            if (mIsMovingCollage || distance > mTouchScaleSlop) {
                                mIsMovingCollage = true;
                                mLongPressHandler.removeMessages(MSG_LONG_PRESS);
                                if (mSelectedCollageInfo != null && mSelectedCollageInfo instanceof nexCollageInfoDraw) {
                                    // The delta is previous minus current, so moving 10 px right
                                    // gives xDiff = -10. The first translating move measures from
                                    // the down point, so travel inside the slop is not lost.
                                    int xDiff = mPrevTouchPoint.x - currentTouchPoint.x;
                                    int yDiff = mPrevTouchPoint.y - currentTouchPoint.y;
                                    ((nexCollageInfoDraw) mSelectedCollageInfo).setTranslate(xDiff, yDiff, getWidth(), getHeight());
                                }
                                mPrevTouchPoint = currentTouchPoint;
                            }

                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger cancels the long press, leaving the gesture to the scale
                    // detector.
                    mLongPressHandler.removeMessages(MSG_LONG_PRESS);
                    break;
                case MotionEvent.ACTION_POINTER_UP:

                    // When the primary pointer lifts while others stay down, another pointer takes
                    // over. Index 1 is used if the primary was at index 0, otherwise index 0. The
                    // previous point is re-based so the next delta does not jump.
                    int pointCount = event.getPointerCount();
                    int upPointerIndex = event.getActionIndex();
                    if (pointCount > 1) {
                        int currentPrimaryIndex = event.findPointerIndex(mPrimaryPointerId);
                        if (currentPrimaryIndex == -1 || currentPrimaryIndex == upPointerIndex) {

                            //Primary pointer up, reset primary pointer
                            if (currentPrimaryIndex == 0) {
                                mPrimaryPointerId = event.getPointerId(1);
                                mPrevTouchPoint = new Point((int) event.getX(1), (int) event.getY(1));
                            } else {
                                mPrimaryPointerId = event.getPointerId(0);
                                mPrevTouchPoint = new Point((int) event.getX(0), (int) event.getY(0));
                            }
                        }
                    }
                    break;
                default: {
                    break;
                }
            }

            // Every event that gets this far also goes to the scale detector. Its result becomes
            // this listener's return value.
            return mScaleDetector.onTouchEvent(event);
        }
    };

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            // Returning false makes the detector ignore this pinch. Pinching is allowed only on a
            // selected draw region and never while an image is being dragged.
            if (mSelectedCollageInfo != null && mSelectedCollageInfo instanceof nexCollageInfoDraw && !mIsChangingPosition) {
                VLog.d(TAG);
                mLongPressHandler.removeMessages(MSG_LONG_PRESS);
            } else {
                return false;
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            if (mSelectedCollageInfo != null && mSelectedCollageInfo instanceof nexCollageInfoDraw) {
                VLog.d(TAG);
                // A span going from 300 to 312 px calls setScale(12). Because true is returned
                // even when a change of 1 px or less is skipped, the detector advances its
                // previous span, so such small steps are dropped rather than accumulated.
                float previousLength = detector.getPreviousSpan();
                float currentLength = detector.getCurrentSpan();
                float deltaLength = currentLength - previousLength;
                if (Math.abs(deltaLength) > 1.0f) {
                    ((nexCollageInfoDraw) mSelectedCollageInfo).setScale(deltaLength);
                }
            } else {
                return false;
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    public VECollagePreviewOverlayView(Context context) {
        super(context);
        init(context);
    }

    public VECollagePreviewOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VECollagePreviewOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors end here, so paints, slop, timeout, detector and dialog exist before
     * any touch or draw.
     */
    private void init(Context context) {
        mContext = context;

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchScaleSlop = configuration.getScaledTouchSlop();

        mLongPressTimeout = ViewConfiguration.getLongPressTimeout();

        // The theme's accent colour outlines the selected and target regions, with white as the
        // fallback. The typed array is recycled once read.
        TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int accentColor = typedArray.getColor(0, android.graphics.Color.WHITE);
        typedArray.recycle();

        // Context.getColor(int) needs API level 23 or higher.
        int selectableColor = mContext.getColor(R.color.collage_selectable_color);

        mNormalPaint = new Paint();
        mNormalPaint.setStyle(Style.STROKE);
        mNormalPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.collage_preview_line_width));
        mNormalPaint.setColor(selectableColor);

        mSelectedPaint = new Paint();
        mSelectedPaint.setStyle(Style.STROKE);
        mSelectedPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.collage_preview_line_width));
        mSelectedPaint.setColor(accentColor);

        mTargetPaint = new Paint();
        mTargetPaint.setStyle(Style.STROKE);
        mTargetPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.collage_preview_line_width));
        mTargetPaint.setColor(accentColor);

        mScaleDetector = new ScaleGestureDetector(mContext.getApplicationContext(), new ScaleListener());

        // ViewGroups skip onDraw by default. Without this call no outlines would appear.
        setWillNotDraw(false);
        setOnTouchListener(mOverlayTouchListener);

        // A single dialog fragment is reused for every title edit and for the restart rebinding.
        mVECollageTextInputDialogFragment = new VECollageTextInputDialogFragment();
    }

    public void setInterface(CollagePreviewOverlayInterface collagePreviewOverlayInterface) {
        mOverlayInterface = collagePreviewOverlayInterface;
    }

    /**
     * A null collage is ignored, so the previous one stays active. Each draw region's current LUT
     * is read and passed back through setLut.
     */
    public void setCollage(nexCollageManager.Collage collage) {
        VLog.d(TAG, "collage:" + collage);
        if (collage != null) {
            mCurCollage = collage;

            for (nexCollageInfo info : mCurCollage.getCollageInfos()) {
                if (info != null && info instanceof nexCollageInfoDraw) {
                    nexCollageInfoDraw infoDraw = (nexCollageInfoDraw) info;
                    String lut = infoDraw.getLut();
                    if (lut != null) {
                        VLog.d(TAG, "info filter set:" + lut);
                        infoDraw.setLut(lut);
                    }

                }
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCurCollage != null) {
            if (mIsEditMode) {
                List<nexCollageInfo> infos = mCurCollage.getCollageInfos();
                VLog.d(TAG, "mSelectedCollageInfo:" + mSelectedCollageInfo);
                //Draw all region in edit mode
                int editWidth = getMeasuredWidth();
                int editHeight = getMeasuredHeight();
                for (nexCollageInfo info : infos) {
                    if (mSelectedCollageInfo != null && info.getId().equals(mSelectedCollageInfo.getId())) {
                        continue;
                    }
                    Path regionPath = new Path();
                    Iterator<PointF> positionIterator = info.getPositions().iterator();
                    if (positionIterator.hasNext()) {
                        PointF pos = positionIterator.next();
                        // Rounds a normalised vertex to the nearest pixel. For example, 1080 ×
                        // 0.3333 + 0.5 = 360.46, which becomes 360. A region with no positions
                        // draws nothing.
                        int startX = (int) (editWidth * pos.x + 0.5);
                        int startY = (int) (editHeight * pos.y + 0.5);
                        regionPath.moveTo(startX, startY);
                        while (positionIterator.hasNext()) {
                            pos = positionIterator.next();
                            int toX = (int) (editWidth * pos.x + 0.5);
                            int toY = (int) (editHeight * pos.y + 0.5);
                            regionPath.lineTo(toX, toY);
                        }
                        regionPath.close();
                        canvas.drawPath(regionPath, mNormalPaint);
                    }
                }

                // The selected outline is hidden while its image is being dragged.
                if (mSelectedCollageInfo != null && !mIsChangingPosition) {
                    Path regionPath = new Path();
                    Iterator<PointF> positionIterator = mSelectedCollageInfo.getPositions().iterator();
                    if (positionIterator.hasNext()) {
                        PointF pos = positionIterator.next();
                        int startX = (int) (editWidth * pos.x + 0.5);
                        int startY = (int) (editHeight * pos.y + 0.5);
                        regionPath.moveTo(startX, startY);
                        while (positionIterator.hasNext()) {
                            pos = positionIterator.next();
                            int toX = (int) (editWidth * pos.x + 0.5);
                            int toY = (int) (editHeight * pos.y + 0.5);
                            regionPath.lineTo(toX, toY);
                        }
                        regionPath.close();
                        canvas.drawPath(regionPath, mSelectedPaint);
                    }
                }

                // During a drag the region under the finger is outlined in the target paint, even
                // when it is the region being dragged.
                if (mMoveTargetCollageInfo != null && mMoveTargetCollageInfo instanceof nexCollageInfoDraw) {
                    Path regionPath = new Path();
                    Iterator<PointF> positionIterator = mMoveTargetCollageInfo.getPositions().iterator();
                    if (positionIterator.hasNext()) {
                        PointF pos = positionIterator.next();
                        int startX = (int) (editWidth * pos.x + 0.5);
                        int startY = (int) (editHeight * pos.y + 0.5);
                        regionPath.moveTo(startX, startY);
                        while (positionIterator.hasNext()) {
                            pos = positionIterator.next();
                            int toX = (int) (editWidth * pos.x + 0.5);
                            int toY = (int) (editHeight * pos.y + 0.5);
                            regionPath.lineTo(toX, toY);
                        }
                        regionPath.close();
                        canvas.drawPath(regionPath, mTargetPaint);
                    }
                }
            }
        }
    }

    /**
     * Straight-line distance in pixels, used for the slop test.
     */
    private double getDistanceBetweenTwoPoint(Point p0, Point p1) {
        return Math.sqrt(Math.pow(p0.x - p1.x, 2) + Math.pow(p0.y - p1.y, 2));
    }

    /**
     * Crops the capture to the selected region's bounding box and then masks the crop to the
     * region's polygon. Returns null unless there is a capture, a selected draw region and a host.
     * Normalised coordinates are scaled by the engine view size, not the capture's own size. For
     * example, left 0.5, top 0, width 0.5, height 1 on 1080x1920 gives a 540x1920 crop at (540,
     * 0).
     */
    public Bitmap getBitmapOfDrawInfo(Bitmap capture) {

        Bitmap result = null;
        if (capture != null && mSelectedCollageInfo != null && mSelectedCollageInfo instanceof nexCollageInfoDraw && mOverlayInterface != null) {
            int captureWidth = mOverlayInterface.getEngineViewWidth();
            int captureHeight = mOverlayInterface.getEngineViewHeight();

            RectF rect = mSelectedCollageInfo.getRectangle();
            VLog.d(TAG, "left:" + rect.left + ",right:" + rect.right + ",top:" + rect.top + ",bottom:" + rect.bottom);
            int x = (int) (rect.left * captureWidth);
            int y = (int) (rect.top * captureHeight);

            int width = (int) (rect.width() * captureWidth);
            int height = (int) (rect.height() * captureHeight);

            VLog.d(TAG, "x:" + x + ",y:" + y + ",width:" + width + ",height:" + height);
            VLog.d(TAG, "capture.width:" + capture.getWidth() + ",capture.height:" + capture.getHeight());

            // Bitmap.createBitmap throws IllegalArgumentException when width or height is zero,
            // which happens for a region narrower or shorter than one pixel at this size.
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The mask starts fully transparent. The polygon is then filled with the default
            // opaque paint.
            Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas comboImage = new Canvas(result);
            Canvas comboImage2 = new Canvas(bm);
            comboImage2.drawARGB(0, 0, 0, 0);
            // Vertices are shifted by the crop origin so the polygon lines up with the cropped
            // bitmap at (0,0).
            int subX = x;
            int subY = y;

            Path regionPath = new Path();
            Iterator<PointF> positionIterator = mSelectedCollageInfo.getPositions().iterator();
            if (positionIterator.hasNext()) {
                PointF pos = positionIterator.next();
                VLog.d(TAG, "pos.x:" + pos.x + ",pos.y:" + pos.y);
                regionPath.moveTo(pos.x * captureWidth - subX, pos.y * captureHeight - subY);
                while (positionIterator.hasNext()) {
                    pos = positionIterator.next();
                    regionPath.lineTo(pos.x * captureWidth - subX, pos.y * captureHeight - subY);
                }
                regionPath.close();
            }
            Paint paint = new Paint();
            paint.setStyle(Style.FILL);
            comboImage2.drawPath(regionPath, paint);

            // Mask the cropped capture with the region shape
            Paint porter = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_IN keeps the cropped pixels only where the mask is opaque, so everything outside
            // the polygon becomes transparent.
            porter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            comboImage.drawBitmap(capture, new Rect(x, y, width + x, height + y), new Rect(0, 0, width, height), null);
            comboImage.drawBitmap(bm, 0, 0, porter);
            porter.setXfermode(null);
        }
        return result;
    }

    /**
     * Asks a new engine instance to export the selected region, by tag id, as a bitmap of the
     * region's size. This is asynchronous. The drag starts in onExportDone only if a touch is
     * still down, and a failure is only logged.
     */
    public void getBitmapOfDrawInfo2() {

        if (mSelectedCollageInfo != null && mSelectedCollageInfo instanceof nexCollageInfoDraw && mOverlayInterface != null) {
            int captureWidth = mOverlayInterface.getEngineViewWidth();
            int captureHeight = mOverlayInterface.getEngineViewHeight();

            int width = (int) (mSelectedCollageInfo.getRectangle().width() * captureWidth);
            int height = (int) (mSelectedCollageInfo.getRectangle().height() * captureHeight);

            nexExportFormat format = nexExportFormatBuilder.Builder()
                    .setType("bitmap")
                    .setWidth(width)
                    .setHeight(height)
                    .setTagID(((nexCollageInfoDraw) mSelectedCollageInfo).getTagID())
                    .build();
            new nexEngine(mContext.getApplicationContext()).export(format, new nexExportListener() {
                @Override
                public void onExportDone(Bitmap result) {
                    VLog.d(TAG, "onExportDone: " + result);
                    if (mTouchDownPoint != null) {
                        startDragging(result, mTouchDownPoint.x, mTouchDownPoint.y);
                    }
                }

                @Override
                public void onExportProgress(int percent) {
                    VLog.d(TAG, "onExportProgress: " + percent);
                }

                @Override
                public void onExportFail(nexEngine.nexErrorCode errorType) {
                    VLog.d(TAG, "onExportFail: " + errorType.toString());
                }
            });
        }
    }

    /**
     * A null bitmap leaves all state unchanged. Any earlier drag is torn down first, recycling its
     * bitmap. The image is attached only when this view has a parent.
     */
    private void startDragging(Bitmap bitmap, float x, float y) {
        if (bitmap != null) {

            stopDragging();

            mIsChangingPosition = true;

            if (mContext != null) {
                ImageView imageView = new ImageView(mContext.getApplicationContext());
                imageView.setPaddingRelative(0, 0, 0, 0);
                imageView.setImageBitmap(bitmap);
                mDragBitmap = bitmap;
                mAnimationParentView = new RelativeLayout(mContext.getApplicationContext());

                if (getParent() != null) {
                    addView(mAnimationParentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    imageView.setAlpha(0.8f);
                    mDragView = imageView;
                    // Centres the image on the touch point. For example, a 540x1920 bitmap at
                    // (600, 900) is placed at (330, -60).
                    x = x - bitmap.getWidth() / 2;
                    y = y - bitmap.getHeight() / 2;
                    mDragView.setX(x);
                    mDragView.setY(y);
                    mAnimationParentView.addView(mDragView, rlp);
                }
            }
        }
    }

    /**
     * Public so the host can end a drag. The image is detached and its drawable cleared before the
     * bitmap is recycled, so the view no longer references a recycled bitmap.
     */
    public void stopDragging() {
        mIsChangingPosition = false;
        if (mDragView != null) {
            mDragView.setVisibility(View.GONE);
            removeView(mAnimationParentView);
            mAnimationParentView.removeAllViews();
            mDragView.setImageDrawable(null);
            mDragView = null;
        }
        if (mDragBitmap != null) {
            mDragBitmap.recycle();
            mDragBitmap = null;
        }

        mMoveTargetCollageInfo = null;

    }

    /**
     * Turns the selected draw region by 270 degrees, wrapping at 360. 0 becomes 270, 90 becomes 0
     * and 270 becomes 180.
     */
    public void rotate() {
        if (mSelectedCollageInfo != null && mSelectedCollageInfo instanceof nexCollageInfoDraw) {
            int defaultRotate = ((nexCollageInfoDraw) mSelectedCollageInfo).getRotate();

            int rotate = defaultRotate + 270;
            if (rotate >= 360) {
                rotate = rotate - 360;
            }
            ((nexCollageInfoDraw) mSelectedCollageInfo).setRotate(0, rotate);
        }
    }

    /**
     * At 90 or 270 degrees the value passed to setFlip is swapped compared with the unrotated
     * case. flipTB makes the opposite choice for each rotation.
     */
    public void flipLR() {
        if (mSelectedCollageInfo != null && mSelectedCollageInfo instanceof nexCollageInfoDraw) {

            int rotate = ((nexCollageInfoDraw) mSelectedCollageInfo).getRotate();
            switch (rotate) {
                case 90:
                case 270:
                    ((nexCollageInfoDraw) mSelectedCollageInfo).setFlip(2);
                    break;
                default:
                    ((nexCollageInfoDraw) mSelectedCollageInfo).setFlip(1);
                    break;
            }
        }
    }

    public void flipTB() {
        if (mSelectedCollageInfo != null && mSelectedCollageInfo instanceof nexCollageInfoDraw) {
            int rotate = ((nexCollageInfoDraw) mSelectedCollageInfo).getRotate();
            switch (rotate) {
                case 90:
                case 270:
                    ((nexCollageInfoDraw) mSelectedCollageInfo).setFlip(1);
                    break;
                default:
                    ((nexCollageInfoDraw) mSelectedCollageInfo).setFlip(2);
                    break;
            }

        }
    }

    /**
     * Leaving edit mode ends any gesture or drag, makes a hidden region visible again and clears
     * the selection. The backup is kept, and a redraw is requested in both modes.
     */
    public void setEditMode(boolean isEditMode) {
        mIsEditMode = isEditMode;
        if (!mIsEditMode) {
            mLongPressHandler.removeMessages(MSG_LONG_PRESS);
            mTouchDownPoint = null;
            mIsMovingCollage = false;
            stopDragging();
            if (mSelectedCollageInfo != null && mSelectedCollageInfo instanceof nexCollageInfoDraw) {
                VLog.d(TAG, "setVisible true");
                ((nexCollageInfoDraw) mSelectedCollageInfo).setVisible(true);
            }
            mSelectedCollageInfo = null;
            invalidate();
        }
        invalidate();
    }

    public void setLoadingMode(boolean isLoading) {
        mIsLoading = isLoading;
    }

    /**
     * Returns null when no draw region is selected or the region has no bound source.
     */
    public nexClip getSelectedClip() {
        nexClip selectedClip = null;
        if (mSelectedCollageInfo != null && mSelectedCollageInfo instanceof nexCollageInfoDraw) {
            selectedClip = ((nexCollageInfoDraw) mSelectedCollageInfo).getBindSource();
        }
        return selectedClip;
    }


    /**
     * Returns -1 when no draw region is selected.
     */
    public int getSelectedTagId() {
        int result = -1;
        if (mSelectedCollageInfo != null && mSelectedCollageInfo instanceof nexCollageInfoDraw) {
            result = ((nexCollageInfoDraw) mSelectedCollageInfo).getTagID();
        }
        return result;
    }

    /**
     * Applies only to a selected draw region. Otherwise the call is ignored.
     */
    public void setLut(String nexLutPath) {
        if (mSelectedCollageInfo != null && mSelectedCollageInfo instanceof nexCollageInfoDraw) {
            ((nexCollageInfoDraw) mSelectedCollageInfo).setLut(nexLutPath);
        }

    }

    /**
     * Restores the selection from the backup and reports it to the host as a touch down. For a
     * title backup, the collage entry with the same id is looked up (case-insensitively, the last
     * match wins) and bound to the dialog. If no entry matches, the dialog is dismissed. This path
     * needs a host and a collage to be set.
     */
    public void setSelectedItemOnRestart() {
        VLog.d(TAG);
        if(mSelectedCollageInfoBackup != null) {
            mSelectedCollageInfo = mSelectedCollageInfoBackup;
            mOverlayInterface.onPreviewTouchDown();
            if(!(mSelectedCollageInfoBackup instanceof nexCollageInfoDraw)) {
                if(mSelectedCollageInfoBackup instanceof nexCollageInfoTitle) {
                    nexCollageInfo textInfo = null;
                    for(int i=0; i<mCurCollage.getCollageInfos().size(); i++) {
                        if(mCurCollage.getCollageInfos().get(i).getId().equalsIgnoreCase(mSelectedCollageInfoBackup.getId())) {
                            textInfo = mCurCollage.getCollageInfos().get(i);
                            VLog.d(TAG, "backup info : " + textInfo);
                        }
                    }


                    if(textInfo != null) {
                        mVECollageTextInputDialogFragment.setInputEditTextTag((nexCollageInfoTitle)textInfo);
                    } else {
                        mVECollageTextInputDialogFragment.dismissDialog();
                    }


                }

            }
        }
    }

    /**
     * After this, setSelectedItemOnRestart has nothing to restore until the next selection.
     */
    public void resetSelectedItemInfoBackup() {
        mSelectedCollageInfoBackup = null;
    }

    public String getLut() {
        String lut = null;
        if (mSelectedCollageInfo != null && mSelectedCollageInfo instanceof nexCollageInfoDraw) {
            lut = ((nexCollageInfoDraw) mSelectedCollageInfo).getLut();
        }
        return lut;
    }
    
    /**
     * May return a title region, a draw region or null.
     */
    public nexCollageInfo getSelectedSelectedInfo() {
    	VLog.d(TAG, "" + mSelectedCollageInfo);
    	return mSelectedCollageInfo;
    }

    /**
     * Replaces both the selection and its backup. There is no redraw and no host callback.
     */
    public void updateSelectedCollageInfo(nexCollageInfo info) {
        VLog.d(TAG);
        mSelectedCollageInfo = info;
        mSelectedCollageInfoBackup = mSelectedCollageInfo;
    }

    /**
     * Implemented by the host. The engine view size scales region rectangles into capture pixels,
     * and when the seek bar area is visible while playing, touches are refused.
     */
    public interface CollagePreviewOverlayInterface {
        void onPreviewTouchDown();

        void onSelectedInfoChanged();

        Bitmap getEngineCapture();

        int getEngineViewWidth();

        int getEngineViewHeight();

        boolean isSeekbarAreaVisibile();

        boolean isPlayingState();
    }
}
