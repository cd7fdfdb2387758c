/*
 * Keeps the editor's overlay items in one list sorted by start time, and turns touches on a view
 * into selecting, moving, rotating, scaling and deleting one selected item. It also draws the
 * items active at the renderer's time in z order. The instance is a lazily created singleton, and
 * setOverlayItems must supply the list first: most methods return 0, false or null while it is
 * null. onTouch and the create and focus methods share selectedItem, mode and filterFlags, and
 * report each change to the listener with a numeric state code. Items deleted by touch are queued
 * and put to sleep at the start of the next OnLayerRenderer call.
 */
package com.lanlaza.collage;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lanlaza.collage.impl.OverlayText;
import com.lanlaza.kminternal.nexvideoeditor.LayerRenderer;
import com.lanlaza.nexeditorsdk.nexOverlayImage;
import com.lanlaza.nexeditorsdk.nexOverlayItem;
import com.lanlaza.nexeditorsdk.nexOverlayPreset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class OverlayItemManager {
    /**
     * Single shared instance, null until getInstance(Context) runs.
     */
    static OverlayItemManager inst = null;


    /**
     * Callback for each edit; which of value1..value4 carry data depends on stateChanged, e.g.
     * code 1 sends only the rotation and code 2 sends the x and y position.
     */
    public interface OnOverlayItemStateChangeListener {
        public void onOverlayItemStateChanged(int itemId, int overlayFlag, int stateChanged, float value1, float value2, float value3, float value4);
    }
    private static final String LOG_TAG = "OverlayManager";
    private boolean isEditMode;
    /**
     * Offset added to 1 to get the scale during a SCALE drag; set to the selected item's scale
     * minus 1 on each selection, so a drag starts from the current scale.
     */
    private double mLastDistance;
    /**
     * Time used by touch-down hit tests, set by setCurrentTime.
     */
    private int currentTime ;

    public static final int kOverlayType_Text = 0x1;
    public static final int kOverlayType_Sticker = 0x2;
    /**
     * Both type bits, equal to 3, which is also the initial filterFlags.
     */
    public static final int kOverlayType_All        = kOverlayType_Text|kOverlayType_Sticker;

    private List<nexOverlayItem> mOverlayItems;
    /**
     * Cached unmodifiable wrapper of mOverlayItems; reset whenever the list is replaced.
     */
    private List<nexOverlayItem> m_externalView_overlayItems = null;
    private OnOverlayItemStateChangeListener listener;
    /**
     * Items whose onRenderAwake has been called and not yet matched by onRenderAsleep.
     */
    private Set<nexOverlayItem> mActiveRenderLayers = new HashSet<nexOverlayItem >();
    /**
     * Reused by every render pass to hold the items drawn at the current time.
     */
    private List<nexOverlayItem> mRenderInCurrentPass = new ArrayList<nexOverlayItem>();
    /**
     * Deleted items still awake, handed from onTouch to OnLayerRenderer; every access locks on
     * this list.
     */
    private final List<nexOverlayItem> mPendingAsleep = new ArrayList<nexOverlayItem>();

    public void setOnOverlayItemStateChangeListener(OnOverlayItemStateChangeListener _listener) {
        this.listener = _listener;
    }

    /**
     * The first call runs nexOverlayItem.setOutLine() and builds the instance with this context;
     * later calls return it and ignore the argument.
     */
    public static OverlayItemManager getInstance(Context context){
        if(inst == null){
            nexOverlayItem.setOutLine();
            inst = new OverlayItemManager(context);
        }
        return inst;
    }

    /**
     * Returns null until getInstance(Context) has run.
     */
    public static OverlayItemManager getInstance(){
        return inst;
    }

    private OverlayItemManager(Context context){
        this.context = context;
    }

    public void setCurrentTime(int cts){
        currentTime = cts;
    }

    /**
     * Keeps the caller's list itself, so later adds and removes change it; clearing the active set
     * makes OnLayerRenderer call onRenderAwake again for items of the new list.
     */
    public void setOverlayItems(List<nexOverlayItem> items){
        mOverlayItems = items;
        m_externalView_overlayItems = null;
        mActiveRenderLayers.clear();
    }

    /**
     * Id 0 is refused; 0 is also the value createTextLayer, createSticker and
     * getFocusedOverlayItemId return for no item.
     */
    public boolean addOverlay(nexOverlayItem item){
        if(mOverlayItems == null) return false;
        if(item.getId() == 0) return false;

        mOverlayItems.add(item);
        // Re-sorts after every add so the list stays in descending start time; Collections.sort is
        // stable, so equal start times keep insertion order.
        Collections.sort(mOverlayItems, new StartTimeComparator());

        return true;
    }

    /**
     * Linear search returning the first item with this id, or null.
     */
    public nexOverlayItem getOverlay(int id){
        if(mOverlayItems == null) return null;

        Iterator<nexOverlayItem> itr = mOverlayItems.iterator();
        while (itr.hasNext()) {
            nexOverlayItem item = itr.next();
            if(item.getId() == id)
                return item;
        }
        return null;
    }

    public boolean removeOverlay(int id){
        if(mOverlayItems == null) return false;

        boolean isSuccess = false;
        Iterator<nexOverlayItem> itr = mOverlayItems.iterator();
        while (itr.hasNext()) {
            nexOverlayItem item = itr.next();
            if(item.getId() == id) {
                isSuccess = true;
                // Removing through the list inside the loop is followed at once by break, so the
                // iterator is never advanced again; only the first item with the id goes.
                mOverlayItems.remove(item);
                break;
            }
        }
        return isSuccess;
    }

    public void clearOverlay(){
        if(mOverlayItems == null) return;
        mOverlayItems.clear();
    }


    /**
     * The cached read-only view wraps the current list, so it shows later adds and removes on it.
     */
    public List<nexOverlayItem> getOverlayItems(){
        if(mOverlayItems != null) {
            if(m_externalView_overlayItems==null)
                m_externalView_overlayItems = Collections.unmodifiableList(mOverlayItems);
            return m_externalView_overlayItems;
        }
        else
            return null;
    }

    /**
     * Walks the list in order, latest start first, and stops at the first item whose [start, end)
     * window holds pos.mTime and whose area holds the point; onTouch then reads that item's id and
     * hit area from pos. Needs a non-null list.
     */
    public boolean getOverlayHitPoint(nexOverlayItem.HitPoint pos){
        Iterator<nexOverlayItem> itr = mOverlayItems.iterator();
        while (itr.hasNext()) {
            nexOverlayItem item = itr.next();
            if(item.getStartTime() <= pos.mTime &&
                    item.getEndTime() > pos.mTime){
                Log.d(LOG_TAG,"getOverlayHitPoint() 1st");
                if(item.isPointInOverlayItem(pos))    return true;
            }
        }
        return false;
    }

    /**
     * When disabling, drops any gesture in progress and hides the outline, though selectedItem
     * stays set.
     */
    public void setEditMode(int overlayFlags, boolean enable) {

        filterFlags = overlayFlags;

        this.isEditMode = enable;
        if(!this.isEditMode) {
            mode = TouchMode.NONE;
            if(selectedItem != null)    selectedItem.showOutline(false);
        }
    }


    /**
     * Angle in degrees swept from point m to point p around the center. Each direction is
     * atan(dy/dx), plus 180 when dx is negative or plus 360 when only dy is negative, giving
     * 0..360. E.g. center (100,100), m (200,100), p (100,200): m gives 180, p gives
     * atan(-infinity) = -90 + 360 = 270, so the result is 90.
     */
    public double getAngle(int centerX, int centerY, int mx, int my, int px, int py) {
        double degree = 0;
        double oy = centerY - my;
        double ox = centerX - mx;
        double rad = Math.atan(oy / ox);
        degree = rad * (180 / Math.PI);
        if (ox < 0) degree += 180;
        else if (oy < 0) degree += 360;

        double cy = centerY - py;
        double cx = centerX - px;
        rad = Math.atan(cy / cx);
        double _degree = rad * (180 / Math.PI);
        if (cx < 0) _degree += 180;
        else if (cy < 0) _degree += 360;

        double result = _degree - degree;
        if (result < 0) result += 360;
        if (result > 360) result -= 360;

        return result;
    }

    public double getDistance(int x1, int y1, int x2, int y2) {
        // Euclidean length of the drag, e.g. (0,0) to (30,40) gives 50.
        double result = Math.sqrt(Math.pow(Math.abs(x2 - x1),2) + Math.pow(Math.abs(y2 - y1),2));
        if(x1<x2 && y1>y2)    result = 1;
        else if(x1>x2 && y1<y2)result = 1;
        else if(x1>x2 && y1>y2)result *= -1;


        return result;
    }

    private enum TouchMode {
        HIT, ROTATE, SCALE, MOVE, DELETE, NONE
    }

    /**
     * Reused on every touch down; holds the touch point, view size and time for hit tests, plus
     * the item's rotation when a rotate starts.
     */
    nexOverlayItem.HitPoint mPosition = new nexOverlayItem.HitPoint();
    /**
     * NONE means the next down must hit an item to select it; HIT means an item is selected and
     * the next down picks a handle or its body.
     */
    TouchMode mode = TouchMode.NONE;
    /**
     * Last scale applied by a SCALE drag; -1 at first, so the first computed scale always differs
     * and is applied.
     */
    double beforeScale = -1;
    /**
     * Current type flags, 3 (both types) until changed; returned by OnLayerRenderer and getFilter.
     */
    private int filterFlags = 3;

    private nexOverlayItem selectedItem;
    private Context context;
    /**
     * Set when a touch down missed every item, so the matching ACTION_UP is not consumed either.
     */
    private boolean isExit = false;

    /**
     * Returns true to consume the event. DOWN in mode NONE selects the hit item and sets HIT; DOWN
     * in any other mode picks a gesture from the area hit, or deselects on a miss. MOVE applies
     * the gesture. UP ends it, deleting if needed, and sets NONE, except after HIT, where the mode
     * stays HIT so the next down can grab a handle.
     */
    public boolean onTouch(View v, MotionEvent event){
        final int action = event.getAction() & MotionEvent.ACTION_MASK ;
        final float touchMoveX = event.getX();
        final float touchMoveY = event.getY();

        final float viewWidth = v.getWidth();
        final float viewHeight = v.getHeight();

        Log.d(LOG_TAG, "onTouch=" + action + ", mode=" + mode + ", cts=" + currentTime + ",viewWidth=" + viewWidth + ", viewHeight=" + viewHeight);
        // With no list every event is consumed except ACTION_UP.
        if(mOverlayItems == null)    return action!= MotionEvent.ACTION_UP;

        switch ( action ) {
            case MotionEvent.ACTION_DOWN:
                // 새로운 눌림이므로 isExit를 리셋 해준다.
                isExit = false;

                mPosition.mTime = currentTime;
                mPosition.mViewX = touchMoveX;
                mPosition.mViewY = touchMoveY;
                mPosition.mViewWidth = viewWidth;
                mPosition.mViewHeight = viewHeight;
                if (mode == TouchMode.NONE) {
                    if (getOverlayHitPoint(mPosition)) {
                        mode = TouchMode.HIT;
                        // The hit test left the hit item's id in mPosition.
                        nexOverlayItem tempItem = getOverlay(mPosition.getID());
                        boolean stateChanged = false;
                        if(selectedItem != tempItem)
                            stateChanged = true;
                        selectedItem = tempItem;
                        // E.g. a current scale of 1.5 gives an offset of 0.5.
                        mLastDistance = selectedItem.getScaledX() - 1.00f;
                        selectedItem.showOutline(true);

                        // text 인지 아닌지 여부를 리스너에게 전달.
                        if(selectedItem.getOverlayImage().getId().startsWith("TextLayer")) {
                            filterFlags = kOverlayType_Text;
                        }
                        else {
                            filterFlags = kOverlayType_Sticker;
                        }

                        // Only a change of selection is reported, as code 6 with rotation, scale
                        // and position.
                        if (stateChanged && listener != null) {
                            listener.onOverlayItemStateChanged(selectedItem.getId(), filterFlags, 6,
                                    selectedItem.getRotate(), selectedItem.getScaledX(), selectedItem.getPositionX(), selectedItem.getPositionY());
                        }

                    } else {
                        // A down outside every item is not consumed.
                        isExit = true;
                        return false;
                    }
                } else {	//Item 조작 모드
                    if (getOverlayHitPoint(mPosition)) {
                        Log.d(LOG_TAG, "ACTION_DOWN=(" + touchMoveX + ", " + touchMoveY + ", " + viewWidth + ", " + viewHeight + ") was ID = " + mPosition.getID() + ",Pos= " + mPosition.getHitInPosition());
                        // These area codes match those given to the setOutLine*Icon methods:
                        // RightTop rotates, 4 scales, 1 deletes, and any other hit area moves.
                        if (mPosition.getHitInPosition() == RectPosition.RightTop) {
                            mode = TouchMode.ROTATE;
                            // Rotation at gesture start; ACTION_MOVE adds the swept angle to it.
                            mPosition.mRotate = selectedItem.getRotate();
                        } else if (mPosition.getHitInPosition() == 4) {
                            mode = TouchMode.SCALE;
                        } else if (mPosition.getHitInPosition() == 1) {
                            mode = TouchMode.DELETE;
                        } else {
                            mode = TouchMode.MOVE;
                        }
                    } else {
                        Log.d(LOG_TAG, "ACTION_DOWN = (" + touchMoveX + ", " + touchMoveY + ", " + viewWidth + ", " + viewHeight + ") was not hit.");
                        // A down that misses while an item is selected clears the selection.
                        mode = TouchMode.NONE;
                        if(selectedItem != null)
                            selectedItem.showOutline(false);
                        selectedItem = null;
                        isExit = true;
                        return false;
                    }

                }
                break;

            case MotionEvent.ACTION_UP:
                // A tap that only selected (HIT) changes nothing, so the outline stays and the
                // next down can start a gesture.
                if(mode != TouchMode.HIT) {
                    if(selectedItem!=null)
                        selectedItem.showOutline(false);
                    if(mode==TouchMode.DELETE) {
                        Log.d(LOG_TAG, "ACTION_UP = (" + selectedItem.getId()+ ") delete.");
                        // If the deleted item was awake in the renderer, it is queued under the
                        // queue's lock so the next OnLayerRenderer calls onRenderAsleep on it.
                        removeOverlay(selectedItem.getId());
                        if(mActiveRenderLayers.remove(selectedItem)) {
                            synchronized (mPendingAsleep) {
                                mPendingAsleep.add(selectedItem);
                            }
                        }
                        if (listener != null) {
                            listener.onOverlayItemStateChanged(selectedItem.getId(), filterFlags, 4,
                                    selectedItem.getRotate(), selectedItem.getScaledX(), selectedItem.getPositionX(), selectedItem.getPositionY());
                        }
                        // After a delete, the first remaining item, the one with the latest start
                        // time, becomes the selection and is reported as code 6; with none left
                        // the selection is cleared.
                        if(getOverlayItems().size()>0){
                            selectedItem = getOverlayItems().get(0);
                            mode = TouchMode.HIT;
                            mLastDistance = selectedItem.getScaledX() - 1.00f;
                            selectedItem.showOutline(true);

                            if (listener != null) {
                                listener.onOverlayItemStateChanged(selectedItem.getId(), filterFlags, 6,
                                        selectedItem.getRotate(), selectedItem.getScaledX(), selectedItem.getPositionX(), selectedItem.getPositionY());
                            }
                        }else{
                            mode = TouchMode.NONE;
                            selectedItem = null;
                        }
                    }else{
                        mode = TouchMode.NONE;
                    }

                    // 눌림이 아이템 밖에서 시작된 경우에는 UP 이벤트를 소비하지 않는다.
                    if (isExit) {
                        return false;
                    }

                }
                break;

            case MotionEvent.ACTION_MOVE:
                Log.d(LOG_TAG, "ACTION_MOVE = (" + touchMoveX + "," + touchMoveY + "), mode = " + mode + ", view width: " + viewWidth + ", height: " + viewHeight);

                if (mode == TouchMode.MOVE) {
                    selectedItem.showOutline(true);
                    // Position is sent as fractions of the view size, e.g. x 540 in a 1080-wide
                    // view gives 0.5.
                    selectedItem.movePosition(touchMoveX/viewWidth, touchMoveY/viewHeight);
                    if(listener != null) {
                        listener.onOverlayItemStateChanged(selectedItem.getId(), filterFlags, 2, selectedItem.getPositionX(), selectedItem.getPositionY(), 0, 0);
                    }
                } else if (mode == TouchMode.ROTATE) {
                    // Angle swept around the item center from the down point to the current point.
                    int newrotate = (int)getAngle(mPosition.getCenterX(),mPosition.getCenterY(),
                            (int)mPosition.mViewX, (int)mPosition.mViewY, (int)touchMoveX, (int)touchMoveY);

                    Log.d(LOG_TAG, "View XY(" + mPosition.mViewX + ", " + mPosition.mViewY + "), Event XY (" + touchMoveX + ", " + touchMoveY + ") -> getAngle(" + newrotate + ")");

                    // Added to the starting rotation and wrapped once, e.g. 300 + 90 = 390 becomes
                    // 30.
                    newrotate += mPosition.mRotate;
                    if (newrotate >= 360) {
                        newrotate -= 360;
                    }
                    selectedItem.setRotate(newrotate);
                    if(listener != null) {
                        listener.onOverlayItemStateChanged(selectedItem.getId(), filterFlags, 1, selectedItem.getRotate(),0,0,0);
                    }
                } else if (mode == TouchMode.SCALE) {
                    double distance = getDistance((int)mPosition.mViewX, (int)mPosition.mViewY, (int)touchMoveX, (int)touchMoveY);
                    // Each pixel of drag adds 0.003, e.g. offset 0.5 and a 100-pixel drag give
                    // 0.8, so a scale of 1.80.
                    distance = mLastDistance + (distance * 0.003f);
                    // A combined value of exactly 0 means scale 1; the event is consumed without a
                    // change.
                    if( distance == 0) {
                        return true;
                    }

                    // Rounds to two decimals; Locale.US keeps '.' as the separator, so parseFloat
                    // can read the string back.
                    float scale = Float.parseFloat(String.format(Locale.US, "%.2f",(float)(1+distance)));

                    // The scale is kept within [0.25, maxScale].
                    if(scale<=0.25f){
                        scale=0.25f;
                    }

                    float maxScale = selectedItem.maxScale();
                    if(scale > maxScale)
                        scale = maxScale;

                    // Applies and reports the scale (code 0) only when the rounded value changed
                    // since the previous move.
                    if(beforeScale != scale) {
                        Log.d(LOG_TAG, "TouchMode.SCALE -> View XY(" + mPosition.mViewX + ", " + mPosition.mViewY + "), Event XY (" + touchMoveX + ", " + touchMoveY + ") -> getDistance(" + distance + "), scale(" + scale + ")");
                        selectedItem.showOutline(true);
                        selectedItem.setScale(scale, scale);
                        if(listener != null) {
                            listener.onOverlayItemStateChanged(selectedItem.getId(), filterFlags, 0, selectedItem.getScaledX(),0,0,0);
                        }
                    }
                    beforeScale = (double) scale;
                } else {
                    break;
                }
                break;
        }
        return true;
    }

    /**
     * Called once per render pass. Deleted items are put to sleep first; then items whose [start,
     * end) window now holds the renderer's time are woken, and items that left it are put to
     * sleep, so each item gets one awake before its renders. Returns filterFlags, or 0 with no
     * list.
     */
    public int OnLayerRenderer(LayerRenderer renderer){
        Log.d(LOG_TAG,"OnLayerRenderer start isEditMode=" + isEditMode);
        // Runs before the list check, so queued items are put to sleep even when no list is set.
        synchronized (mPendingAsleep) {
            for (nexOverlayItem removed : mPendingAsleep) {
                removed.onRenderAsleep(renderer);
            }
            mPendingAsleep.clear();
        }
        if(mOverlayItems == null)    return 0;
        int time = 0;
        List<nexOverlayItem> render = mRenderInCurrentPass;
        render.clear();

        // With an empty list the time stays 0 and nothing is drawn.
        if(mOverlayItems.size() > 0) {
            time = renderer.getCurrentTime();
            Iterator<nexOverlayItem> iterator = mOverlayItems.iterator();
            while (iterator.hasNext()) {
                nexOverlayItem item = iterator.next();
                int startTime = item.getStartTime();
                int endTime = item.getEndTime();
                boolean alreadyActive = mActiveRenderLayers.contains(item);
                Log.d(LOG_TAG,"[" + item.getId() + "]LayerRenderCallback getStartTime()=" + item.getStartTime() + ", time=" + time + ", getEndTime()=" + item.getEndTime() );
                // End time is exclusive, as in the hit test.
                if(startTime  <=time && endTime > time ) {
                    if(!alreadyActive) {
                        mActiveRenderLayers.add(item);
                        item.onRenderAwake(renderer);
                    }
                    mRenderInCurrentPass.add(item);
                } else {
                    if(alreadyActive) {
                        mActiveRenderLayers.remove(item);
                        item.onRenderAsleep(renderer);
                    }
                }
            }
        }
        // Z 순서대로 정렬해서 랜더링한다.
        Collections.sort(mRenderInCurrentPass, layerZOrderComparator);

        // Items are rendered from lowest to highest z.
        int renderCount = mRenderInCurrentPass.size();
        for(int i=0; i<renderCount; i++) {
            nexOverlayItem item = mRenderInCurrentPass.get(i);
            Log.d(LOG_TAG,"[" + item.getId() + "]mRenderInCurrentPass getStartTime()=" + item.getStartTime() + ", time=" + currentTime + ", getEndTime()=" + item.getEndTime() );
            item.onRender(renderer);
        }

        return filterFlags;
    }

    /**
     * The icon codes here match the area codes onTouch checks on touch down.
     */
    public void setOutLineRotateIcon(int res ){ nexOverlayItem.setOutLineIcon(context,RectPosition.RightTop, res);}
    public void setOutLineScaleIcon(int res ){nexOverlayItem.setOutLineIcon(context,4, res);}
    public void setOutLineDeleteIcon(int res ){nexOverlayItem.setOutLineIcon(context,1, res);}

    /**
     * Builds a text item, adds it, selects it in HIT mode, reports code 7 and returns its id, or 0
     * when no list is set.
     */
    public int createTextLayer(String text){
        if(mOverlayItems == null)   return 0;
        OverlayText overlayText = new OverlayText(context, text, 50);
        nexOverlayItem item = new nexOverlayItem(overlayText,0,true,0.5f,0.5f,0,6000);
        addOverlay(item);
        if(selectedItem != null)   selectedItem.showOutline(false);
        selectedItem = item;
        mode = TouchMode.HIT;
        mLastDistance = selectedItem.getScaledX() - 1.00f;
        selectedItem.showOutline(true);
        if(listener != null) {
            listener.onOverlayItemStateChanged(item.getId(), kOverlayType_Text, 7, 0.5f, 0.5f, 0, 0);
        }
        Log.d(LOG_TAG, "createTextLayer image id="+item.getOverlayImage().getId());
        return item.getId();
    }

    public boolean setFocus(int itemId)
    {
        nexOverlayItem item = getOverlay(itemId);
        if (item == null)   {
            return false;
        }
        // Text 인지 여부를 판단을 해서 그에 따라서 Overlay Flag가 바뀌어야 한다.
        int overlayFlag;
        // Only an id exactly equal to "TextLayer" counts as text here.
        if (item.getOverlayImage().getId().compareTo("TextLayer") != 0)
            overlayFlag = kOverlayType_Sticker;
        else
            overlayFlag = kOverlayType_Text;

        // OverlayFlags를 변경한다.
        filterFlags = overlayFlag;

        // Computed before selectedItem changes so the listener hears only of a real change.
        boolean stateChanged = (selectedItem != item);
        if(selectedItem != null)   selectedItem.showOutline(false);
        selectedItem = item;
        mode = TouchMode.HIT;
        mLastDistance = selectedItem.getScaledX() - 1.00f;
        selectedItem.showOutline(true);
        if(stateChanged && listener != null) {
            listener.onOverlayItemStateChanged(selectedItem.getId(), overlayFlag, 6,
                    selectedItem.getRotate(), selectedItem.getScaledX(), selectedItem.getPositionX(), selectedItem.getPositionY());
        }
        return true;
    }

    /**
     * Same flow as createTextLayer, with an image taken from the preset by file name and reported
     * with kOverlayType_Sticker and scale 1.0.
     */
    public int createSticker(String filename){
        if(mOverlayItems == null) {
            return 0;
        }

        nexOverlayImage ximage = nexOverlayPreset.getOverlayPreset(context).getOverlayImage(filename);

        Log.d(LOG_TAG,"overlayImage duration=" + ximage.getDefaultDuration());
        nexOverlayItem item = new nexOverlayItem(ximage,0,true,0.5f,0.5f,0,6000);
        addOverlay(item);
        if(selectedItem != null) selectedItem.showOutline(false);
        selectedItem = item;
        mode = TouchMode.HIT;
        mLastDistance = selectedItem.getScaledX() - 1.00f;
        selectedItem.showOutline(true);
        if(listener != null) {
            listener.onOverlayItemStateChanged(item.getId(), kOverlayType_Sticker, 7, 0, 1.0f, 0, 0);
        }
        Log.d(LOG_TAG, "createSticker image id="+item.getOverlayImage().getId());
        return item.getId();
    }

    /**
     *
     * @return type of overlay filter. the value will be kOverlayType_Text, kOverlayType_Sticker or kOverlayType_All
     */
    public int getFilter()
    {
        return filterFlags;
    }

    /**
     *
     * @return 0 if there is no focused item, otherwise kOverlayType_Text or kOverlayType_Sticker
     */
    public int getFocusedOverlayItemType() {
        if (selectedItem == null)   return 0;
        // Exact match on the id, as in setFocus.
        if (selectedItem.getOverlayImage().getId().compareTo("TextLayer") == 0)
            return kOverlayType_Text;
        return kOverlayType_Sticker;
    }

    public int getFocusedOverlayItemId()
    {
        if (selectedItem == null)
            return 0;
        return selectedItem.getId();
    }

    /**
     * Returns the overlay image as a TextLayer only when its id is exactly "TextLayer"; null with
     * no list, no such item or another type.
     */
    public TextLayer getTextImage(int overlayID){
        if(mOverlayItems == null) return null;
        nexOverlayItem item = getOverlay(overlayID);
        if(item == null) return null;

        if(item.getOverlayImage().getId().compareTo("TextLayer")==0)
            return (TextLayer) item.getOverlayImage();
        else
            return null;
    }

    /**
     * Used by addOverlay; putting later-starting items first makes them win hit tests and become
     * the selection after a delete.
     */
    private class StartTimeComparator implements Comparator<nexOverlayItem> {

        @Override
        public int compare(nexOverlayItem lhs, nexOverlayItem rhs) {
            return compareStartTime(lhs, rhs);
        }

        private int compareStartTime(nexOverlayItem o1, nexOverlayItem o2) {
            return ( (o1.getStartTime()>o2.getStartTime())? -1 :	//start time 늦은것이 우선
                    (o1.getStartTime()<o2.getStartTime()) ? 1 : 0 );
        }
    }
    /**
     * Ascending z order for OnLayerRenderer; returns only -1, 0 or 1.
     */
    private static Comparator<nexOverlayItem> layerZOrderComparator = new Comparator<nexOverlayItem>() {

        @Override
        public int compare(nexOverlayItem lhs, nexOverlayItem rhs) {
            return compareZOrder(lhs, rhs);
        }

        private int compareZOrder(nexOverlayItem lhs, nexOverlayItem rhs) {
            int result = lhs.getZOrder() - rhs.getZOrder();
            if (result < 0) {
                return -1;
            } else if (result > 0) {
                return 1;
            } else {
                return 0;
            }
        }
    };
}
