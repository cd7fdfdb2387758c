/*
 * Keeps an editable collage as a list of rectangular frames on a layer of config.layout.layerWidth
 * by layerHeight units, and maps touches given in view pixels onto that layer by scaling with the
 * view size. Touch handling first picks a focused frame and an edge or corner code (setFocus,
 * focusedFrameForMoveTo); moveTo then drags that edge across the frames, clamped to moveToMargin,
 * which getGuideLine and onDraw read back. Frames are added by splitting an existing one (split,
 * createRandomFrame) and joined by removeLine, with addFrame choosing each new frame's palette
 * color. Drawing goes through a Canvas (onDraw) or a LayerRenderer, with drag-and-drop state set
 * by startDrag, moveDrag and endDrop. Layouts round-trip as JSON through SaveDataFormat, and
 * loadData reattaches the current sources to restored frames in order.
 */
package com.lanlaza.collage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.lanlaza.collage.impl.Frame;
import com.lanlaza.collage.impl.SaveDataFormat;
import com.lanlaza.collage.utils.LayerDrawUtils;
import com.lanlaza.kminternal.nexvideoeditor.LayerRenderer;
import com.lanlaza.nexeditorsdk.nexOverlayItem;

import java.util.ArrayList;
import java.util.List;

public class CollageLayout {
    private static final String LOG_TAG = "CollageLayout";
    /**
     * Only stored and returned here; no method in this class draws or saves it, and the same holds
     * for fgImage.
     */
    private Source bgSource = null;
    Config config;
    private Source fgImage;
    /**
     * split and createRandomFrame refuse to add a frame once the list size equals this; loadData
     * does not check it.
     */
    private static final int maxFrameCount = 9;
    /**
     * Default palette for new frames, used when config.layout.basicColor is null or empty.
     */
    private static final int[] basicColor = new int[]{0xFFff0000, 0xFF0000ff, 0xFFffff00};
    private Rect bgStartRect = new Rect(0,0, 100000, 100000);
    private Rect bgEndRect = new Rect(0,0,100000, 100000);
    /**
     * Index into the active palette of the color the next differently colored frame receives;
     * addFrame advances it and wraps to 0.
     */
    private int selectColor = 0;

    /**
     * List order decides which frame wins any hit test, since every lookup here returns the first
     * match.
     */
    List<Frame> frames = new ArrayList<Frame>();
    private List<nexOverlayItem> mOverlayItems = new ArrayList<nexOverlayItem>();
    /**
     * Can name a frame no longer in the list, for example after removeLine; getFocusedFrame then
     * falls back to the last frame.
     */
    long focusedFrameId = 0;   //    focused frame id
    /**
     * Holds the code hitDetail returned: moveTo, getGuideLine and OnLayerRenderer treat 16, 2, 64
     * and 3 as corners and 19, 18, 66 and 67 as edges; setFocus(long) sets 256, which none of them
     * handle, and 0 means nothing is focused.
     */
    int focusedElement = 0;    //    Linetype

    /**
     * View size in pixels; every touch coordinate is divided by these and multiplied by the layer
     * size to reach layer units.
     */
    int viewWidth;
    int viewHeight;
    /**
     * Allowed range, in layer units, for the edge being dragged; moveTo recomputes it, and
     * marginReset marks it unset with right and bottom of 0xFFFFFF.
     */
    Rect moveToMargin = new Rect();

    /**
     * Turns on the green outline of the focused frame's active sides in OnLayerRenderer.
     */
    private boolean drawFocusLine = false;

    /**
     * While set, OnLayerRenderer draws only the focused frame, through its edit-mode renderer.
     */
    boolean editMode = false;
    /**
     * Set between startDrag and endDrop; both drawing paths then darken frames not under the drag
     * point.
     */
    boolean dragAndDrop;
    /**
     * Last drag point in view pixels, as given to moveDrag; converted to layer units where a hit
     * test needs it.
     */
    float moveDragViewX;
    float moveDragViewY;

    /**
     * The listener and sizes must be set before addFrame, because the new frame receives notify
     * and is sized with viewWidth and viewHeight. The first frame covers the whole layer and
     * becomes focused; passing basicColor[0] makes addFrame give it white when the active palette
     * starts with that color, leaving the palette index at 0.
     */
    public CollageLayout(int viewWidth, int viewHeight,Frame.OnFrameChangeListener notify) {
        config = Config.getInstance();

        this.notify = notify;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        marginReset();
        focusedFrameId = addFrame(new Rect(0,0,config.layout.layerWidth,config.layout.layerHeight), basicColor[selectColor]);
    }

    /**
     * Same as the singleton constructor but with a caller-supplied config, which every frame
     * shares.
     */
    public CollageLayout(Config config, int viewWidth, int viewHeight, Frame.OnFrameChangeListener notify) {
        this.config = config;
        this.notify = notify;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        marginReset();
        focusedFrameId = addFrame(new Rect(0,0,config.layout.layerWidth,config.layout.layerHeight), basicColor[selectColor]);
    }

    /**
     * Rebuilds a layout from JSON in the SaveDataFormat shape, parsed with Gson; the saved config
     * becomes this layout's config.
     */
    public CollageLayout(String saveData, int viewWidth, int viewHeight, Frame.OnFrameChangeListener notify) {

        Gson gson = new Gson();
        SaveDataFormat saveDataFormat = gson.fromJson(saveData, SaveDataFormat.class);

        this.config = saveDataFormat.config;
        this.notify = notify;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        // frames is still empty here, so loadData has no sources to reattach and every restored
        // frame starts without one; loadData also sizes each frame.
        loadData(saveDataFormat);
        // viewWidth and viewHeight were already assigned and the layer size comes from the same
        // config, so nothing differs and this only stores the view size again.
        setViewSize(config.layout.layerWidth,config.layout.layerHeight, viewWidth, viewHeight);

        // With an empty saved list, focusedFrameId stays 0 and getFocusedFrame has no frame to
        // fall back to.
        if ( frames.size() > 0) {
            this.focusedFrameId = frames.get(0).getId();
        }
    }

    /**
     * Passed to each Frame this class creates, in addFrame and loadData.
     */
    private Frame.OnFrameChangeListener notify;

    /**
     * Appends a frame at pos and returns its id. argbColor is the color of the frame being split:
     * if it equals the palette color at selectColor, the new frame is white and the index stays;
     * otherwise it takes that palette color and the index advances. Example with red, blue, yellow
     * and index 1: splitting a red frame gives blue and index 2, while splitting a blue frame
     * gives white and index stays 1.
     */
    private long addFrame(Rect pos, int argbColor) {
        int [] basicColors = basicColor;
        // A non-empty palette in the config replaces the default one.
        if ( config.layout.basicColor != null && config.layout.basicColor.length > 0 ) {
            basicColors = config.layout.basicColor;
        }
        if ( basicColors[selectColor] == argbColor ) {
            argbColor = 0xFFffffff;
        } else {
            argbColor = basicColors[selectColor];
            selectColor++;
            if ( selectColor >= basicColors.length )
                selectColor = 0;
        }

        frames.add(new Frame(pos, config, argbColor, notify));
        // The new frame is sized for the current layer and view before its id is read from the end
        // of the list.
        frames.get(frames.size()-1).OnSizeChanged(config.layout.layerWidth,config.layout.layerHeight,viewWidth,viewHeight, false);
        return frames.get(frames.size()-1).getId();
    }

    /**
     * set background
     * @param source
     */
    public void setBackGroundSource(Source source) {
        this.bgSource = source;
    }
    /**
     * get background
     * @return
     */
    public Source getBackGroundSource() {
        return this.bgSource;
    }

    /**
     * set foreground
     * @param source
     */
    public void setForeGroundSource(Source source) {
        this.fgImage = source;
    }
    /**
     * get foreground
     * @return
     */
    public Source getForeGroundSource() {
        return this.fgImage;
    }

    /**
     * Puts the source into the frame with this id, replacing any it held; false when no frame has
     * the id.
     */
    public boolean addSource(long frameId,Source cellSource) {
        for (Frame frame : this.frames) {
            if (frame.getId() == frameId) {
                frame.setSource(cellSource);
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the first empty frame in list order. When every frame holds a source,
     * createRandomFrame splits the largest frame and the appended frame, last in the list,
     * receives it. Returns 0 when no frame could be added, either at the frame limit or when the
     * split yields nothing.
     */
    public long addSource(Source cellSource) {
        for (Frame frame : this.frames) {
            if (frame.getSource() == null) {
                frame.setSource(cellSource);
                return frame.getId();
            }
        }

        if ( createRandomFrame() ) {
            Frame frame = this.frames.get(this.frames.size() - 1);
            frame.setSource(cellSource);
            return frame.getId();
        }

        return 0;
    }

    /**
     * Matches by reference and empties every frame holding this source, returning how many were
     * emptied; the frames themselves stay in place.
     */
    public int removeSource(Source cellSource) {
        int count = 0;
        for (Frame frame : this.frames) {
            if (frame.getSource() == cellSource) {
                frame.setSource(null);
                count++;
            }
        }
        return count;
    }

    public Config getConfig() {
        return this.config;
    }

    /**
     * Assigns the config field on each frame directly; no frame is resized here.
     */
    public void changeConfig(Config newConfig) {
        this.config = newConfig;
        for (Frame frame : this.frames) {
            frame.config = this.config;
        }
    }

    /**
     * Resets to a single frame covering the whole layer, focused and colored as in the
     * constructors; sources held by the removed frames leave the layout with them.
     */
    public void clear() {
        marginReset();
        frames.clear();
        focusedElement = 0;
        selectColor = 0;
        focusedFrameId = addFrame(new Rect(0,0,config.layout.layerWidth,config.layout.layerHeight), basicColor[selectColor]);
    }

    public long getFocusedFrameId() {
        return focusedFrameId;
    }
    /**
     * get focused element
     * @return
     */
    public int getFocusedElement() {

        return focusedElement;
    }

    public int getLayerWidth() {
        return config.layout.layerWidth;
    }

    public int getLayerHeight() {
        return config.layout.layerHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }
    /**
     * set view size
     * @param layerWidth
     * @param layerHeight
     * @param viewWidth
     * @param viewHeight
     */
    public void setViewSize(int layerWidth, int layerHeight, int viewWidth, int viewHeight) {
        // Any difference in view or layer size resizes every frame with the values passed in;
        // config.layout keeps its own layer size, so only the frames see a new one.
        if (this.viewWidth != viewWidth || this.viewHeight != viewHeight
                || config.layout.layerWidth != layerWidth || config.layout.layerHeight != layerHeight) {

            if (config.layout.layerWidth != layerWidth|| config.layout.layerHeight != layerHeight) {

                for (Frame frame : frames) {
                    frame.OnSizeChanged(layerWidth, layerHeight, viewWidth, viewHeight, false);
                }

            } else {
                for (Frame frame : frames) {
                    frame.OnSizeChanged(layerWidth, layerHeight, viewWidth, viewHeight, false);
                }
            }

        }
        // Stored even when nothing changed, so later coordinate conversions use this view size.
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /**
     * Returns the frame matching focusedFrameId. If none matches, focus moves to the last frame in
     * the list and that frame is returned; with an empty list frames.get(-1) throws
     * IndexOutOfBoundsException.
     */
    public Frame getFocusedFrame() {

        for (Frame frame : frames) {
            if (frame.getId() == focusedFrameId) {
                return frame;
            }
        }
        focusedFrameId = frames.get(frames.size()-1).getId();
        return frames.get(frames.size()-1);

    }

    /**
     * get frame
     * @param x
     * @param y
     * @return
     */
    public Frame getFrame(float x, float y) {
        // View pixels to layer units: with a 1920-unit layer in a 960-pixel view, x = 300 maps to
        // 600.
        float viewX = this.config.layout.layerWidth * x / this.viewWidth;
        float viewY = this.config.layout.layerHeight * y / this.viewHeight;

        // The first frame containing the point wins; null when none does.
        for (Frame frame : frames) {
            if (frame.hit(viewX, viewY)) {
                return frame;
            }
        }
        return null;
    }

    /**
     * True only when the first frame under the point is not the focused one; a point over the
     * focused frame or over no frame gives false.
     */
    boolean isOutFocusedFrame(float x, float y) {
        float viewX = this.config.layout.layerWidth * x / this.viewWidth;
        float viewY = this.config.layout.layerHeight * y / this.viewHeight;

        for (Frame frame : frames) {
            if (frame.hit(viewX, viewY)) {

                if ( frame.getId() != this.focusedFrameId ) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    public Frame getFrame(long id) {
        for (Frame frame : frames) {
            if (frame.getId() == id) {
                return frame;
            }
        }
        return null;
    }

    public Frame getFrameBySource(Source source) {
        for (Frame frame : frames) {
            if (frame.getSource() == source) {
                return frame;
            }
        }
        return null;
    }

    /**
     * Layer rectangle to view pixels: with a 1000-unit layer in a 500-pixel view, left 200 becomes
     * 100. A null frame yields an all-zero RectF.
     */
    public RectF getViewPosition(Frame frame) {
        RectF viewRect = new RectF();
        if (frame != null) {
            viewRect.left = (float) frame.position.left * this.viewWidth / this.config.layout.layerWidth;
            viewRect.right = (float) frame.position.right * this.viewWidth / this.config.layout.layerWidth;
            viewRect.top = (float) frame.position.top * this.viewHeight / this.config.layout.layerHeight;
            viewRect.bottom = (float) frame.position.bottom * this.viewHeight / this.config.layout.layerHeight;
        }
        return viewRect;
    }

    /**
     * An unknown id reaches getViewPosition(Frame) as null and so yields an all-zero RectF.
     */
    public RectF getViewPosition(long id) {
        RectF viewRect = new RectF();
        Frame frame = getFrame(id);
        return getViewPosition(frame);
    }

    public int getFrameCount() {

        return this.frames.size();
    }

    /**
     * set focused sub area
     * @param touchX
     * @param touchY
     * @param tolerance
     * @return
     */
    public int setFocus(float touchX, float touchY, float tolerance) {
        float viewX = this.config.layout.layerWidth * touchX / this.viewWidth;
        float viewY = this.config.layout.layerHeight * touchY / this.viewHeight;

        // focusedElement is overwritten for each frame tried, so when no frame reports a hit it
        // ends at 0 and focusedFrameId is left unchanged; with no frames both fields keep their
        // old values.
        for (Frame frame : frames) {
            this.focusedElement = frame.hitDetail(viewX, viewY, tolerance);
            if (this.focusedElement != 0) {
                this.focusedFrameId = frame.getId();
                return this.focusedElement;
            }
        }
        //    focused element not found
        return this.focusedElement;
    }

    /**
     * Focuses a whole frame with code 256, which moveTo rejects and for which getGuideLine returns
     * two null entries; an unknown id returns 0 and leaves focus unchanged.
     */
    public int setFocus(long frameId) {
        for (Frame frame : frames) {
            if (frame.getId() == frameId) {
                this.focusedFrameId = frameId;
                this.focusedElement = 256;
                return this.focusedElement;
            }
        }
        return 0;
    }

    /**
     * set focused frame sub area for move, swap
     * @param touchX
     * @param touchY
     * @param tolerance
     * @return
     */
    public int focusedFrameForMoveTo(float touchX, float touchY, float tolerance) {
        float viewX = this.config.layout.layerWidth * touchX / this.viewWidth;
        float viewY = this.config.layout.layerHeight * touchY / this.viewHeight;

        int focusedElement = 0;
        long focusedFrameId = 0;
        // A line hit is kept but may be replaced by a later frame's line hit, while a corner hit
        // ends the scan, so a corner takes precedence over any line found before it.
        for (Frame frame : frames) {
            int select = frame.hitDetail(viewX, viewY, tolerance);
            if (RectPosition.isLine(select)) {
                focusedElement = select;
                focusedFrameId = frame.getId();
            } else if (RectPosition.isCorner(select)) {
                focusedElement = select;
                focusedFrameId = frame.getId();
                break;
            }
        }
        // The fields change only on a hit, and a frame whose id is 0 counts as no hit; otherwise 0
        // is returned and the previous focus remains.
        if (focusedFrameId == 0) {
            return 0;
        } else {
            this.focusedElement = focusedElement;
            this.focusedFrameId = focusedFrameId;
        }
        return this.focusedElement;
    }

    /**
     * Drags the focused edge or corner to the touch point. frameLine is the x of the vertical edge
     * to move and frameLine2 the y of the horizontal edge, with -1 leaving that axis alone.
     * Returns false when the focus is no edge or corner, when the edge lies on the layer border,
     * or when the point had to be clamped, though a clamped move is still applied.
     */
    public boolean moveTo(float touchX, float touchY) {
        boolean change = true;
        float viewX = this.config.layout.layerWidth * touchX / this.viewWidth;
        float viewY = this.config.layout.layerHeight * touchY / this.viewHeight;

        int frameLine = -1;
        int frameLine2 = -1;
        switch (this.focusedElement) {
            case 16: {  // top left
                frameLine = getFocusedFrame().getPosition().left;
                frameLine2 = getFocusedFrame().getPosition().top;
                break;
            }
            case 3: {   // bottom left
                frameLine = getFocusedFrame().getPosition().left;
                frameLine2 = getFocusedFrame().getPosition().bottom;
                break;
            }
            case 64: {  // bottom right
                frameLine = getFocusedFrame().getPosition().right;
                frameLine2 = getFocusedFrame().getPosition().bottom;
                break;
            }
            case 2: {   // top right
                frameLine = getFocusedFrame().getPosition().right;
                frameLine2 = getFocusedFrame().getPosition().top;
                break;
            }
            case 19: {  // left line
                frameLine = getFocusedFrame().getPosition().left;
                break;
            }
            case 18: {  // top line
                frameLine2 = getFocusedFrame().getPosition().top;
                break;
            }
            case 66: {  // right line
                frameLine = getFocusedFrame().getPosition().right;
                break;
            }
            case 67: {  // bottom line
                frameLine2 = getFocusedFrame().getPosition().bottom;
                break;
            }
            default:
                return false;
        }


        // The range starts as the whole layer and is narrowed by the margin of every frame that
        // isSelect reports for these edge coordinates; Rect.intersect leaves the rectangle
        // unchanged when the two do not overlap.
        moveToMargin.set(0, 0, this.config.layout.layerWidth, this.config.layout.layerHeight);
        

        for (Frame frame : frames) {
            if ( frame.isSelect(frameLine, frameLine2) ) {
                Rect margin = frame.marginPosition(frameLine, frameLine2, this.config.layout.layerWidth, this.config.layout.layerHeight);
                Log.d(LOG_TAG, "margin ="+margin.toString());
                moveToMargin.intersect(margin);
                Log.d(LOG_TAG, "margin total ="+moveToMargin.toString());
            }
        }
        // Keeps the moved edge one unit inside each bound found; for example a range of 200 to 800
        // becomes 201 to 799.
        moveToMargin.left += 1;
        moveToMargin.top    += 1;
        moveToMargin.right -= 1;
        moveToMargin.bottom -= 1;

        // An edge at 0 or at the layer width or height is the outer border and is not moved, while
        // -1 for an unused axis passes the test. Example: a top-line drag (18) on a frame whose
        // top is 0 returns false.
        if ( frameLine != 0 && frameLine != config.layout.layerWidth
                && frameLine2 != 0 && frameLine2 != config.layout.layerHeight ) {

            // Clamp into the range: with a range of 201 to 799, a touch mapped to 150 moves the
            // edge to 201 and the method returns false.
            if (frameLine >= 0) {
                if (moveToMargin.left > viewX) {
                    viewX = moveToMargin.left;
                    change = false;
                }

                if (moveToMargin.right < viewX) {
                    viewX = moveToMargin.right;
                    change = false;
                }
            }

            if (frameLine2 >= 0) {
                if (moveToMargin.top > viewY) {
                    viewY = moveToMargin.top;
                    change = false;
                }

                if (moveToMargin.bottom < viewY) {
                    viewY = moveToMargin.bottom;
                    change = false;
                }
            }

            // Every frame is passed the old edge coordinate and the new value, not only the
            // focused frame; fitScreen runs on each frame after its update.
            for (Frame frame : frames) {
                if (frameLine >= 0) {
                    frame.moveToHorizontal(frameLine, viewX);
                }
                if (frameLine2 >= 0) {
                    frame.moveToVertical(frameLine2, viewY);
                }
                frame.fitScreen();
            }
        } else {
            return false;
        }

        return change;
    }

    /**
     * 0xFFFFFF in right is the unset marker that onDraw tests before outlining the range; moveTo
     * replaces it with real layer bounds.
     */
    public void marginReset() {
        this.moveToMargin.left      = 0;
        this.moveToMargin.right     = 0xFFFFFF;
        this.moveToMargin.top       = 0;
        this.moveToMargin.bottom    = 0xFFFFFF;
    }

    /**
     * Returns, in view pixels, a vertical guide in lines[0] and a horizontal guide in lines[1],
     * each 2 pixels thick and spanning the view. A guide is placed on the range bound the point
     * lies within 80 layer units of, the left or top bound checked first; otherwise the entry is
     * an empty RectF. A focus that is no edge or corner returns both entries null.
     */
    public RectF[] getGuideLine(float touchX, float touchY) {
        RectF[] lines = new RectF[2];
        float viewX = this.config.layout.layerWidth * touchX / this.viewWidth;
        float viewY = this.config.layout.layerHeight * touchY / this.viewHeight;

        float viewScaleH = (float)this.viewWidth / this.config.layout.layerWidth;
        float viewScaleV = (float)this.viewHeight / this.config.layout.layerHeight;

        switch (this.focusedElement) {
            case 16:    // top left
            case 2:     // top right
            case 64:    // bottom right
            case 3:     // bottom left
            {

                // Example: range left 201 and a point at x 250 give 281 > 250, so the guide sits
                // at 201 times the horizontal scale.
                if (moveToMargin.left + 80 > viewX) {
                    lines[0] = new RectF(moveToMargin.left * viewScaleH - 1.0f, 0, moveToMargin.left * viewScaleH + 1.0f, this.config.layout.layerHeight * viewScaleV);
                } else if (moveToMargin.right - 80 < viewX) {
                    lines[0] = new RectF(moveToMargin.right * viewScaleH - 1.0f, 0, moveToMargin.right * viewScaleH + 1.0f, this.config.layout.layerHeight * viewScaleV);
                } else {
                    lines[0] = new RectF();
                }

                if (moveToMargin.top + 80 > viewY) {
                    lines[1] = new RectF(0, moveToMargin.top * viewScaleV - 1.0f, this.config.layout.layerWidth * viewScaleH, moveToMargin.top * viewScaleV + 1.0f);
                } else if (moveToMargin.bottom - 80 < viewY) {
                    lines[1] = new RectF(0, moveToMargin.bottom * viewScaleV - 1.0f, this.config.layout.layerWidth * viewScaleH, moveToMargin.bottom * viewScaleV + 1.0f);
                } else {
                    lines[1] = new RectF();
                }
                break;
            }

            // A left or right edge moves only horizontally, so only the vertical guide can appear.
            case 19: {  // left line
                if (moveToMargin.left + 80 > viewX) {
                    lines[0] = new RectF(moveToMargin.left * viewScaleH - 1.0f, 0, moveToMargin.left * viewScaleH + 1.0f, this.config.layout.layerHeight * viewScaleV);
                } else if (moveToMargin.right - 80 < viewX) {
                    lines[0] = new RectF(moveToMargin.right * viewScaleH - 1.0f, 0, moveToMargin.right * viewScaleH + 1.0f, this.config.layout.layerHeight * viewScaleV);
                } else {
                    lines[0] = new RectF();
                }
                lines[1] = new RectF();
                break;
            }

            // A top or bottom edge moves only vertically, so only the horizontal guide can appear.
            case 18: {  // top line

                if (moveToMargin.top + 80 > viewY) {
                    lines[1] = new RectF(0, moveToMargin.top * viewScaleV - 1.0f, this.config.layout.layerWidth * viewScaleH, moveToMargin.top * viewScaleV + 1.0f);
                } else if (moveToMargin.bottom - 80 < viewY) {
                    lines[1] = new RectF(0, moveToMargin.bottom * viewScaleV - 1.0f, this.config.layout.layerWidth * viewScaleH, moveToMargin.bottom * viewScaleV + 1.0f);
                } else {
                    lines[1] = new RectF();
                }

                lines[0] = new RectF();
                break;
            }
            case 66: {  // right line

                if (moveToMargin.left + 80 > viewX) {
                    lines[0] = new RectF(moveToMargin.left * viewScaleH - 1.0f, 0, moveToMargin.left * viewScaleH + 1.0f, this.config.layout.layerHeight * viewScaleV);
                } else if (moveToMargin.right - 80 < viewX) {
                    lines[0] = new RectF(moveToMargin.right * viewScaleH - 1.0f, 0, moveToMargin.right * viewScaleH + 1.0f, this.config.layout.layerHeight * viewScaleV);
                } else {
                    lines[0] = new RectF();
                }
                lines[1] = new RectF();
                break;
            }
            case 67: {  // bottom line

                if (moveToMargin.top + 80 > viewY) {
                    lines[1] = new RectF(0, moveToMargin.top * viewScaleV - 1.0f, this.config.layout.layerWidth * viewScaleH, moveToMargin.top * viewScaleV + 1.0f);
                } else if (moveToMargin.bottom - 80 < viewY) {
                    lines[1] = new RectF(0, moveToMargin.bottom * viewScaleV - 1.0f, this.config.layout.layerWidth * viewScaleH, moveToMargin.bottom * viewScaleV + 1.0f);
                } else {
                    lines[1] = new RectF();
                }

                lines[0] = new RectF();
                break;
            }
            default:
                return lines;
        }

        return lines;
    }

    /**
     * Returns the field itself in layer units, so changes made by the caller alter the range that
     * onDraw and getGuideLine read.
     */
    public Rect getMoveToMargin() {
        return moveToMargin;
    }

    /**
     * The same range scaled to view pixels; after marginReset the right and bottom come out as
     * 0xFFFFFF times the scale.
     */
    public RectF getMoveToMarginViewPoint() {
        float viewScaleH = (float)this.viewWidth / this.config.layout.layerWidth;
        float viewScaleV = (float)this.viewHeight / this.config.layout.layerHeight;

        RectF margin = new RectF(moveToMargin.left * viewScaleH,
                                 moveToMargin.top * viewScaleV,
                                 moveToMargin.right * viewScaleH,
                                 moveToMargin.bottom * viewScaleV);
        return margin;
    }

    /**
     * Finds the first two frames whose edge lies within 20 layer units of the touch. They are
     * merged, and the second one is removed, only when they share both left and right edges or
     * both top and bottom edges. The second frame is returned in either case once two were found.
     */
    public Frame removeLine(float touchX, float touchY) {
        float viewX = this.config.layout.layerWidth * touchX / this.viewWidth;
        float viewY = this.config.layout.layerHeight * touchY / this.viewHeight;

        Frame [] findFrame = new Frame[2];
        int findCnt = 0;
        for (Frame frame : frames) {
            // 20 is a tolerance in layer units; frames are scanned in list order and at most two
            // with a line hit are kept.
            int focusedElement = frame.hitDetail(viewX, viewY, 20);
            if ( RectPosition.isLine(focusedElement) ) {
                findFrame[findCnt] = frame;
                findCnt++;
                if ( findCnt == 2 ) {
                    break;
                }
            }
        }

        if (findCnt == 2) {

            // Merging needs the two frames to span the same columns or the same rows, matching
            // both opposite edges; otherwise neither frame changes.
            if ( (findFrame[0].getPosition().left == findFrame[1].getPosition().left
                    && findFrame[0].getPosition().right == findFrame[1].getPosition().right)
                    || (findFrame[0].getPosition().top == findFrame[1].getPosition().top
                    && findFrame[0].getPosition().bottom == findFrame[1].getPosition().bottom) ) {

                // If the removed frame was focused, getFocusedFrame later falls back to the last
                // frame in the list.
                findFrame[0].merge(findFrame[1]);
                frames.remove(findFrame[1]);
            }

            return findFrame[1];
        }
        Log.d(LOG_TAG, "removeLine find linecount="+findCnt);
        return null;
    }
    /**
     * split frame
     * @param startX
     * @param startY
     * @param moveX
     * @param moveY
     */
    public boolean split(float startX, float startY, float moveX, float moveY)
    {
        // Splits the first frame containing the start point, and only when the end point lies in
        // that same frame; later frames are not tried. Nothing happens when the list already holds
        // maxFrameCount frames or Frame.split returns null.
        boolean change = false;
        if ( frames.size() == maxFrameCount )
            return false;

        float viewX = this.config.layout.layerWidth * startX / this.viewWidth;
        float viewY = this.config.layout.layerHeight * startY / this.viewHeight;

        float viewX1 = this.config.layout.layerWidth * moveX / this.viewWidth;
        float viewY1 = this.config.layout.layerHeight * moveY / this.viewHeight;

        for (Frame frame : frames) {
            if ( frame.hit(viewX, viewY) ) {
                if ( frame.hit(viewX1, viewY1) ) {
                    Rect rect = frame.split(viewX, viewY, viewX1, viewY1);
                    if ( rect != null ) {
                        // The color is picked against the split frame's color, so the new frame's
                        // color differs from it unless both are white.
                        this.addFrame(rect, frame.ARGBColor);
                        change = true;
                    }
                }
                break;
            }
        }
        return change;
    }

    /**
     * Splits the largest frame by area at 0.35 and appends the result; false at the frame limit or
     * when Frame.split returns null. The strict comparison keeps the first of equally large frames
     * and never picks a frame of zero area.
     */
    public boolean createRandomFrame() {
        if  ( frames.size() == maxFrameCount )
            return false;

        Frame splitFrame = null;
        int maxArea = 0;
        for (Frame frame : frames) {
            int frameArea = frame.getPosition().width() * frame.getPosition().height();
            if ( maxArea < frameArea ) {
                splitFrame = frame;
                maxArea = frameArea;
            }
        }

        Rect newRect = splitFrame.split(0.35f);
        if ( newRect != null ) {
            this.addFrame(newRect, splitFrame.ARGBColor);
            return true;
        }
        return false;
    }

    /**
     * Draws through the LayerRenderer and reports the mode: 1 in edit mode, where only the focused
     * frame is drawn with its edit-mode renderer, 2 while dragging, 0 otherwise.
     */
    public int OnLayerRenderer(LayerRenderer renderer) {
        float viewX = this.config.layout.layerWidth * moveDragViewX / this.viewWidth;
        float viewY = this.config.layout.layerHeight * moveDragViewY / this.viewHeight;

        if ( editMode ) {
            getFocusedFrame().OnDrawEditModeLayerRenderer(renderer);
            return 1;
        }

        Rect focusRect = null;
        // During a drag the focused frame is flagged as dragged, the frame under the drag point is
        // drawn normally and every other frame is darkened; outside a drag all flags are cleared
        // before drawing.
        for (Frame frame : frames) {
            Log.d(LOG_TAG, "frame(" + frame.getId() + ") draw.");
            if ( dragAndDrop ) {
                if ( focusedFrameId == frame.getId() ) {
                    frame.setDragAndDrop(true);
                } else if (frame.hit(viewX, viewY)) {
                    frame.setDarkness(false);
                } else {
                    frame.setDarkness(true);
                }
            } else {
                frame.setDragAndDrop(false);
                frame.setDarkness(false);
            }
            // The focused frame's layer rectangle is kept for the outline drawn after all frames.
            if (focusedFrameId == frame.getId()) {
                focusRect = frame.getPosition();
            }

            frame.OnDrawLayerRenderer(renderer);
        }

        if ( dragAndDrop ) {
            // The dragged frame gets the drag point in layer units, unlike onDraw, which passes
            // view pixels.
            getFocusedFrame().OnDragDrawLayerRenderer(renderer, viewX, viewY);
            return 2;
        } else if ( focusRect != null && drawFocusLine ) {
            boolean leftLine = false;
            boolean topLine = false;
            boolean rightLine = false;
            boolean bottomLine = false;

            // Corner codes light their two sides and edge codes one side; any other code, such as
            // 256, leaves all four flags off.
            switch (this.focusedElement) {
                case 16: {   leftLine = true;     topLine = true;                                             // | '-
                    break;
                }
                case 2:  {   rightLine = true;    topLine = true;                                             // | -'
                    break;
                }
                case 64: {   rightLine = true;    bottomLine = true;                                          // | _,
                    break;
                }
                case 3:  {   leftLine = true;     bottomLine = true;                                          // ,_ |
                    break;
                }
                case 19: {   leftLine = true;                                                                     // | --
                    break;
                }
                case 66: {   rightLine = true;                                                                    // -- |
                    break;
                }
                case 18: {   topLine = true;                                                                      // ' '
                    break;
                }
                case 67: {   bottomLine = true;                                                                   // _ _
                    break;
                }

            }
            // Outline of the focused rectangle in opaque green, width 4, with the chosen side
            // flags.
            LayerDrawUtils.getInstance().drawRectOutLine(renderer, focusRect, 0xFF00FF00, 4, leftLine, topLine, rightLine, bottomLine );
        }
        return 0;
    }

    public void setDrawFocusLine(boolean draw) {
        drawFocusLine = draw;
    }

    /**
     * Delegates thumbnail drawing to each frame in list order.
     */
    public void onDrawThumbnail(Canvas canvas, boolean selected) {

        for (Frame frame : frames) {
            frame.drawForThumbnail(canvas, selected);
        }
    }

    /**
     * Canvas counterpart of OnLayerRenderer, drawing in view pixels: frames with drag darkening, a
     * white dot of radius 30 on the focused frame, the current drag range, and finally the dragged
     * frame.
     */
    protected void onDraw(Canvas canvas) {
        float viewX, viewY;
        float viewScaleH = (float)this.viewWidth / this.config.layout.layerWidth;
        float viewScaleV = (float)this.viewHeight / this.config.layout.layerHeight;

        for (Frame frame : frames) {
            if ( dragAndDrop ) {
                if ( focusedFrameId == frame.getId() ) {
                    frame.setDragAndDrop(true);
                } else {
                    viewX = this.config.layout.layerWidth * moveDragViewX / this.viewWidth;
                    viewY = this.config.layout.layerHeight * moveDragViewY / this.viewHeight;
                    if (frame.hit(viewX, viewY)) {
                        frame.setDarkness(false);
                    } else {
                        frame.setDarkness(true);
                    }
                }
            } else {
                frame.setDragAndDrop(false);
                frame.setDarkness(false);
            }
            frame.OnDraw(canvas);

            // The focus marker is placed at the frame's center after converting its layer
            // rectangle to view pixels.
            if (focusedFrameId == frame.getId()) {

                RectF focuseSRect = getViewPosition(frame);
                Paint paint = new Paint();
                paint.setColor(0xFFFFFFFF);
                canvas.drawCircle(focuseSRect.centerX(), focuseSRect.centerY(), 30, paint);
            }
        }

        // Skipped while the range holds the marginReset marker; after a moveTo the range is
        // outlined in black.
        if (moveToMargin.right != 0xFFFFFF) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFF000000);
            canvas.drawRect(moveToMargin.left * viewScaleH,moveToMargin.top * viewScaleV, moveToMargin.right * viewScaleH, moveToMargin.bottom * viewScaleV, paint );
        }

        if ( dragAndDrop ) {
            // Passes the raw view-pixel drag point.
            getFocusedFrame().OnDragDraw(canvas, moveDragViewX, moveDragViewY);
        }

    }

    /**
     * change edit mode
     * @param editMode
     */
    void setFrameEditMode(boolean editMode)
    {
        this.editMode = editMode;
    }

    /**
     * start drag and drop
     */
    void startDrag()
    {
        dragAndDrop = true;
    }
    /**
     * update drag position
     * @param x
     * @param y
     */
    void moveDrag(float x, float y)
    {
        // Stores view pixels only; the next draw picks them up.
        moveDragViewX = x;
        moveDragViewY = y;
    }
    /**
     * end drag and drop
     */
    void endDrop()
    {
        // The flag is cleared first so the next draw shows no darkening. The focused frame swaps
        // with the frame under the last moveDrag point; a drop outside every frame changes
        // nothing.
        dragAndDrop = false;
        Frame fromF = getFocusedFrame();
        Frame toF = getFrame(moveDragViewX, moveDragViewY);
        if ( fromF != null && toF != null ) {
            fromF.swap(toF);
        }
    }

    /**
     * enable drag and drop
     */
    boolean enableDragAndDrop()
    {
        // A drag needs a second frame to drop on and a source in the focused frame.
        if ( this.frames.size() < 2 )
            return false;
        return this.getFocusedFrame().getSource() != null;
    }

    /**
     * touch relay to frame
     * @param v
     * @param event
     * @param isImage
     */
    boolean relayTouchEvent(View v, MotionEvent event,boolean isImage)
    {
        // Touches go to the focused frame, which is resolved again on each event.
        return getFocusedFrame().onTouch(v, event, isImage);
    }
    /**
     * save data
     */
    SaveDataFormat.CollageLayoutOf getSaveData()
    {
        // Only frameOfList is filled here, with each frame's saved form in list order.
        SaveDataFormat.CollageLayoutOf collageLayoutOf = new SaveDataFormat.CollageLayoutOf();
        collageLayoutOf.frameOfList = new ArrayList<SaveDataFormat.FrameOf>();
        for ( Frame f : frames ) {

            collageLayoutOf.frameOfList.add(f.getSaveData());
            Source source = f.getSource();
        }
        return collageLayoutOf;
    }

    /**
     * load data
     * @param saveData
     */

    void loadData(SaveDataFormat saveData) {

        // Sources held by the current frames are gathered in list order before the list is
        // cleared, then handed out in that order to restored frames whose saved entry has source
        // set. Example: old frames holding X, none, Y and saved flags true, false, true give X to
        // the first and Y to the third; flags beyond the gathered count leave frames empty.
        List<Source> sourceOfList = new ArrayList<Source>();
        int findSource = 0;
        for (Frame frame : frames) {
            if (frame.getSource() != null) {
                sourceOfList.add(frame.getSource());
            }
        }
        marginReset();
        frames.clear();
        // selectColor returns to 0, but restored frames keep their saved colors and do not advance
        // it; focusedFrameId is not touched here.
        focusedElement = 0;
        selectColor = 0;
        this.config = saveData.config;
        for (SaveDataFormat.FrameOf frameOf : saveData.collageLayoutOf.frameOfList) {

            Rect rect = new Rect(frameOf.left, frameOf.top, frameOf.right, frameOf.bottom);
            frames.add(new Frame(rect, this.config, frameOf.ARGBColor, notify));
            // Each restored frame is sized with the layer size from the loaded config and the
            // current view size.
            frames.get(frames.size() - 1).OnSizeChanged(config.layout.layerWidth, config.layout.layerHeight, viewWidth, viewHeight, false);

            if (frameOf.source && sourceOfList.size() > findSource) {
                frames.get(frames.size()-1).setSource(sourceOfList.get(findSource++));
            }
        }
    }

    /**
     * Returns the list field itself; this class never adds to it.
     */
    List<nexOverlayItem> getOverlayItems() {
        return mOverlayItems;
    }
}
