/*
 * Shows an editable collage on a TextureView and turns touch gestures into frame focus, move,
 * split, line removal, source drag-and-drop and overlay edits. The CollageLayout it owns is
 * created on the first surface callback, or by loadFromSaveString, and is changed under
 * m_layerRenderLock because m_layerRenderCallback reads and draws it. Each gesture step updates
 * touchMode and then calls updateView to request a new render. Listener notifications are posted
 * to the main looper through uiThreadHandler, and each runnable checks the listener again when it
 * runs. Config edits follow a getConfig, then applyConfig or cancelConfig order around the
 * backupConfig snapshot.
 */
package com.lanlaza.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.google.gson.Gson;
import com.lanlaza.collage.impl.Frame;
import com.lanlaza.collage.impl.SaveDataFormat;
import com.lanlaza.collage.utils.LayerDrawUtils;
import com.lanlaza.kminternal.nexvideoeditor.LayerRenderer;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.kminternal.nexvideoeditor.NexRectangle;
import com.lanlaza.kminternal.nexvideoeditor.NexVisualClip;
import com.lanlaza.nexeditorsdk.nexApplicationConfig;
import com.lanlaza.nexeditorsdk.nexAspectProfile;

/**
 * 콜라주 편집 View 입니다.
 *
 * 전반적인 터치 이벤트를 처리 하고 선택된 source 정보를 이용하여 컬라주 정보를 생성 합니다.
 *
 * 액티비티에서 콜라주 레이아웃 정보를 알고 있어야 할 경우 onCollageViewStateChangeListener 를 통하여 콜백
 * 정보를 받습니다.
 *
 *
 * LOG 로 보는 CollageView Action Code
 * Default : 3 ( 모든 기능 )
 * Action_scale : 스케일링 모드만 적용 ( 묶음 이동 하지 않음 )
 * Action_rotate : 돌려놓기 모드만 적용
 * Action_translate : 드래그 먼저 적용 ( 묶음 이동 )
 * Action_FocusChanged : Touch 된 Frame이 없는 상태 ( Fre/Rem ) 중계 해야 함.
 *
 */
public class CollageView extends TextureView implements TextureView.SurfaceTextureListener, View.OnTouchListener, OverlayItemManager.OnOverlayItemStateChangeListener, Frame.OnFrameChangeListener {

    private static final String LOG_TAG = "CollageView";

    /*
     * 아래 상수는 액티비티로의 콜백을 위한 정의
     */

    public static final int kAction_Scale = 0;
    /**
     * Action codes passed to listeners; performLongClick sends kAction_Source_Remove through
     * onChangedSource when it takes a source off a frame.
     */
    public static final int kAction_Rotate = 1;
    public static final int kAction_Translate = 2;
    public static final int kAction_RotateScaleTranslate = 3;
    public static final int kAction_Source_Remove = 4;
    public static final int kAction_Source_Swap = 5;
    public static final int kAction_FocusChanged = 6;
    public static final int kAction_Add = 7;

    /**
     * currentViewMode holds one of these; the render callback forces kScreenMode_Overlay while
     * overlayEditMode is set, and otherwise takes the value returned by
     * collageLayout.OnLayerRenderer.
     */
    public static final int kScreenMode_CollageView = 0;                    // Frame 목록을 보여줌
    public static final int kScreenMode_FrameEditView = 1;                  // Frame 선택 상태
    public static final int kScreenMode_SourceDragAndDrop = 2;              // source-drag- n -drop
    public static final int kScreenMode_Overlay = 3;   // 오버레이

    /**
     * 콜라주 뷰의 상태 변경을 활성화한 화면에 넘깁니다.
     */
    public abstract static class OnCollageViewStateChangeListener {
        /**
         * Relayed from onChangedState; the frameId given is the focused frame id read when the
         * posted runnable runs, not the id Frame reported.
         */
        public abstract void onFrameStateChanged(CollageView view, long frameId, int action, float x, float y, float width, float height);                 // 전체 ( 0.0 ~ 1.0 )
        /**
         * Sent on ACTION_UP of a short tap that stayed within touchSlop on a frame with no source,
         * together with that frame's view position.
         */
        public abstract void onNeedSource(CollageView view, long frameId, RectF fromPosition);
        public abstract void onChangedSource(CollageView view, long frameId, int action, Source source);                              // 모든 Source 와 Remove Source에 대해서
        /**
         * In this class it is only sent on a short tap on a frame that already has a source, and
         * bFocus is always true.
         */
        public abstract void onFocusSource(CollageView view, long frameId, RectF sansPosition, boolean bFocus);       // onFocusChanged
        /**
         * Sent from the render callback when the screen mode changes, or when the overlay filter
         * value changes while in overlay mode.
         */
        public abstract void onScreenModeChanged(CollageView view, long frameId, int newMode);
        /**
         * Relays OverlayItemManager state changes with the same arguments.
         */
        public abstract void onOverlayItemChanged(CollageView view, int mode, int overlayId, int action, float factorX, float factorY, float width, float height);
    }

    /*
     * 아래 클래스는 capture 의 결과를 받기 위한 콜백 정의
     */

    /**
     * capture 가 호출되었을 때 결과를 전달 합니다.
     */
    public abstract static class OnCaptureListener {
        /**
         * 0 일 경우 성공 그외에는 Editor 에서 발생된 오류를 전달 할 수 있습니다.<br>
         * 0 이 아닌 경우에는 Bitmap은 null 입니다.
         * @param code
         * @param bmp
         */
        public abstract void onCapture(int code, Bitmap bmp);
    }
    
    /**
     * Edit 모드
     *  None : 아무런 플래그 정보가 없을 때 ( 전달되지 않은 Touch 일경우 )
     *  FrameClick : Frame을 Click 했을 때
     *  FrameSplit : Frame을 Split 모드 ( +/- or Frame Line Touch )
     *  FrameMove : Frame 의 이동
     *  FrameDelete : Frame 삭제  ( frame line touch )
     *  SourceDragAndDrop : 선택된 source를 drag 할경우
     *  SourceMove : 선택된 source를 movie 할 경우
     *  SourceEdit : Source Edit mode
     *
    */
    protected enum TouchMode {
        /**
         * Every ACTION_UP, ACTION_CANCEL and long press returns touchMode to None.
         */
        None,
        FrameClick,
        FrameSplit,
        FrameMove,
        FrameDelete,
        /**
         * Entered from SourceMove when the finger leaves the focused frame and the layout allows
         * dragging; ACTION_UP then calls endDrop.
         */
        SourceDragAndDrop,
        SourceMove,
        /**
         * Entered through changeFocusFrameSourceEditMode; while set, onTouch hands every event to
         * collageLayout.relayTouchEvent with false until that call returns false.
         */
        SourceEdit
    };
    

    /**
     * Fetched once in init, which also installs m_layerRenderCallback on it.
     */
    private NexEditor mEditor = null;                   // 미리보기 Layer 생성을 위한 editor
    /**
     * Replaced by cancelConfig and setCollageLayout, so a layout's config and this field can point
     * to different objects.
     */
    private Config config = Config.getInstance();       // 생성되는 Activity 별 별도 Config
    /**
     * Null until a surface callback or loadFromSaveString creates it; getFrameCount, addSource,
     * setFocus, getSaveData and similar methods use it directly, so they need it to exist first.
     */
    private CollageLayout collageLayout;                // layer 를 DRAW 하기 위한 Class 만일 null 일 경우 Project 를 다시 Open 할 수 있어야 한다.
    private OnCollageViewStateChangeListener onCollageViewStateChangeListener; // layer 가 Focused 되었을 때 이벤트 전달을 위한 callback
    /**
     * Copy taken by the first getConfig call since the last apply or cancel; applyConfig compares
     * the layer size against it and cancelConfig puts it back.
     */
    private Config backupConfig;

    /**
     * Set by both surface callbacks; used to map touch positions to layer coordinates for debug
     * drawing and passed to setViewSize.
     */
    private int m_width = 0;            // View(Surface) 의 Width 정보
    private int m_height = 0;           // View(Surface) 의 Height 정보

    /**
     * View coordinates of the last ACTION_DOWN; used for the slop test, the split start point and
     * line removal on long press.
     */
    private float downX;                // TouchDown 의 View 좌표
    private float downY;

    /**
     * Set only while touchMode is FrameMove and moveTo succeeds; cleared on ACTION_UP and
     * ACTION_CANCEL.
     */
    private RectF[] moveToGuideLines;   // 선택된 Frame 이 이동되었을 때 인접한 frame 의 라인을 표시 해야 할 때 설정
    private TouchMode touchMode = TouchMode.None;   // 터치 상태 ( TouchMode )

    /**
     * Value returned by collageLayout.setFocus on ACTION_DOWN; RectPosition.isLine and the values
     * 1 and 256 choose the long-press and move behaviour, and it resets to 0 on UP and CANCEL.
     */
    private int selectMode = 0;         // 선택된 Line 의 Touch Position ( RectPosition  )

    /**
     * Created in init with the constructing thread's looper, so CheckForLongPress runs on that
     * thread.
     */
    private Handler mHandler = null;
    /**
     * Set true once the delayed long press has run, so the following ACTION_UP sends no tap
     * callbacks.
     */
    private boolean mHasPerformedLongPress;
    private CheckForLongPress mPendingCheckForLongPress;
    /**
     * The callback that was installed before this view installed its own; restoreLayerSetting
     * hands it back.
     */
    private NexEditor.c backupLayerCallback;
    /**
     * Guards CollageLayout changes made from touch and public methods against the render callback,
     * which holds it for its whole pass.
     */
    private Object m_layerRenderLock = new Object();
    /**
     * True from the end of onSurfaceTextureAvailable until onSurfaceTextureDestroyed; while false
     * onTouch returns false and updateView does nothing.
     */
    private boolean start = false;
    private int currentViewMode = kScreenMode_CollageView;
    /**
     * Aspect profile in effect before this view first set its own; stays null until the first
     * surface arrives.
     */
    nexAspectProfile backupAspectProfile;
    private boolean aspectProfileSaved;

    /*
     * Debug options ({@code Config.Debug.touchRectShow}가 true 일 경우 의미 있는 값이 들어감)
     */
    private float debugTouchPosX = 0;
    private float debugTouchPosY = 0;
    /**
     * Starts as ACTION_UP, so the debug boxes are not drawn until a touch begins, and they stop
     * after the finger lifts.
     */
    private int debugTouchAct = MotionEvent.ACTION_UP;
    private Rect debugTouchRect = new Rect();
    private Paint debugTouchPaint = new Paint();

    /**
     * Surface wrapper this view creates over actualSurfaceTexture; updateActualSurface releases it
     * before making a new one.
     */
    private Surface actualSurface;
    private SurfaceTexture actualSurfaceTexture;
    /**
     * Bound to the main looper; every listener callback goes through it, whichever thread raised
     * the event.
     */
    private Handler uiThreadHandler = null;


    /**
     * Each constructor calls the matching TextureView constructor and then init, which sets up the
     * editor, handlers and listeners.
     */
    public CollageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    public CollageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CollageView(Context context) {
        super(context);

        init();
    }

    /**
     * 이 메소드를 호출 함으로써 Focus 된 Frame을 Edit 상태로 변환 합니다.
     */
    public void changeFocusFrameSourceEditMode() {

        // The toggle is based on the screen mode that the render callback last reported, not on
        // touchMode, so leaving edit mode depends on the mode the layout has reported.
        if (currentViewMode == kScreenMode_FrameEditView) {
            touchMode = TouchMode.None;
            collageLayout.setFrameEditMode(false);
            updateView();

        } else {
            // 이미지가 들어갔을 때만 Edit Mode 가 진입 되도록..
            if (collageLayout.getFocusedFrame().getSource() != null) {
                touchMode = TouchMode.SourceEdit;
                collageLayout.setFrameEditMode(true);
                updateView();

            }
        }
    }

    /**
     * 현재 화면의 Screen Mode를 반환 합니다. <br>
     * {@link CollageView}.{@link CollageView#kScreenMode_CollageView},<br>
     * {@link CollageView}.{@link CollageView#kScreenMode_FrameEditView},<br>
     * {@link CollageView}.{@link CollageView#kScreenMode_SourceDragAndDrop},<br>
     * {@link CollageView}.{@link CollageView#kScreenMode_Overlay}<br>
     */
    public int getCurrentScreenMode() {
        return currentViewMode;
    }


    /**
     * 현재 그려진 CollageLayout 을 지정한 높이 만큼 축소해서 Bitmap으로 가져 옵니다.
     *
     * @param height 생성될 Bitmap 의 높이 (Pixel)
     * @return 생성된 Bitmap
     */
    public Bitmap getCollageThumbnail(int height, boolean isDrawFrames) {
        Paint paint = new Paint();
        paint.setColor(config.view.bgColor);

        // Width keeps the layer aspect ratio: for a 1920x1080 layer and height 180, 1920*180 =
        // 345600, divided by 1080 gives a 320x180 bitmap.
        Bitmap bitmap = Bitmap.createBitmap((int) ((float) (config.layout.layerWidth * height) / config.layout.layerHeight), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills with the background colour first so areas the layout does not paint still show
        // bgColor.
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
        collageLayout.onDrawThumbnail(canvas, isDrawFrames);

        return bitmap;
    }

    private void update() {
        // The swap happens only if this view's callback is not already installed; without the
        // check a second call would overwrite backupLayerCallback with this view's own callback,
        // and restoreLayerSetting could not return the earlier one.
        if (mEditor.k() != this.m_layerRenderCallback) {
            backupLayerCallback = mEditor.k();
            mEditor.a(this.m_layerRenderCallback);
        }
        mEditor.j(0);
    }


    /**
     * 주로 레이아웃의 변경이 발생된 후에 호출 됩니다.
     *
     * 미리보기를 갱신하여 LayerRenderCallback 이 다시 호출 되도록 합니다.
     */
    public void updateView() {
        // Before the surface is ready this is a no-op, so layout changes made earlier show only
        // after onSurfaceTextureAvailable calls update.
        if (start)
            mEditor.a(NexEditor.FastPreviewOption.normal, 0);
    }

    private String diagString() {
        // Prefix for log lines: the object's identity hash in hex and the current view size, so
        // lines from different instances can be told apart.
        return "["+"0x"+Integer.toHexString(System.identityHashCode(this))+" "+getWidth()+"x"+getHeight()+"] ";
    }

    public void setOnCollageViewStateChangeListener(OnCollageViewStateChangeListener callback) {
        onCollageViewStateChangeListener = callback;
    }


    private void postCheckForLongClick(int delayOffset) {
        // Cleared before each post so a flag left from an earlier gesture cannot suppress this
        // gesture's tap callbacks.
        mHasPerformedLongPress = false;

        // A single runnable is reused, so removeLongPressCallback can cancel it by identity.
        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress();
        }

        mHandler.postDelayed(mPendingCheckForLongPress, delayOffset);
    }

    private void removeLongPressCallback() {
        // Cancels the pending check only; the flag is left as it is.
        if (mPendingCheckForLongPress != null) {
            mHandler.removeCallbacks(mPendingCheckForLongPress);
        }
    }

    @Deprecated
    @Override
    public boolean performLongClick() {
        // Runs from CheckForLongPress on mHandler after touchLongClickDelayTimeMs, measured from
        // ACTION_DOWN, unless a move beyond slop or an ACTION_UP cancelled it first.
        Log.d(LOG_TAG, "performLongClick");
        touchMode = TouchMode.None;

        // A line selection removes the line at the down point; a frame-body selection (1 or 256)
        // clears the focused frame's source.
        if (RectPosition.isLine(selectMode)) {
            Frame frame;
            synchronized (m_layerRenderLock) {
                // Taken under the render lock because removeLine changes frames that the render
                // callback iterates.
                frame = collageLayout.removeLine(downX, downY);
            }
            if (frame != null) {
                if (frame.getSource() != null && onCollageViewStateChangeListener != null) {
                    final Source source = frame.getSource();
                    // Posted to the main looper; the listener is checked again inside because it
                    // may be cleared before the runnable runs.
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onCollageViewStateChangeListener != null) {
                                onCollageViewStateChangeListener.onChangedSource(CollageView.this, collageLayout.getFocusedFrameId(), kAction_Source_Remove, source);
                            }
                        }
                    });
                }
                updateView();
            }
        } else if (selectMode == 256 || selectMode == 1) {
            Frame frame = collageLayout.getFocusedFrame();
            if (frame != null) {
                if (frame.getSource() != null) {
                    final Source source = frame.getSource();
                    // The source is kept in a final local first so the posted callback can still
                    // report it after the frame no longer holds it.
                    frame.setSource(null);
                    if (onCollageViewStateChangeListener != null) {
                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (onCollageViewStateChangeListener != null) {
                                    onCollageViewStateChangeListener.onChangedSource(CollageView.this, collageLayout.getFocusedFrameId(), kAction_Source_Remove, source);
                                }
                            }
                        });
                    }
                }
                updateView();
            }
        }
        // Always true, so CheckForLongPress always marks the long press as done.
        return true;
    }

    public int getFrameCount() {
        return collageLayout.getFrameCount();
    }


    public FrameEdit getFrame(long frameId) {
        return collageLayout.getFrame(frameId);
    }


    /**
     * 선택 가능한 Source 를 등록 하고 Frame id 를 반환 합니다.<br>
     * 원본 데이터를 사용해야 하므로 변경 되지 않도록 주의 해야 합니다.<br>
     * 해당 리소스는 Layer 에서 렌더링 됩니다.
     * @param source 등록될 source
     * @return 생성된 frame id
      */
    public long addSource(Source source) {
        synchronized (m_layerRenderLock) {
            return collageLayout.addSource(source);
        }
    }

    /**
     * 주어진 frameId에 대한 이미지(Source)를 변경합니다.<br>
     *
     * @param frameId 이미지가 변경될 frameId
     * @param source 이미지가 변경될 source
     */
    public boolean changeSource(long frameId, Source source) {
        synchronized (m_layerRenderLock) {
            return collageLayout.addSource(frameId, source);
        }
    }


    /**
     * 주어진 Source 를 제거 합니다.
     * @param source 제거될 source
     */
    public int removeSource(Source source) {
        synchronized (m_layerRenderLock) {
            return collageLayout.removeSource(source);
        }
    }


    public long getFocusedFrameId() {
        return collageLayout.focusedFrameId;
    }


    public long getFrameIdBySource(Source source) {
        Frame frame = collageLayout.getFrameBySource(source);
        // Returns 0 when no frame holds the source.
        if (frame == null)
            return 0;
        else
            return frame.getId();
    }


    /**
     * 주어진 frameId 의 Frame 에 Focus 를 설정 합니다.
     *
     * @param frameId Focus가 설정될 FrameId
     */
    public void setFocus(long frameId) {
        collageLayout.setFocus(frameId);
    }


    /**
     * 터치 이벤트를 처리 합니다.<br>
     *
     * @param event 터치 액션(move, down 등) 결과
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Surface 가 준비되기 전에는 처리하지 않음.
        if(!start)
            return false;

        // Once overlay editing has started, every event goes to OverlayItemManager; the first
        // event it declines ends overlay mode, and that event is still consumed.
        if (overlayEditMode) {
            if (OverlayItemManager.getInstance().onTouch(v, event)) {
                updateView();
            } else {
                overlayEditMode = false;
            }
            return true;
        }

        if (touchMode == TouchMode.SourceEdit) {
            // relayTouchEvent is called with false here and with true in the normal gesture path;
            // a false result ends source edit mode.
            if (!collageLayout.relayTouchEvent(v, event, false)) {
                touchMode = TouchMode.None;
                collageLayout.setFrameEditMode(false);
            }
            updateView();
            return true;
        }

        int action = event.getAction();
        boolean consumed = false;
        float x = event.getX();
        float y = event.getY();

        // Recorded for every event so the debug drawing in the render callback can show where the
        // finger is.
        debugTouchAct = action & MotionEvent.ACTION_MASK;
        debugTouchPosX =  x; debugTouchPosY = y;

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // down 지점을 저장하고 터치된 위치의 Frame 에 Focus 를 설정한다.

                if (OverlayItemManager.getInstance().onTouch(v, event)) {
                    overlayEditMode = true;
                    return true;
                }

                if (touchMode == TouchMode.SourceEdit) {
                    touchMode = TouchMode.None;
                    collageLayout.setFrameEditMode(false);
                    return true;
                }

                downX = x;
                downY = y;

                // Focuses the frame under the finger within touchRadius, and the returned value
                // says which part of the frame was hit.
                selectMode = collageLayout.setFocus(x, y, config.view.touchRadius);
                Log.d(LOG_TAG, "ACTION_DOWN selectMode=" +selectMode);
                collageLayout.relayTouchEvent(v, event, true);
                touchMode = TouchMode.FrameClick;
                collageLayout.setDrawFocusLine(true);
                mHasPerformedLongPress = false;
                // Starts the long-press timer; a move beyond touchSlop or an ACTION_UP cancels it.
                postCheckForLongClick(config.view.touchLongClickDelayTimeMs);


                updateView();

                consumed = true;
                break;
            }

            case MotionEvent.ACTION_MOVE: {

                // Distances from the down point, cut to int pixels; they are only used for the
                // slop test below.
                int deltaX = Math.abs((int) (downX - x));
                int deltaY = Math.abs((int) (downY - y));

                // No action while splitting; the split is decided from the down and up points at
                // ACTION_UP.
                if (touchMode == TouchMode.FrameSplit) {
                } else if (touchMode == TouchMode.FrameMove) {
                    // Guide lines are shown only while moveTo reports that the frame moved.
                    if(collageLayout.moveTo(x, y))
                        moveToGuideLines = collageLayout.getGuideLine(x, y);
                    else
                        moveToGuideLines = null;
                    updateView();
                    consumed = true;
                } else if (touchMode == TouchMode.SourceDragAndDrop) {
                    collageLayout.moveDrag(x, y);
                    updateView();
                    consumed = true;
                } else if (touchMode == TouchMode.SourceMove) {
                    // Leaving the focused frame turns a source move into drag-and-drop only if the
                    // layout allows it; otherwise the event is not relayed and the source stays
                    // put.
                    if (collageLayout.isOutFocusedFrame(x, y)) {
                        if (collageLayout.enableDragAndDrop()) {
                            collageLayout.startDrag();
                            collageLayout.moveDrag(x, y);
                            touchMode = TouchMode.SourceDragAndDrop;
                        }
                    } else {
                        collageLayout.relayTouchEvent(v, event, true);
                    }
                    updateView();
                    consumed = true;
                } else if (deltaX < config.view.touchSlop && deltaY < config.view.touchSlop) {
                    // ignored...

                    // 일정 거리 이상 Move이 발생되어야 Move Action이 실행 된다.
                } else {
                    if (!mHasPerformedLongPress) {
                        // 이동이 발생했으므로 long press 체크를 제거한다.
                        Log.d(LOG_TAG, "ACTION_MOVE performLongClick cancel");
                        // Once the finger moves past slop the long press is cancelled, and because
                        // touchMode then leaves FrameClick, ACTION_UP sends no tap callback
                        // either.
                        removeLongPressCallback();
                    }
                    if (touchMode == TouchMode.FrameClick) {
                        // Focus 된  Frame 이 이동 될수 있도록 Move Mode로 설정한다.
                        if (selectMode != 1 && selectMode != 256) {
                            collageLayout.focusedFrameForMoveTo(downX, downY, config.view.touchRadius);
                            touchMode = TouchMode.FrameMove;
                        } else {
                            Frame focusedFrame = collageLayout.getFocusedFrame();
                            if (focusedFrame.getSource() == null) {
                                touchMode = TouchMode.FrameSplit; // 빈 Frmae 일 경우 여기서 Split Mode 로 진입하게 됩니다..
                            } else {
                                touchMode = TouchMode.SourceMove;
                                collageLayout.relayTouchEvent(v, event, true);
                            }
                        }
                    }

                }
                break;
            }

            case MotionEvent.ACTION_UP: {

                // 이때 길게 누르지 않은 경우에는 Focused Frame의 Source 유무에 따라서 Image picker Focused Frame Source Swap 관련 이벤트를 전달 한다.
                // 이때 이벤트는 꼭 ACTION_UP 에서만 구분
                if (!mHasPerformedLongPress) {
                    removeLongPressCallback();
                    // FrameClick 상태일 때만 Listener 가 있을 경우 이벤트 전송 하도록 합니다.
                    if (touchMode == TouchMode.FrameClick) {
                        // An empty frame asks the listener for a source; a filled one reports
                        // focus. Both read the focused frame id and position when the runnable
                        // runs.
                        if (collageLayout.getFocusedFrame().getSource() == null) {
                            if (onCollageViewStateChangeListener != null) {
                                uiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (onCollageViewStateChangeListener != null) {
                                            onCollageViewStateChangeListener.onNeedSource(CollageView.this, collageLayout.getFocusedFrameId(),
                                                    collageLayout.getViewPosition(collageLayout.getFocusedFrameId()));
                                        }
                                    }
                                });
                            }
                        } else {
                            if (onCollageViewStateChangeListener != null) {
                                uiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (onCollageViewStateChangeListener != null) {
                                            onCollageViewStateChangeListener.onFocusSource(CollageView.this, collageLayout.getFocusedFrameId(),
                                                    collageLayout.getViewPosition(collageLayout.getFocusedFrameId()), true);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }

                // Focus line drawing and selectMode are reset on every lift, whatever the mode.
                collageLayout.setDrawFocusLine(false);
                selectMode = 0;

                if (touchMode == TouchMode.FrameSplit) {
                    int dx = (int) Math.abs(x - downX);
                    int dy = (int) Math.abs(y - downY);
                    // A split needs more than 100 view pixels on either axis: a down at (50,300)
                    // and an up at (200,310) give dx 150, so split is called; (50,300) to
                    // (120,360) is ignored.
                    if (dx > 100 || dy > 100) {
                        boolean result = collageLayout.split(downX, downY, x, y);
                        Log.d(LOG_TAG, "ACTION_UP = (" + x + "," + y + ") last(" +downX + "," + downY + ") split=" + result);
                    }
                } else if (touchMode == TouchMode.SourceDragAndDrop) {
                    collageLayout.endDrop();
                } else if (touchMode == TouchMode.SourceMove) {
                    // The up event is relayed so the layout can end its own source-move handling.
                    collageLayout.relayTouchEvent(v, event, true);
                }

                touchMode = TouchMode.None;
                moveToGuideLines = null;
                // Called on every lift after the mode-specific step above.
                collageLayout.marginReset();
                updateView();
                consumed = true;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // Clears the same gesture state as ACTION_UP but sends no tap callbacks, does not
                // split and does not call endDrop.
                removeLongPressCallback();
                collageLayout.setDrawFocusLine(false);
                selectMode = 0;
                touchMode = TouchMode.None;
                moveToGuideLines = null;
                updateView();
                consumed = true;
                break;
            }

            default:
                break;
        }

        // 처리되지 않은 이벤트도 디버그 표시를 위해 갱신
        if (!consumed && Config.Debug.touchRectShow)
            updateView();

        // Every event is claimed once the surface is ready, so the view keeps receiving the rest
        // of the gesture.
        return true;
    }

    /**
     * Posted by postCheckForLongClick on mHandler; it records that the long press ran so ACTION_UP
     * skips its tap handling.
     */
    class CheckForLongPress implements Runnable {

        @Override
        public void run() {

            if (performLongClick()) {
                mHasPerformedLongPress = true;
            }
        }
    }



    @Override
    public void onChangedState(long frameId, final int action, final float posX, final float posY, final float width, final float height) {
        if (onCollageViewStateChangeListener != null) {
            uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onCollageViewStateChangeListener != null) {
                        onCollageViewStateChangeListener.onFrameStateChanged(CollageView.this, collageLayout.getFocusedFrameId(),
                                action, posX, posY, width, height);
                    }
                }
            });
        }
    }

    @Override
    public void onOverlayItemStateChanged(final int mode, final int overlayId, final int action, final float factorX, final float factorY, final float width, final float height) {
        if (onCollageViewStateChangeListener != null) {
            uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onCollageViewStateChangeListener != null) {

                        onCollageViewStateChangeListener.onOverlayItemChanged(CollageView.this, mode, overlayId, action, factorX, factorY, width, height);
                    }
                }
            });
        }
    }


    /**
     * Layer 로 전달 되는 callback 이 구현되어 있는 객체입니다.<br>
     *
     * 화면 모드가 변경되면 onScreenModeChanged 로 알립니다.
     */
    private NexEditor.c m_layerRenderCallback = new NexEditor.c() {
        @Override
        public void a(LayerRenderer layerRenderer) {
            // The whole pass holds the lock so touch and public methods cannot change the layout
            // while it is being drawn.
            synchronized (m_layerRenderLock) {
                // Nothing is drawn until a layout exists, so an early render before the first
                // surface callback is skipped.
                if (collageLayout == null)
                    return;

                int newMode = collageLayout.OnLayerRenderer(layerRenderer);

                // Overlay editing overrides whatever mode the layout reported.
                if (overlayEditMode)
                    newMode = kScreenMode_Overlay;

                int _overlayEditFilter = 0;
                // Overlay items are drawn only in collage or overlay mode; in other modes the
                // filter stays 0.
                if (newMode == kScreenMode_Overlay || newMode == kScreenMode_CollageView) {
                    _overlayEditFilter = OverlayItemManager.getInstance().OnLayerRenderer(layerRenderer);
                }

                Log.d(LOG_TAG, "LayerRenderCallback called mode="+newMode+", currentViewMode=" + currentViewMode + ", overlayModeType=" + _overlayEditFilter);

                if (Config.Debug.touchRectShow && debugTouchAct != MotionEvent.ACTION_UP) {
                    layerRenderer.i();
                    // Maps view pixels to layer pixels: with layerWidth 1920, m_width 960 and a
                    // touch at x 100, the box is centred at layer x 200 and spans 2*touchRadius on
                    // each axis.
                    float x = config.layout.layerWidth * debugTouchPosX / m_width;
                    float y = config.layout.layerHeight * debugTouchPosY / m_height;
                    debugTouchRect.set(
                            (int) (x - config.view.touchRadius), (int) (y - config.view.touchRadius),
                            (int) (x + config.view.touchRadius), (int) (y + config.view.touchRadius));
                    // The box at the current touch is drawn in magenta and the box at the down
                    // point in green.
                    debugTouchPaint.setColor(0xFFFF00FF);
                    LayerDrawUtils.getInstance().drawRect(layerRenderer, debugTouchRect, debugTouchPaint);

                    x = config.layout.layerWidth * downX / m_width;
                    y = config.layout.layerHeight * downY / m_height;
                    debugTouchRect.set(
                            (int) (x - config.view.touchRadius), (int) (y - config.view.touchRadius),
                            (int) (x + config.view.touchRadius), (int) (y + config.view.touchRadius));
                    debugTouchPaint.setColor(0xFF00FF00);
                    LayerDrawUtils.getInstance().drawRect(layerRenderer, debugTouchRect, debugTouchPaint);
                    layerRenderer.j();
                }
                // While in overlay mode a change in the overlay filter value also counts as a mode
                // change, so the listener hears about it even when the mode number stays the same.
                if (currentViewMode != newMode || (newMode == kScreenMode_Overlay && overlayEditFilter != _overlayEditFilter)) {
                    currentViewMode = newMode;

                    if(onCollageViewStateChangeListener != null) {
                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(onCollageViewStateChangeListener != null) {
                                    // currentViewMode is read when the runnable runs, so if
                                    // several passes run before it, the listener gets the latest
                                    // mode.
                                    onCollageViewStateChangeListener.onScreenModeChanged(CollageView.this, collageLayout.getFocusedFrameId(), currentViewMode); // 옵션 ( Out 일 경우도 포함 )
                                }
                            }
                        });
                    }
                }

                // Stored after every pass so the next pass compares against it.
                overlayEditFilter = _overlayEditFilter;
            }
        }
    };

    /**
     * Last value returned by OverlayItemManager.OnLayerRenderer in the render callback.
     */
    private int overlayEditFilter;
    /**
     * Set when ACTION_DOWN hits an overlay item or by changeOverlayEditMode; cleared when
     * OverlayItemManager stops consuming events.
     */
    private boolean overlayEditMode;

    private void init() {
        debugTouchPaint.setAlpha(100);
        debugTouchPaint.setStyle(Paint.Style.FILL);
        debugTouchPaint.setColor(0xFFFF00FF);

        // Listener callbacks always go through the main looper, even when init runs on another
        // thread.
        uiThreadHandler = new Handler(Looper.getMainLooper());

        if (mEditor == null) {
            mEditor = com.lanlaza.kminternal.kinemaster.config.a.a().c();
            NexEditor.a(config.layout.layerWidth, config.layout.layerHeight, 1);
            mEditor.a(0);

            // The earlier callback is saved before this view's callback replaces it, so
            // restoreLayerSetting can hand it back.
            backupLayerCallback = mEditor.k();
            mEditor.a(this.m_layerRenderCallback);


            if (mEditor.z() == 1) {
                mEditor.e(true);
            } else {
                mEditor.e(false);
            }
        }

        // Without a looper argument this handler uses the current thread's looper, so the view has
        // to be built on a thread that has one.
        mHandler = new Handler();
        // The view is its own touch listener and surface listener; nothing runs until the first
        // surface arrives.
        this.setOnTouchListener(this);
        this.setSurfaceTextureListener(this);

    }

    private void updateActualSurface(SurfaceTexture st) {
        // Acts only when the texture changes: the old Surface is released, then a new one is
        // built, or the field is set to null when the texture is null.
        if(st != actualSurfaceTexture) {
            if(actualSurface != null) {
                actualSurface.release();
            }
            actualSurfaceTexture = st;
            if(actualSurfaceTexture != null) {
                actualSurface = new Surface(actualSurfaceTexture);
            } else {
                actualSurface = null;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // TextureListener
    //////

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The surface wrapper and view size are updated before the layout is created, because the
        // layout is built with this width and height.
        updateActualSurface(surface);
        m_width = width;
        m_height = height;
        // The aspect profile in place before the view took over is saved here, and
        // restoreLayerSetting puts it back. It is saved only on the first surface arrival.
        if (!aspectProfileSaved) {
            this.backupAspectProfile = nexApplicationConfig.getAspectProfile();
            aspectProfileSaved = true;
        }
        // The layer size from config becomes the aspect profile on each surface arrival.
        nexApplicationConfig.setAspectProfile(new nexAspectProfile(config.layout.layerWidth, config.layout.layerHeight));
        NexEditor.a(config.layout.layerWidth, config.layout.layerHeight, 1);

        Log.d(LOG_TAG, "onSurfaceTextureAvailable "+diagString()+(mEditor == null ? "(editor is null)" : "(editor is SET)"));
        if (mEditor != null) {
            mEditor.a(actualSurface);
            mEditor.x();
        }

        OverlayItemManager.getInstance().setOnOverlayItemStateChangeListener(this);

        // The first arrival creates the layout at the view size, applies any background set
        // earlier, and gives its overlay items to the manager; later arrivals only resize it.
        if (collageLayout == null) {
            collageLayout = new CollageLayout(config, width, height, this);
            if (tempBGSource != null) {
                collageLayout.setBackGroundSource(tempBGSource);
                tempBGSource = null;
            }

            OverlayItemManager.getInstance().setOverlayItems(collageLayout.getOverlayItems());
        }
        else
            collageLayout.setViewSize(config.layout.layerWidth, config.layout.layerHeight, width, height);

        // loadBG reads collageLayout, so it has to run after the layout exists.
        loadBG();
        update();

        // Set last, so touches and updateView stay inert until the layout and editor are ready.
        start = true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Repeats the setup from onSurfaceTextureAvailable without saving the aspect profile or
        // loading the background; start is left as it was.
        updateActualSurface(surface);

        m_width = width;
        m_height = height;
        nexApplicationConfig.setAspectProfile(new nexAspectProfile(config.layout.layerWidth, config.layout.layerHeight));
        NexEditor.a(config.layout.layerWidth, config.layout.layerHeight, 1);

        Log.d(LOG_TAG, "onSurfaceTextureSizeChanged " + diagString() + (mEditor == null ? "(editor is null)" : "(editor is SET)"));
        if (mEditor != null) {
            mEditor.a(actualSurface);
            mEditor.x();
        }

        if (collageLayout == null) {
            collageLayout = new CollageLayout(config, width, height, this);
            if (tempBGSource != null) {
                collageLayout.setBackGroundSource(tempBGSource);
                tempBGSource = null;
            }
            OverlayItemManager.getInstance().setOverlayItems(collageLayout.getOverlayItems());
        }
        else
            collageLayout.setViewSize(config.layout.layerWidth, config.layout.layerHeight, width, height);


        update();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Clearing start stops touch handling and refreshes. Returning true lets TextureView
        // release the SurfaceTexture itself.
        start = false;
        // Releases this view's Surface wrapper and clears both surface fields.
        updateActualSurface(null);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }


    /**
     * 생성된 컬라주 뷰의 저장용 데이터를 가져옵니다.
     *
     * @return model Gson collage data
     */

    SaveDataFormat getSaveData() {
        // Combines the layout's own data with its config so a load can restore the layer size.
        SaveDataFormat saveDataFormat = new SaveDataFormat();
        saveDataFormat.collageLayoutOf = collageLayout.getSaveData();
        saveDataFormat.config = collageLayout.getConfig();
        return saveDataFormat;
    }

    public String saveToString() {
        // Serialises that data to JSON with Gson; loadFromSaveString reads it back.
        Gson gson = new Gson();
        return gson.toJson(getSaveData());
    }

    /**
     * 저장된 문자열에서 콜라주 정보를 불러옵니다.
     * @param strData saveToString 으로 만든 문자열
     */

    public void loadFromSaveString(String strData) {
        Gson gson = new Gson();
        SaveDataFormat model = gson.fromJson(strData, SaveDataFormat.class);
        // An existing layout reloads in place and is resized to the saved layer size at the
        // current view size; otherwise a new layout is built from the string using m_width and
        // m_height, which are 0 before the first surface.
        if (collageLayout != null) {
            collageLayout.loadData(model);
            collageLayout.setViewSize(model.config.layout.layerWidth, model.config.layout.layerHeight, m_width, m_height);
        }
        else
            collageLayout = new CollageLayout(strData, m_width, m_height, this);
        OverlayItemManager.getInstance().setOverlayItems(collageLayout.getOverlayItems());
    }

    public void clearCollageLayout() {
        if(collageLayout != null) {
            collageLayout.clear();
        }
    }

    public Config getConfig() {
        // Returns the live config, the layout's if one exists, and copies it on the first call;
        // callers change the returned object and then call applyConfig or cancelConfig.
        if (collageLayout == null) {
            if(backupConfig == null)
                backupConfig = Config.dup(config);
            return config;
        }
        if(backupConfig == null)
            backupConfig = Config.dup(collageLayout.config);
        return collageLayout.config;
    }

    public void applyConfig() {
        // Needs backupConfig from an earlier getConfig call; only a change of layer width or
        // height resizes the editor, the aspect profile and the layout.
        if (config.layout.layerWidth != backupConfig.layout.layerWidth ||
                config.layout.layerHeight != backupConfig.layout.layerHeight) {
            NexEditor.a(config.layout.layerWidth, config.layout.layerHeight, 1);
            nexApplicationConfig.setAspectProfile(new nexAspectProfile(config.layout.layerWidth, config.layout.layerHeight));

            if(collageLayout != null) {
                collageLayout.setViewSize(config.layout.layerWidth, config.layout.layerHeight, m_width, m_height);
            }
        }
        // Clearing the snapshot makes the next getConfig take a fresh copy.
        backupConfig = null;
    }

    public void cancelConfig() {
        // The snapshot becomes the active config and is pushed into the layout, dropping the
        // changes made since getConfig.
        config = backupConfig;
        collageLayout.changeConfig(config);
        backupConfig = null;
    }

    @Deprecated
    public void setCollageLayout(CollageLayout layout) {
        collageLayout = layout;
        // Adopts the layout's config so this view and the layout share the same object.
        config = collageLayout.getConfig();
        OverlayItemManager.getInstance().setOverlayItems(collageLayout.getOverlayItems());
    }

    @Deprecated
    public CollageLayout getCollageLayout() {
        return collageLayout;
    }

    OnCaptureListener captureListener;
    public void capture(OnCaptureListener listener) {
        captureListener = listener;
        // Stores the listener in a field, so a later capture call replaces it. Success reports
        // code 0 with the bitmap; an error reports the error code's value with a null bitmap.
        mEditor.a(0, new NexEditor.e() {
            @Override
            public void a(Bitmap bitmap) {
                if (captureListener != null) {
                    captureListener.onCapture(0, bitmap);
                }
            }

            @Override
            public void a(NexEditor.ErrorCode errorCode) {
                if (captureListener != null) {
                    captureListener.onCapture(errorCode.getValue(), null);
                }
            }
        });
    }

    /**
     * Holds a background chosen before the layout exists; the first surface callback applies it
     * and clears it.
     */
    private Source tempBGSource;
    public void setBackGroundSource(Source source) {
        if(collageLayout != null) {
            collageLayout.setBackGroundSource(source);
            tempBGSource = null;
        } else
            tempBGSource = source;
    }

    /**
     * Before the layout exists this returns the pending background.
     */
    public Source getBackGroundSource() {
        if(collageLayout == null)
            return tempBGSource;
        return collageLayout.getBackGroundSource();
    }

    public void applyBackGround() {
        // Reloads the background clip and refreshes; it does nothing if no editor was set up.
        if (mEditor != null) {
            loadBG();
            update();
        }
    }

    /**
     * Builds the one background clip, id 1, from the layout's background source, or a solid colour
     * when there is none. It needs collageLayout to exist.
     */
    private void loadBG() {
        NexVisualClip[] bgClips = new NexVisualClip[1];

        NexVisualClip nvcBg = new NexVisualClip();
        nvcBg.mClipID = 1;
        if (collageLayout.getBackGroundSource() != null) {
            // Both branches take the native path from the source; only the second also sets clip
            // type 1 and the fixed times.
            if (collageLayout.getBackGroundSource().getContentType() == 1) {
                nvcBg.mClipPath = collageLayout.getBackGroundSource().getNativePath(com.lanlaza.kminternal.kinemaster.config.a.a().b());
                nvcBg.mRotateState = 0;
            } else {
                nvcBg.mClipPath = collageLayout.getBackGroundSource().getNativePath(com.lanlaza.kminternal.kinemaster.config.a.a().b());
                nvcBg.mRotateState = 0;
                nvcBg.mClipType = 1;
                nvcBg.mStartTime = 0;
                nvcBg.mEndTime = 6000;
                nvcBg.mTotalTime = 6000;
            }
        } else {
            // 배경 Source 가 없으면 단색 배경을 사용
            nvcBg.mClipPath = String.format("@solid:%08X.jpg", config.view.bgColor);
            nvcBg.mWidth = 32;
            nvcBg.mHeight = 18;
            nvcBg.mClipType = 1;
            nvcBg.mStartTime = 0;
            nvcBg.mEndTime = 6000;
            nvcBg.mTotalTime = 6000;
        }
        // Start and end rectangles are the same, with full extents on both axes.
        nvcBg.mStartRect = new NexRectangle(0, 0, 100000, 100000);
        nvcBg.mEndRect = new NexRectangle(0, 0, 100000, 100000);
        nvcBg.mSpeedControl = 100;
        nvcBg.mClipEffectID = "none";
        nvcBg.mEffectDuration = 0;
        nvcBg.mTitleEffectID = null;

        bgClips[0] = nvcBg;

        mEditor.b(bgClips, null, 0);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // Layer width divided by height; for 1920x1080 this is about 1.778.
        float layerAspectRatio = (float) config.layout.layerWidth / config.layout.layerHeight;

        int width;
        int height;

        if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
            // Parent tells us to be the exact size. We should respect that.
            width = widthSize;
            height = heightSize;
        } else if (widthMode == View.MeasureSpec.EXACTLY) {
            // Parent tells us our width only. Since our aspect ratio
            // is fixed, we will use all available space we have.
            height = (int) Math.min(heightSize, widthSize / layerAspectRatio);
            width = (int) (height * layerAspectRatio);
        } else if (heightMode == View.MeasureSpec.EXACTLY) {
            // Parent tells us our height only. Since our aspect ratio
            // is fixed, we will use all available space we have.
            width = (int) Math.min(widthSize, heightSize * layerAspectRatio);
            height = (int) (width / layerAspectRatio);
        } else {
            // Parent doesn't tell us our size either. We have flexibility
            // how to choose the size.
            if (widthSize > heightSize * layerAspectRatio) {
                width = (int) (heightSize * layerAspectRatio);
                height = heightSize;
            } else {
                width = widthSize;
                height = (int) (widthSize / layerAspectRatio);
            }
        }

        setMeasuredDimension(width, height);
        Log.d(LOG_TAG, String.format("onMeasure(%X %X %d %d %f)",width,height,widthSize,heightSize,layerAspectRatio));
    }


    public void restoreLayerSetting() {
        // Restores the aspect profile saved on the first surface arrival, which is null if no
        // surface ever arrived, and the callback that init replaced.
        nexApplicationConfig.setAspectProfile(backupAspectProfile);
        if (mEditor != null) {
            mEditor.a(this.backupLayerCallback);
        }
    }

    public void changeOverlayEditMode(final int mode, final boolean isSelectAll) {
        // isSelectAll turns overlay editing on or off; while it is on, onTouch sends every event
        // to OverlayItemManager.
        overlayEditMode = isSelectAll;
        OverlayItemManager.getInstance().setEditMode(mode, overlayEditMode);
        updateView();
    }
}
