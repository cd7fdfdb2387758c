package com.lanlaza.collage.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lanlaza.app.common.thememath.a;
import com.lanlaza.collage.Config;
import com.lanlaza.collage.FrameEdit;
import com.lanlaza.collage.LUTFilterManager;
import com.lanlaza.collage.Source;
import com.lanlaza.collage.utils.LayerDrawUtils;
import com.lanlaza.collage.utils.TransformRect;
import com.lanlaza.kminternal.nexvideoeditor.LayerRenderer;
import com.lanlaza.kminternal.nexvideoeditor.LayerRenderer.RenderTarget;

/**
 * 기본적인 화면의 영역을 담당하는 클래스 Collage 모듈에서 화면을 표시할때 하나의 화면은 이 클래스 역할을 한다.
 */
public class Frame implements FrameEdit {
    /**
     * Shared across all frames: the first frame gets id 1, and each constructor takes the next.
     */
    private static long ids = 0x01;

    public interface OnFrameChangeListener {
        void onChangedState(long id, int state, float v1, float v2, float v3, float v4);
    }

    /**
     * 편집시 상태 처리할때 쓰임.
     */
    private static enum EditMode {
        None,
        Move,
        Zoom,
        Rotate,
        Back
    }

    private static final String LOG_TAG = "CollageFrame";

    public static final float minScale = 0.5f;
    public static final float maxScale = 2.0f;
    /** 영역 색 정보. */
    public int ARGBColor = Color.BLACK;
    public Config config;
    Source source;

    private EditMode mode;
    private Paint instancePaint = new Paint();
    private Rect instanceRect = new Rect();
    private float posX1, posX2, posY1, posY2; // 편집시  point 정보
    private float baseX, baseY, baseScale = 1f, baseOrient; // 변경시 기준 값들.
    private boolean resetSource = false;
    float rotateDegree = 0f;
    float scaleX = 1f;
    float scaleY = 1f;
    float translateX;
    float translateY;
    private int lutId;
    private int mBrightness = 0;    //-255~255
    private int mContrast = 0;      //-255~255
    private int mSaturation = 0;    //-255~255
    private int mHue = 0;           //-180~180

    private int loadBitmapWidth;
    private int loadBitmapHeight;
    private int applySourceWidth;
    private int applySourceHeight;
    private TransformRect instanceTR = new TransformRect();
    private double oldDegree, newDegree; // degree 저장.
    private float oldDist = 1f;
    private float newDist = 1f;

    /**
     * 선택에 의해 옮겨지도록  후보 잡히는 상태.
     */
    boolean dragAndDrop;

    boolean darkness;
    boolean update = false;

    public Rect position;
    private boolean showGuideLine = false;
    int tintColor = 0;
    int mFlipMode = 0;                //0: normal, 0x1: flip vertical, 0x2: flip horizontal
    long Id;

    private OnFrameChangeListener listener;

    private int viewWidth;
    private int viewHeight;
    private float widthRatio;  //frame view width ratio
    private float heightRatio; //frame view height ratio

    /**
     * 기본 생성자.
     * 
     * @param position
     * @param config
     * @param startColor
     */
    public Frame(Rect position, Config config, int startColor, OnFrameChangeListener listener) {
        this.config = config;
        this.position = position;
        Id = ids++; // unique id 생성.
        ARGBColor = startColor; // 최초 생성.
        this.listener = listener;
    }

    /**
     * 현재 가지고 있는 Scale 을 설정. Scale 값의 범위를 보정,
     * 
     * @param scale
     */
    void setScale(float scale) {
        // For example, 3.0 is stored as 2.0 and 0.2 as 0.5. Both axes always get the same value.
        if (scale > maxScale) {
            scale = maxScale;
        } else if (scale < minScale) {
            scale = minScale;
        }
        scaleX = scaleY = scale;
    }

    /**
     * frame의 현재 위치 값을 읽어온다.
     */
    @Override
    public Rect getPosition() {
        return position;
    }

    @Override
    public long getId() {
        return Id;
    }

    /**
     * 이 프레임을 수직 분할할 수 있는지 확인한다.
     * 
     * @return 현재 폭이 최소 폭의 두배 이상인경우 true를 반환한다. false를 반환할 경우 분할이 불가능하다
     */
    public boolean isSplitVertical() {
        // The width must be strictly more than twice the minimum. With minWidth 100, a width of
        // 200 cannot be split and 201 can.
        if (this.position.width() > config.frame.minWidth * 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 이 프레임을 수평 분할 할 수 있는지 확인한다.
     * 
     * @return 현재 높이가 최소 높이의 두배 이상인경우 true를 반환한다. false를 반환할 경우 분할이 불가능하다.
     */
    public boolean isSplitHorizontal() {
        if (this.position.height() > config.frame.minHeight * 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 어떤 point 가 내 안에 포함되었는지 여부를 확인한다.
     * 
     * @param point
     * @return
     */
    public boolean hit(Point point) {
        // Both comparisons are strict, so a point exactly on a border, including one shared by two
        // frames, hits neither.
        return (position.left < point.x && position.right > point.x)
                && (position.top < point.y && position.bottom > point.y);
    }

    /**
     * 어떤 point 가 내 안에 포함되었는지 여부를 확인한다.
     * 
     * @param x
     * @param y
     * @return
     */
    public boolean hit(float x, float y) {
        return (position.left < x && position.right > x)
                && (position.top < y && position.bottom > y);
    }

    private Point makePoint(int flag) {
        Point point = new Point();
        switch (flag) {
            case 2:
                point.x = position.right;
                point.y = position.top;
                break;
            case 64:
                point.x = position.right;
                point.y = position.bottom;
                break;
            case 16:
                point.x = position.left;
                point.y = position.top;
                break;
            case 3:
                point.x = position.left;
                point.y = position.bottom;
                break;
            default:
                point = null;
        }
        return point;
    }

    /**
     * 인자로 받은 hittest flag 값이 되는 detal point 정보를 반환한다.<br>
     * 예를 들어 hitDetail() 의 return 이 top + left 인 경우 frame 의 top left point 정보를 반환한다.<br>
     * 
     * @param flag hittest 를 통과된 flag 를 보내준다.
     * @return flag 정보에 맞는 Point 정보들을 보내준다.
     */
    public Point[] getPoint(int flag) {
        // 상위 4bit 와 하위 4bit 를 각각 하나의 point 로 취급한다.
        Point p1 = makePoint(flag & 0xf0);
        // Each hit flag packs up to two corners. The high nibble holds 16 (top-left) or 64
        // (bottom-right), and the low nibble holds 2 (top-right) or 3 (bottom-left). An edge flag
        // therefore yields both of its corners: 18 = 16 + 2 gives the two top corners, and 67 = 64
        // + 3 gives the two bottom ones. The flags 1 and 256 have no corner bits and give an empty
        // array.
        int count = p1 == null ? 0 : 1;
        Point p2 = makePoint(flag & 0xf);
        count += p2 == null ? 0 : 1;
        Point[] pResult = new Point[count];
        if (count == 2) {
            pResult[0] = p1;
            pResult[1] = p2;
        } else if (count == 1) {
            pResult[0] = p1 != null ? p1 : p2;
        }
        return pResult;
    }

    /**
     * 어떤 point 가 내 area의 어떤 edge 에 포함되었는지 여부를 반환한다. <br>
     * flag 값에는 선택된 변 값과 선택된 점의 flag 값 정보를 반환함. 선택된 변에 둘러쌓인 area 에 포함된 경우 따로 area 값을 넣어 반환함.<br>
     * 인자로 들어온 edge 범위를 기반으로 hit test를 수행하게 된다. <br>
     * 
     * @param x
     * @param y
     * @param edge
     * @return
     */
    public int hitDetail(float x, float y, float edge) {
        // 일단 각 점들이 선택되었을 된 경우에 대해서  hit test 를 수행한다.
        int minX = (int) (x - edge), minY = (int) (y - edge), maxX = (int) (x + edge), maxY = (int) (y + edge);

        // top left
        if ((position.left > minX && position.top > minY)
                && (position.left < maxX && position.top < maxY)) {
            // Corners are tested before edges, so a touch within edge of a corner reports the
            // corner. All comparisons are strict, so a corner exactly edge away on either axis is
            // not a hit. The codes are 16 top-left, 2 top-right, 3 bottom-left, 64 bottom-right,
            // 18 top, 67 bottom, 19 left, 66 right, 256 the 60x60 center, 1 inside with no handle,
            // and 0 outside.
            return 16;
        }
        // top right
        if ((position.right < maxX && position.top > minY)
                && (position.right > minX && position.top < maxY)) {
            return 2;
        }
        // bottom left
        if ((position.left > minX && position.bottom < maxY)
                && (position.left < maxX && position.bottom > minY)) {
            return 3;
        }
        // bottom right
        if ((position.right < maxX && position.bottom < maxY)
                && (position.right > minX && position.bottom > minY)) {
            return 64;
        }

        // top
        if ((position.left < minX && position.right > maxX) && position.top > minY
                && position.top < maxY) {
            // An edge lying on the layer border (top 0, bottom layerHeight, left 0, right
            // layerWidth) returns 1, like a plain inside touch, so outer edges are never reported
            // as edges. An edge hit also needs the touch to be at least edge away from both
            // corners along that edge.
            if (position.top == 0) {
                return 1;
            } else {
                return 18;
            }
        }
        // bottom
        if ((position.left < minX && position.right > maxX) && position.bottom > minY
                && position.bottom < maxY) {
            if (position.bottom == config.layout.layerHeight) {
                return 1;
            } else {
                return 67;
            }
        }
        // left
        if ((position.top < minY && position.bottom > maxY) && position.left > minX
                && position.left < maxX) {
            if (position.left == 0) {
                return 1;
            } else {
                return 19;
            }
        }
        // right
        if ((position.top < minY && position.bottom > maxY) && position.right > minX
                && position.right < maxX) {
            if (position.right == config.layout.layerWidth) {
                return 1;
            } else {
                return 66;
            }
        }
        // area
        if (position.left <= maxX && position.right >= minX && position.top <= maxY
                && position.bottom >= minY) {
            if (isCenter(x, y)) {
                return 256;
            } else {
                return 1;
            }
        }

        return 0;
    }

    /**
     * 현재 속해있는 frame 에 frame 을 merge 시킵니다.<br>
     * 이 함수가 호출되려면 frame 이 controller 에 의해 collision check 가 되어있어야 한다.
     * 
     * @param frame
     */
    public void merge(Frame frame) {
        int left = 0, top = 0, right = 0, bottom = 0;
        Rect sourceRect = frame.getPosition();

        // The result is the bounding box of both rects. If they do not share a full edge, it also
        // covers space beside or between them, so the controller's collision check must come
        // first.
        left = position.left < sourceRect.left ? position.left : sourceRect.left;
        top = position.top < sourceRect.top ? position.top : sourceRect.top;
        right = position.right > sourceRect.right ? position.right : sourceRect.right;
        bottom = position.bottom > sourceRect.bottom ? position.bottom : sourceRect.bottom;

        position.left = left;
        position.top = top;
        position.right = right;
        position.bottom = bottom;

        // A frame with an image is re-fitted to its new size on the next draw.
        if (source != null) {
            resetSource = true;
        }
    }

    /**
     * 현재 Frame 을 넓이 또는 높이를 기준으로 분할합니다. 넓이와 높이를 비교하여 더큰 값을 기준으로 분할합니다. percent 에 따라 분할하는 위치는 변경될수 있습니다.
     * 
     * @param percent 이 값으로 분할할 위치를 지정합니다. 현재 범위가 값이 지정한 값 보다 작은 경우 최소값으로 분할합니다.
     * @return 새롭게 분리된 frame을 반환합니다. 더이상 분리가 불가능한 경우 null을 반환합니다.
     */
    public Rect split(float percent) {
        // 폭이 높이보다 크면 가로로 분할 한다.
        Rect newRect = null;
        // Splits across the longer side; a square goes to the height branch. The cut must leave
        // both parts wider than minWidth, otherwise it falls back to left + minWidth. With width
        // 600 and minWidth 100, percent 0.5 cuts at left + 300, while percent 0.1 gives 60 and
        // falls back to left + 100. Returns null and changes nothing when the side is not more
        // than twice the minimum.
        if (position.width() > position.height()) {
            if (isSplitVertical()) {
                int pos = (int) (position.width() * percent);
                int temp = position.right;
                if (position.left + config.frame.minWidth < position.left + pos
                        && position.right - config.frame.minWidth > position.left + pos) {
                    position.right = position.left + pos;
                } else {
                    position.right = position.left + config.frame.minWidth;
                }
                newRect = new Rect(position.right, position.top, temp, position.bottom);
            }
        } else {
            if (isSplitHorizontal()) {
                int pos = (int) (position.height() * percent);
                int temp = position.bottom;
                if (position.top + config.frame.minHeight < position.top + pos
                        && position.bottom - config.frame.minHeight > position.top + pos) {
                    position.bottom = position.top + pos;
                } else {
                    position.bottom = position.top + config.frame.minHeight;
                }
                newRect = new Rect(position.left, position.bottom, position.right, temp);
            }
        }

        return newRect;
    }

    /**
     * 마우스 move 로 split 하는 경우 이함수가 호출되며 두 점의 중간 위치에서 분할한다.
     * 
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return
     */
    public Rect split(float x1, float y1, float x2, float y2) {
        // The drag direction picks the cut. A mostly horizontal drag cuts horizontally at the
        // midpoint of the two y values: y1 = 200 and y2 = 260 give 230. The points must be in the
        // same coordinate space as position.
        int width = (int) Math.abs(x2 - x1);
        int height = (int) Math.abs(y2 - y1);
        Rect newRect = null;
        // 폭이 높이보다 크면 가로로 분할 한다.
        if (width > height) {
            if (isSplitHorizontal()) {
                int temp = position.bottom;
                int pos = (int) ((y1 < y2 ? y1 : y2) + height / 2);
                if (position.top + config.frame.minHeight < pos
                        && position.bottom - config.frame.minHeight > pos) {
                    position.bottom = pos;
                } else {
                    position.bottom = position.top + config.frame.minHeight;
                }
                newRect = new Rect(position.left, position.bottom, position.right, temp);
            }
        } else {
            if (isSplitVertical()) {
                int temp = position.right;
                int pos = (int) ((x1 < x2 ? x1 : x2) + width / 2);
                if (position.left + config.frame.minWidth < pos
                        && position.right - config.frame.minWidth > pos) {
                    position.right = pos;
                } else {
                    position.right = position.left + config.frame.minWidth;
                }
                newRect = new Rect(position.right, position.top, temp, position.bottom);
            }
        }
        return newRect;
    }

    /**
     * 세로로 분할합니다.
     * 
     * @return 새롭게 분할된 영역을 반환합니다.
     */
    public Rect splitVertical() {
        // Uses integer halving: a width of 101 gives halves of 50, and the new rect ends at left +
        // 100, one pixel short of the old right edge. No minimum width is enforced here.
        int width = position.width() / 2;
        position.right = position.left + width;
        Rect newRect = new Rect(position.right, position.top, position.right + width,
                position.bottom);
        return newRect;

    }

    /**
     * 가로로 분할 합니다.
     * 
     * @return 새롭게 분할된 영역을 반환합니다.
     */
    public Rect splitHorizontal() {
        // Same halving as splitVertical, applied to the height.
        int height = position.height() / 2;
        position.bottom = position.top + height;
        Rect newRect = new Rect(position.left, position.bottom, position.right, position.bottom
                + height);
        return newRect;

    }

    /**
     * 크기 조절시 최소치를 넘지 않도록 처리하기 위해 위치를 보정해서 반환한다.
     * 
     * @return 보정된 위치 값을 반환한다.
     */
    public Rect marginPosition() {
        // Each side holds the limit for the opposite edge. Left is as far right as the left edge
        // may go (right - minWidth), and right is as far left as the right edge may go. For a
        // 0..500 frame with minWidth 100 this gives left 400 and right 100, so the Rect is
        // inverted whenever the frame is wider than twice the minimum.
        return new Rect(position.right - config.frame.minWidth, position.bottom
                - config.frame.minHeight, position.left + config.frame.minWidth, position.top
                + config.frame.minHeight);
    }

    /**
     * position 의 중점을 중심으로 한 60*60 사각형 안에 x,y가 포함되는지 확인한다.
     * 
     * @param x
     * @param y
     * @return
     */
    public boolean isCenter(float x, float y) {
        // contains() includes left and top but excludes right and bottom, and x and y are
        // truncated first.
        return new Rect(position.centerX() - 30, position.centerY() - 30, position.centerX() + 30,
                position.centerY() + 30).contains((int) x, (int) y);
    }

    /**
     * frame들의 최소 길이를 고려해서 크기 조절시 그 범위를 넘지 않도록 처리하기 위해 위치를 보정해서 반환한다.
     * 
     * @param startX
     * @param startY
     * @param endX
     * @param endY
     * @return
     */
    public Rect marginPosition(int startX, int startY, int endX, int endY) {
        // A startX or startY below 0 means that axis is not being dragged. The result is the range
        // the dragged edge may move in: dragging the right edge of a frame with left 100 and
        // minWidth 80 allows 180..endX. If startX matches neither edge, the horizontal range stays
        // 0..endX.
        Rect area = new Rect(0, 0, endX, endY);

        // 가로 모서리에 대한 처리
        if (startX >= 0) {
            // 오른쪽 모서리에 대한 처리
            if (position.right == startX) {
                area.left = position.left + config.frame.minWidth;
                area.right = endX;
            }
            // 왼쪽 모서리에 대한 처리
            else if (position.left == startX) {
                area.right = position.right - config.frame.minWidth;
                area.left = 0;
            }

            // 가로와 세로가 같이 있는 경우에는 어차피 전부 다 이동될것이므로 상하 위치 보정을 작업하지 않는다.
            if (startY < 0) {
                area.top = 0;
                area.bottom = endY;
            }
        }

        // 세로 모서리에 대한 처리
        if (startY >= 0) {
            // 위쪽 모서리에 대한 처리
            if (position.top == startY) {
                area.top = 0;
                area.bottom = position.bottom - config.frame.minHeight;
            }
            // 아래쪽 모서리에 대한 처리
            else if (position.bottom == startY) {
                area.top = position.top + config.frame.minHeight;
                area.bottom = endY;
            }

            // 가로와 세로가 같이 있는 경우에는 어차피 전부 다 이동될것이므로 좌우 위치 보정을 작업하지 않는다.
            if (startX < 0) {
                area.left = 0;
                area.right = endX;
            }
        }

        // Each side is widened by one so the exact limit values lie strictly inside; the range
        // above becomes 179..endX + 1.
        area.left--;
        area.right++;
        area.top--;
        area.bottom++;

        return area;
    }

    /**
     * frame이 선택되었는지를 판단한다.
     * 
     * @param startX
     * @param startY
     * @return
     */
    public boolean isSelect(int startX, int startY) {
        // True when the dragged line coordinate equals one of this frame's edges. A negative value
        // switches that axis off.
        if (startX >= 0 && (position.right == startX || position.left == startX)) {
            return true;
        }
        return startY >= 0 && (position.top == startY || position.bottom == startY);
    }

    /**
     * frame 선택시 frame의 길이가 최소값 미만이 될수 없도록 제어해서 이동시킨다.
     * 
     * @param startX
     * @param endX
     * @return
     */
    public float moveToHorizontal(int startX, float endX) {
        // The edge moves to the int-truncated endX, then is pulled back if the frame would be
        // narrower than minWidth. The return value is where the dragged line ended up. With left
        // 0, right 300 and minWidth 100, dragging 300 to 50 leaves right at 100 and returns 100.
        float result = endX;
        // 오른쪽과 선택되었으면 오른쪽만 이동하도록 제한
        if (position.right == startX) {
            position.right = (int) endX;
            if (position.width() < config.frame.minWidth) {
                position.right = position.left + config.frame.minWidth;
                result = position.right;
            }
        }
        // 왼쪽과 선택되었으면 왼쪽만 이동하도록 제한
        // left 와 right 동시에 움직여야하는 경우 여기서 같이 동작해야 하며 left 만 이동해야하는 처리 구문에 대해서만 left 만을 업데이트 해주면 된다.
        if (position.left == startX) {
            position.left = (int) endX;
            if (position.width() < config.frame.minWidth) {
                position.left = position.right - config.frame.minWidth;
                result = position.left;
            }
        }
        return result;
    }

    /**
     * frame 선택시 frame의 높이가 최소값 미만이 될수 없도록 제어해서 이동시킨다.
     * 
     * @param startY
     * @param endY
     * @return
     */
    public float moveToVertical(int startY, float endY) {
        // Same rule as moveToHorizontal, applied to top and bottom.
        float result = endY;

        if (position.top == startY) {
            position.top = (int) endY;
            if (position.height() < config.frame.minHeight) {
                position.top = position.bottom - config.frame.minHeight;
                result = position.top;
            }
        }
        // top 과 bottom 동시에 움직여야하는 경우 여기서 같이 동작해야 하며 bottom 만 이동해야하는 처리 구문에 대해서만 bottom 만을 업데이트 해주면 된다.
        if (position.bottom == startY) {
            position.bottom = (int) endY;
            if (position.height() < config.frame.minHeight) {
                position.bottom = position.top + config.frame.minHeight;
                result = position.bottom;
            }
        }
        return result;
    }

    /**
     * 이 클래스의 정보를 기반으로 인자로 들어온 canvas 에 백그라운드 색정보를 기반으로 표시한다.
     * 
     * @param canvas 그림을 그릴수 있는 캔버스 정보.
     */
    public void OnDraw(Canvas canvas) {
        // Draws in view pixels: layer coordinates are multiplied by widthRatio and heightRatio,
        // then frameMargin is applied unscaled. A frame picked up for drag shows as a white
        // outline, and darkness lowers saturation to 0.3.
        Paint p = new Paint();

        // DragDrop 인 경우 눈에 띌 수 있도록 한다.
        if (dragAndDrop == true) {
            p.setColor(Color.WHITE);
            p.setStyle(Style.STROKE);
        } else {
            p.setColor(ARGBColor);
        }
        if (darkness) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0.3f);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            p.setColorFilter(filter);
        }
        if (source == null) {
            canvas.drawRect(widthRatio * position.left + config.frame.frameMargin,
                    heightRatio * position.top + config.frame.frameMargin, widthRatio
                            * position.right - config.frame.frameMargin, heightRatio
                            * position.bottom - config.frame.frameMargin, p);
        } else {
            int rectWidth = position.width();
            int rectHeight = position.height();
            int centerX = rectWidth / 2;
            int centerY = rectHeight / 2;
        }
    }

    /**
     * Scales layer coordinates to the canvas size; here frameMargin and cornerRound are scaled
     * too. With bSource and a source, the middle canvas-sized part of the bitmap is stretched into
     * the frame: an 800x600 bitmap on a 400x300 canvas uses src 200,150 to 600,450.
     */
    public void drawForThumbnail(Canvas canvas, boolean bSource) {
        Paint paint = new Paint();
        paint.setColor(ARGBColor);
        float ratioWidth = (float) canvas.getWidth() / (float) config.layout.layerWidth;
        float ratioHeight = (float) canvas.getHeight() / (float) config.layout.layerHeight;

        if (bSource && source != null) {

            int loadWidth = (int) ((float) loadBitmapWidth * ratioWidth);
            int loadHeight = (int) ((float) loadBitmapHeight * ratioHeight);

            // The third argument is width * height * 4; for example, 320 x 180 gives 230400.
            Bitmap bmp = source.getImage(loadWidth, loadHeight, loadWidth * loadHeight * 4);
            int x = bmp.getWidth() / 2;
            int y = bmp.getHeight() / 2;

            Rect src = new Rect();
            // x , y 는 center point 이므로 계산을 해 줘야 댐
            src.left = x - canvas.getWidth() / 2;
            src.top = y - canvas.getHeight() / 2;
            src.right = x + canvas.getWidth() / 2;
            src.bottom = y + canvas.getHeight() / 2;
            Rect dest = new Rect((int) ((position.left + config.frame.frameMargin) * ratioWidth),
                    (int) ((position.top + config.frame.frameMargin) * ratioHeight),
                    (int) ((position.right - config.frame.frameMargin) * ratioWidth),
                    (int) ((position.bottom - config.frame.frameMargin) * ratioHeight));

            canvas.drawBitmap(bmp, src, dest, paint);
        } else {
            // A cornerRound below 10 is drawn as a plain rectangle.
            if (config.frame.cornerRound >= 10) {
                canvas.drawRoundRect(ratioWidth * (position.left + config.frame.frameMargin),
                        ratioHeight * (position.top + config.frame.frameMargin), ratioWidth
                                * (position.right - config.frame.frameMargin), ratioHeight
                                * (position.bottom - config.frame.frameMargin), ratioWidth
                                * config.frame.cornerRound, ratioHeight * config.frame.cornerRound,
                        paint);
            } else {
                canvas.drawRect(ratioWidth * (position.left + config.frame.frameMargin),
                        ratioHeight * (position.top + config.frame.frameMargin), ratioWidth
                                * (position.right - config.frame.frameMargin), ratioHeight
                                * (position.bottom - config.frame.frameMargin), paint);
            }

        }

    }

    /**
     * resetSource() runs before any drawing, so changes from setSource, swap or merge take effect
     * on the next draw. A frame picked up for drag and drop is drawn as a solid black block at its
     * old place.
     */
    public void OnDrawLayerRenderer(LayerRenderer render) {
        render.i();
        if (dragAndDrop == true) {
            instancePaint.setStyle(Style.FILL);
            instancePaint.setColor(Color.BLACK);
            instancePaint.setAlpha(255);
            Log.d("CollageFrame", "OnLayerRenderer instanceRect=" + instanceRect.toString());
            LayerDrawUtils.getInstance().drawRect(render, position, instancePaint);
        } else {
            // heavy  code...
            resetSource();

            render.h();
            // The inset frame rect is first drawn white into the Mask target; drawing then
            // switches to Normal for the image.
            render.a(RenderTarget.Mask);
            instanceRect.set(position.left + config.frame.frameMargin, position.top
                    + config.frame.frameMargin, position.right - config.frame.frameMargin,
                    position.bottom - config.frame.frameMargin);
            if (config.frame.cornerRound >= 10) {
                LayerDrawUtils.getInstance().drawRoundRect(render, instanceRect, Color.WHITE,
                        config.frame.cornerRound);
            } else {
                render.a(Color.WHITE, instanceRect.left, instanceRect.top,
                        instanceRect.right, instanceRect.bottom);
            }

            render.a(true);
            render.a(RenderTarget.Normal);
            // Keep this order: translation, frame center, scale, rotation with axis (0, 0, 1),
            // negated center. The drag and edit-mode paths use the same sequence.
            render.a(translateX, translateY);
            render.a(position.centerX(), position.centerY());
            render.b(scaleX, scaleY);
            render.b(rotateDegree, 0f, 0f, 1f);
            render.a(position.centerX() * -1, position.centerY() * -1);
            // A darkened frame uses the fixed values -0.1, -0.3, -0.5 and tint 0. The LUT and the
            // user's brightness, contrast and saturation are skipped below.
            if (darkness) {
                render.a(a.a(-0.1f, -0.3f, -0.5f, 0));
            }
            if (source == null) {

                instancePaint.setStyle(Style.FILL);
                instancePaint.setColor(ARGBColor);
                instancePaint.setAlpha(255);
                Log.d("CollageFrame", "OnLayerRenderer instanceRect=" + instanceRect.toString());
                LayerDrawUtils.getInstance().drawRect(render, position, instancePaint);
            } else {
                Bitmap bmp;
                bmp = source.getImage(loadBitmapWidth, loadBitmapHeight, config.layout.layerWidth
                        * config.layout.layerHeight * 4);
                // The loaded bitmap size is cached here; fitScreen and the touch handler use it as
                // the image size.
                applySourceWidth = bmp.getWidth();
                applySourceHeight = bmp.getHeight();
                if (!darkness) {
                    applyLut(render);
                    // Adjustments are divided by 255 into -1..1, so a brightness of 128 becomes
                    // about 0.502.
                    render.a(a.a(getCombinedBrightness() / 255.0f, getCombinedContrast() / 255.0f,
                            getCombinedSaturation() / 255.0f, getTintColor()));
                }
                render.a(bmp, position.centerX(), position.centerY(), mFlipMode);
            }
        }
        render.b(false);
        render.j();
    }

    /**
     * Shows the image as if the frame sat at the layer center with the frame's own size, matching
     * the rect that fitScreen and onTouch use. It expects a source, which is used without a null
     * check. A 400x300 frame on a 1280x720 layer gives a window from 440,210 to 840,510, and
     * everything outside it is covered with black at alpha 100.
     */
    public void OnDrawEditModeLayerRenderer(LayerRenderer render) {
        int centerX = config.layout.layerWidth / 2;
        int centerY = config.layout.layerHeight / 2;

        int drawAreaCenterWidth = position.width() / 2; // 그려줄 area 의 폭의 절반
        int drawAreaCenterHeight = position.height() / 2; // 그려줄 area 의 높이의 절반

        int verticalSplitLineStartX = centerX - drawAreaCenterWidth; // 수직으로 split line 이 그려질 시작 x
        int verticalSplitLineEndX = centerX + drawAreaCenterWidth; // 수직으로 split line 이 그려질 끝 x

        int horizonSplitLineStartY = centerY - drawAreaCenterHeight; // 수평으로 split line 이 그려질 시작 y
        int horizonSplitLineEndY = centerY + drawAreaCenterHeight; // 수평으로 split line 이 그려질 끝 y

        render.i();
        // background image 의 translate , scale, rotate 처리.(편집시에는 화면이 기본 bg 의 translate , rotage scale 이 적용안된 화면이 나오도록 처리해야 한다.
        // 기본적으로 origin 상태에서 이미지를 이루는 point 가 이동되는 개념으로 처리해야한다.)
        render.a(translateX, translateY);
        render.a(centerX, centerY);
        render.b(scaleX, scaleY);
        render.b(rotateDegree, 0f, 0f, 1f);
        render.a(centerX * -1, centerY * -1);
        Bitmap bmp;
        bmp = source.getImage(loadBitmapWidth, loadBitmapHeight, config.layout.layerWidth * config.layout.layerHeight * 4);
        applySourceWidth = bmp.getWidth();
        applySourceHeight = bmp.getHeight();

        applyLut(render);
        render.a(a.a(getCombinedBrightness() / 255.0f, getCombinedContrast() / 255.0f, getCombinedSaturation() / 255.0f, getTintColor()));
        render.a(bmp, centerX, centerY, mFlipMode);

        // 가이드 라인 표시.
        if (showGuideLine) {
            instanceRect.set(centerX - bmp.getWidth() / 2, centerY - bmp.getHeight() / 2,
                    bmp.getWidth() / 2 + centerX, bmp.getHeight() / 2 + centerY);
            LayerDrawUtils.getInstance().drawRectGuideLine(render, instanceRect, 2, 2);
        }

        render.b(false);
        render.j();

        // background image 의 translate , scale, rotate 처리가 끝난 상태에서 그려줄 area 를 제외한 영역에 대해 검정색으로 표시해준다.
        render.i();
        instanceRect.set(0, 0, config.layout.layerWidth, horizonSplitLineStartY);
        instancePaint.setColor(Color.BLACK);
        instancePaint.setAlpha(100);
        LayerDrawUtils.getInstance().drawRect(render, instanceRect, instancePaint);

        instanceRect.set(0, horizonSplitLineEndY, config.layout.layerWidth, config.layout.layerHeight);
        LayerDrawUtils.getInstance().drawRect(render, instanceRect, instancePaint);

        instanceRect.set(0, 0, verticalSplitLineStartX, config.layout.layerHeight);
        LayerDrawUtils.getInstance().drawRect(render, instanceRect, instancePaint);
        instanceRect.set(verticalSplitLineEndX, 0, config.layout.layerWidth,
                config.layout.layerHeight);
        LayerDrawUtils.getInstance().drawRect(render, instanceRect, instancePaint);

        // 그려줄 area 의 테두리를 그려준다.
        instanceRect.set(verticalSplitLineStartX, horizonSplitLineStartY, verticalSplitLineEndX,
                horizonSplitLineEndY);
        LayerDrawUtils.getInstance().drawRectStrokeLine(render, instanceRect, false);

        render.j();
        if (Config.Debug.frameEditModeShowAABBRect) {
            render.i();
            LayerDrawUtils.getInstance().drawRectOutLine(render,
                     instanceTR.marginRect(), Color.RED, 6, false, false,
                    false, false);
            LayerDrawUtils.getInstance().drawRectOutLine(render,
                    instanceTR.getAABB() , Color.GREEN, 6, false, false,
                    false, false);
            render.j();
        }
    }

    /**
     * 이동시 보여지는것처럼 움직일수 있는 모습으로 보여준다.<br>
     * 예를 들어 이동 가능한 위치에 현재 선택된 위치에 잔상을 남기고 선택된 위치는 자신의 위치를 옮기는 방식으로 처리한다.
     * 
     * @param render 그림을 그릴수 있는 LayerRender 정보.
     * @param x point 이벤트로 들어온 위치 정보를 그대로 사용해야하기 때문에 현재 frame 의 pivot 위치와 offset 을 조절해서 나올수 있는 위치에 대한 변경값이 들어와야 한다.
     * @param y
     */
    public void OnDragDrawLayerRenderer(LayerRenderer render, float x, float y) {
        render.i();
        // Shifts everything so the frame's center lands on x, y.
        render.a(x - position.centerX(), y - position.centerY());

        render.h();
        render.a(RenderTarget.Mask);
        instanceRect.set(position.left + config.frame.frameMargin, position.top
                + config.frame.frameMargin, position.right - config.frame.frameMargin,
                position.bottom - config.frame.frameMargin);
        if (config.frame.cornerRound >= 10) {
            LayerDrawUtils.getInstance().drawRoundRect(render, instanceRect, Color.WHITE,
                    config.frame.cornerRound);
        } else {
            render.a(Color.WHITE, instanceRect.left, instanceRect.top,
                    instanceRect.right, instanceRect.bottom);
        }

        render.a(true);
        render.a(RenderTarget.Normal);
        render.a(translateX, translateY);
        render.a(position.centerX(), position.centerY());
        render.b(scaleX, scaleY);
        render.b(rotateDegree, 0f, 0f, 1f);
        render.a(position.centerX() * -1, position.centerY() * -1);
        if (source == null) {

            instancePaint.setStyle(Style.FILL);
            instancePaint.setColor(ARGBColor);
            instancePaint.setAlpha(255);
            LayerDrawUtils.getInstance().drawRect(render, position, instancePaint);
        } else {
            Bitmap bmp = source.getImage(loadBitmapWidth, loadBitmapHeight, config.layout.layerWidth * config.layout.layerHeight * 4);
            applyLut(render);
            render.a(a.a(getCombinedBrightness() / 255.0f, getCombinedContrast() / 255.0f, getCombinedSaturation() / 255.0f, getTintColor()));
            render.a(bmp, position.centerX(), position.centerY(), mFlipMode);
        }
        render.b(false);
        render.j();

    }

    /**
     * 이동시 보여지는것처럼 움직일수 있는 모습으로 보여준다. 예를 들어 이동 가능한 위치에 현재 선택된 위치에 잔상을 남기고 선택된 위치는 자신의 위치를 옮기는 방식으로 처리한다.
     * 
     * @param canvas 그림을 그릴수 있는 캔버스 정보.
     * @param x point 이벤트로 들어온 위치 정보를 그대로 사용해야하기 때문에 현재 frame 의 pivot 위치와 offset 을 조절해서 나올수 있는 위치에 대한 변경값이 들어와야 한다.
     * @param y
     */
    public void OnDragDraw(Canvas canvas, float x, float y) {
        Paint paint = new Paint();
        // DragDrop 인 경우에만 grap 을 보여준다.
        if (dragAndDrop) {
            paint.setColor(ARGBColor);
            paint.setAntiAlias(true);
            paint.setShadowLayer(5f, 10f, 10f, Color.GRAY);

            // Half the frame size in view pixels, so the rect is centered on the touch point.
            float startX = (position.width() * widthRatio) / 2;
            float startY = (position.height() * heightRatio) / 2;

            canvas.drawRect(x - startX, y - startY, x + startX, y + startY, paint);
        }
    }

    /**
     * Background 가 취급될 화면의 size 를 지정한다. Background 의 position 을 updateWidth, updateHeight 값에 맞게 변경하고 화면 비율을 변경하도록 한다.
     * 
     * @param updateWidth width 정보의 변경값.
     * @param updateHeight height 정보의 변경값.
     * @param viewportWidth 화면상에 나올 width 정보
     * @param viewportHeight 화면상에 나올 height 정보
     * @param isChangePosition position 정보의 변경 여부.
     */
    public void OnSizeChanged(int updateWidth, int updateHeight, int viewportWidth,
            int viewportHeight, boolean isChangePosition) {

        viewWidth = viewportWidth;
        viewHeight = viewportHeight;

        // Converts the position from the layer size to updateWidth x updateHeight, truncating each
        // edge separately: left 640 on a 1280 layer with updateWidth 1920 becomes 960. widthRatio
        // is viewport over update size, e.g. 960 / 1920 = 0.5.
        int left = (int) ((float) position.left * (((float) updateWidth) / (float) config.layout.layerWidth));
        int right = (int) ((float) position.right * (((float) updateWidth) / (float) config.layout.layerWidth));

        int top = (int) ((float) position.top * (((float) updateHeight) / (float) config.layout.layerHeight));
        int bottom = (int) (((float) position.bottom * (((float) updateHeight) / (float) config.layout.layerHeight)));

        position.set(left, top, right, bottom);

        widthRatio = ((float) viewportWidth / (float) updateWidth);
        heightRatio = ((float) viewportHeight / (float) updateHeight);
    }

    public void invalidate() {
    }

    /**
     * drag and drop 상태를 설정한다.
     * 
     * @param dragAndDrop
     */
    public void setDragAndDrop(boolean dragAndDrop) {
        this.dragAndDrop = dragAndDrop;
    }

    /**
     * 어둡게 표시할지 여부를 설정한다.
     */
    public void setDarkness(boolean darkness) {
        this.darkness = darkness;
    }

    /**
     * Rect 의 Position 을 제외한 source 와 편집 속성을 교환한다.
     */
    public boolean swap(Frame frame) {
        // Trades source, color, rotation, scale, LUT, brightness, contrast, saturation and cached
        // bitmap sizes. Position, flip mode, tint and hue stay with each frame. Translation is
        // zeroed on both, and both frames are flagged so the next draw re-fits them. Swapping with
        // itself returns false and changes nothing.
        if (this == frame) {
            return false;
        }
        Source tmpSource = source;
        int tmpColor = ARGBColor;

        source = frame.source;
        frame.source = tmpSource;
        ARGBColor = frame.ARGBColor;
        frame.ARGBColor = tmpColor;

        float tmpRotate = rotateDegree;
        float tmpScaleX = scaleX;
        float tmpScaleY = scaleY;
        int tmpLut = lutId;
        int tmpBrightness = mBrightness;
        int tmpContrast = mContrast;
        int tmpSaturation = mSaturation;
        int tmpLbW = loadBitmapWidth;
        int tmpLbH = loadBitmapHeight;
        int tmpSourceWidth = applySourceWidth;
        int tmpSourceHeight = applySourceHeight;

        rotateDegree = frame.rotateDegree;
        scaleX = frame.scaleX;
        scaleY = frame.scaleY;
        translateX = translateY = 0f;
        lutId = frame.lutId;
        mBrightness = frame.mBrightness;
        mContrast = frame.mContrast;
        mSaturation = frame.mSaturation;
        loadBitmapWidth = frame.loadBitmapWidth;
        loadBitmapHeight = frame.loadBitmapHeight;
        applySourceWidth = frame.applySourceWidth;
        applySourceHeight = frame.applySourceHeight;

        frame.rotateDegree = tmpRotate;
        frame.scaleX = tmpScaleX;
        frame.scaleY = tmpScaleY;
        frame.translateX = frame.translateY = 0f;
        frame.lutId = tmpLut;
        frame.mBrightness = tmpBrightness;
        frame.mContrast = tmpContrast;
        frame.mSaturation = tmpSaturation;
        frame.loadBitmapWidth = tmpLbW;
        frame.loadBitmapHeight = tmpLbH;
        frame.applySourceWidth = tmpSourceWidth;
        frame.applySourceHeight = tmpSourceHeight;

        resetSource = true;
        frame.resetSource = true;

        return true;
    }

    /**
     * 현재 frame 의 backgound source 를 설정한다.
     * 
     * @param source source 의 값.
     */
    @Override
    public void setSource(Source source) {
        // Setting the same source again leaves the flag alone, so the current transform survives.
        if (this.source != source) {
            resetSource = true;
        }
        this.source = source;
    }

    /**
     * Runs from OnDrawLayerRenderer after setSource, swap or merge has set the flag. It clears the
     * flag first, so one pass happens per change. With no source, the transform returns to
     * identity.
     */
    private void resetSource() {
        if (resetSource) {
            resetSource = false;
            if (source == null) {
                translateX = translateY = 0f;
                rotateDegree = 0f;
                scaleX = scaleY = 1f;
                return;
            }
            int loadBitmapShortWidth = config.layout.layerWidth;
            int loadBitmapShortHeight = config.layout.layerHeight;

            // The layer size is first put long side first, then swapped if the source is portrait.
            // A 720x1280 layer becomes 1280x720, and a 3000x4000 source then asks for 720x1280.
            if (loadBitmapShortWidth < loadBitmapShortHeight) {
                loadBitmapShortWidth = config.layout.layerHeight;
                loadBitmapShortHeight = config.layout.layerWidth;
            }
            if (source.originalHeight() > source.originalWidth()) {
                int temp = loadBitmapShortWidth;
                loadBitmapShortWidth = loadBitmapShortHeight;
                loadBitmapShortHeight = temp;
            }
            loadBitmapWidth = loadBitmapShortWidth;
            loadBitmapHeight = loadBitmapShortHeight;

            Bitmap bmp = source.getImage(loadBitmapWidth, loadBitmapHeight, config.layout.layerWidth * config.layout.layerHeight * 4);
            applySourceWidth = bmp.getWidth();
            applySourceHeight = bmp.getHeight();
            // A rotation of exactly 0 is taken as not yet set. In that case the source orientation
            // sets rotateDegree (90 gives 270, 0 gives 0) and the scale is computed from scratch.
            // Any other rotation keeps the user's transform and only adjusts it through fitScreen.
            if (rotateDegree == 0f) {
                int orient = source.orient();
                rotateDegree = (360 - orient) % 360;
                int directWidth, directHeight;
                // At 90 or 270 degrees the bitmap lies on its side, so its width and height are
                // swapped before comparing with the frame.
                if ((orient == 90) || (orient == 270)) {
                    directWidth = bmp.getHeight();
                    directHeight = bmp.getWidth();
                } else {
                    directWidth = bmp.getWidth();
                    directHeight = bmp.getHeight();
                }
                float widthScale = 1f;
                float heightScale = 1f;
                if (position.width() > directWidth) {
                    widthScale = (float) position.width() / (float) directWidth;
                }
                if (position.height() > directHeight) {
                    heightScale = (float) position.height() / (float) directHeight;
                }
                // The larger ratio makes the image cover the frame; both ratios stay 1 when the
                // bitmap is already bigger. A 1500x500 frame over a 1280x720 bitmap gives 1500 /
                // 1280 ≈ 1.17. This value does not pass through setScale, so minScale and maxScale
                // do not apply.
                scaleX = scaleY = Math.max(widthScale, heightScale);
            } else {
                fitScreen();
            }
        }
    }

    @Override
    public Source getSource() {
        return this.source;
    }

    /**
     * 이동 값을 설정한다.
     * 
     * @param x
     * @param y
     */
    @Override
    public void setTranslate(float x, float y) {
        this.translateX = x;
        this.translateY = y;
        fitScreen();
    }

    /**
     * 예측 치만큼 회전 시킨다.
     * 
     * @param degree 회전할 angle 값 을 degree 로 변환한 값이다.
     */
    @Override
    public void setRotate(float degree) {
        this.rotateDegree = degree;
        fitScreen();
    }

    @Override
    public float getRotate() {
        return rotateDegree;
    }

    /**
     * 예측치만큼 scale을 변경한다.
     * 
     * @param scaleX
     * @param scaleY
     */
    @Override
    public void setScale(float scaleX, float scaleY) {
        // Only scaleX is used; scaleY ends up equal to it.
        setScale(scaleX);
        fitScreen();
    }

    /**
     * 두개의 touch 이벤트에 대한 변화량을 반환한다.
     * 
     * @param event
     * @return
     */
    private float spacing(MotionEvent event) {
        // Needs two pointers; the callers reach it only after checking getPointerCount() == 2.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 이미지가 회전이나 이동, scale 변경될때 frame 영역을 벗어나지 않도록 보정함.
     */
    public void fitScreen() {
        // This works in edit-mode space: a rect of the frame's size centered on the layer center,
        // the same rect that onTouch builds and OnDrawEditModeLayerRenderer darkens around.
        // applySourceWidth and applySourceHeight come from the last getImage call, so before the
        // first draw or resetSource they are still 0. Without a source nothing is adjusted.
        if (source != null) {
            int centerX = config.layout.layerWidth / 2;
            int centerY = config.layout.layerHeight / 2;

            int left = centerX - position.width() / 2;
            int top = centerY - position.height() / 2;
            int right = centerX + position.width() / 2;
            int bottom = centerY + position.height() / 2;

            Rect instanceTarget = new Rect(left, top, right, bottom);

            instanceTR.setEnv(applySourceWidth, applySourceHeight, centerX, centerY, instanceTarget);
            instanceTR.setTransform(rotateDegree, translateX, translateY, scaleX);
            // Scale and rotation are checked before the move. Each failed check replaces only its
            // own fields with the values TransformRect settled on.
            if (instanceTR.checkScaleNRotate() == false) {
                scaleX = instanceTR.scale;
                scaleY = instanceTR.scale;
            }
            if (instanceTR.checkMove() == false) {
                translateX = instanceTR.translateX;
                translateY = instanceTR.translateY;
            }
        }
    }

    /**
     * touch 이벤트로 frame 안의 이미지 이동, 확대/축소, 회전을 처리한다.<br>
     * 이동이나 확대/축소 결과는 listener 로 전달된다.
     * 
     * @param v 이벤트가 들어온 view
     * @param event 이벤트로 들어온 정보
     * @param viewTypeMovable true 인 경우 multi touch 처리와 가이드 라인 표시를 하지 않는다.
     * @return 이동 없이 touch 가 끝난 경우 false
     */
    public boolean onTouch(View v, MotionEvent event, boolean viewTypeMovable) {
        // Mode flow: DOWN sets Back, and a MOVE past touchSlop turns Back into Move. A second
        // finger sets Zoom unless viewTypeMovable is set. An UP straight from Back returns false,
        // which marks a tap. The listener gets state 2 with the translation, or state 3 with
        // rotation, scale and translation, so it must be non-null once a move starts.
        final int action = event.getAction();
        int centerX = config.layout.layerWidth / 2;
        int centerY = config.layout.layerHeight / 2;

        // Touch coordinates are mapped from view pixels to layer units. With a 640-wide view and a
        // 1280-wide layer, x = 100 becomes 200. viewWidth and viewHeight come from OnSizeChanged,
        // so it must run first. Before that they are 0, and the float division gives infinity or
        // NaN.
        float x = config.layout.layerWidth * event.getX() / viewWidth;
        float y = config.layout.layerHeight * event.getY() / viewHeight;

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: // maybe touch
                posX1 = x;
                posY1 = y;
                Log.d(LOG_TAG, "ACTION_DOWN layerX=" + x + ",layerY=" + y);

                baseX = translateX;
                baseY = translateY;
                mode = EditMode.Back;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!viewTypeMovable) {
                    Log.d(LOG_TAG, "ACTION_POINTER_DOWN =" + event.getPointerCount());
                    if (event.getPointerCount() == 2) {
                        mode = EditMode.Zoom;
                        oldDist = spacing(event);
                        newDist = spacing(event);
                        baseScale = scaleX;
                        showGuideLine = true;
                        baseOrient = rotateDegree;
                        int left = centerX - position.width() / 2;
                        int top = centerY - position.height() / 2;
                        int right = centerX + position.width() / 2;
                        int bottom = centerY + position.height() / 2;
                        Rect rectWithoutRotate = new Rect(left, top, right, bottom);

                        instanceTR.setEnv(applySourceWidth, applySourceHeight, centerX, centerY, rectWithoutRotate);
                        // The angle comes from the first pointer's position around the view
                        // center, not from the line between the two fingers. y grows downwards, so
                        // a point straight below the center gives 90 degrees. viewHeight / 2 is
                        // integer division.
                        oldDegree = Math.atan2(event.getY() - (viewHeight / 2), event.getX() - (viewWidth / 2)) * 180 / Math.PI;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Move positions are cut to whole layer units before the delta is taken.
                posX2 = (int) x;
                posY2 = (int) y;
                Log.d(LOG_TAG, "ACTION_MOVE =" + event.getPointerCount());
                if (mode == EditMode.Move) {
                    translateX = baseX + (posX2 - posX1);
                    translateY = baseY + (posY2 - posY1);
                    instanceTR.setTransform(rotateDegree, translateX, translateY, scaleX);
                    if (instanceTR.checkMove() == false) {
                        translateX = instanceTR.translateX;
                        translateY = instanceTR.translateY;
                    }
                    // 2: 이동 상태
                    listener.onChangedState(Id, 2, translateX, translateY, 0, 0);
                } else if (mode == EditMode.Zoom) {
                    if (event.getPointerCount() == 2) {

                        newDist = spacing(event);
                        // Scale follows the pinch ratio against the values saved at pointer-down
                        // and is clamped by setScale. With base 1.0, fingers going from 200 to 300
                        // apart give 1.5; going from 200 to 500 gives 2.5, which is stored as 2.0.
                        setScale(baseScale * newDist / oldDist);
                        newDegree = Math.atan2(event.getY() - (viewHeight / 2), event.getX() - (viewWidth / 2)) * 180 / Math.PI;
                        // Rotation adds the change in angle since pointer-down to baseOrient. An
                        // angle going from 30 to 45 degrees with baseOrient 90 gives 105.
                        float newOrient = baseOrient - (float) (oldDegree - newDegree);
                        rotateDegree = newOrient;
                        instanceTR.setTransform(rotateDegree, translateX, translateY, scaleX);
                        if (instanceTR.checkScaleNRotate() == false) {
                            scaleX = instanceTR.scale;
                            scaleY = instanceTR.scale;
                        }
                        if (instanceTR.checkMove() == false) {
                            translateX = instanceTR.translateX;
                            translateY = instanceTR.translateY;
                        }
                        // 3: zoom 상태
                        listener.onChangedState(Id, 3, rotateDegree, scaleX, translateX, translateY);
                    }
                } else {
                    if (mode != EditMode.None) {
                        // Until the drag exceeds touchSlop in layer units the gesture stays Back,
                        // so small jitter still ends as a tap. On the first move past it, the edit
                        // rect is built the same way as in fitScreen.
                        if ((Math.abs(posX2 - posX1) > config.view.touchSlop) || (Math.abs(posY2 - posY1) > config.view.touchSlop)) {

                            int left = centerX - position.width() / 2;
                            int top = centerY - position.height() / 2;
                            int right = centerX + position.width() / 2;
                            int bottom = centerY + position.height() / 2;

                            Rect instanceAABB = new Rect(left, top, right, bottom);

                            instanceTR.setEnv(applySourceWidth, applySourceHeight, centerX, centerY, instanceAABB);
                            mode = EditMode.Move;
                            if (!viewTypeMovable) {
                                showGuideLine = true;
                            }
                            translateX = baseX + (posX2 - posX1);
                            translateY = baseY + (posY2 - posY1);
                            instanceTR.setTransform(rotateDegree, translateX, translateY, scaleX);
                            if (instanceTR.checkMove() == false) {
                                translateX = instanceTR.translateX;
                                translateY = instanceTR.translateY;
                            }
                            listener.onChangedState(Id, 2, translateX, translateY, 0, 0);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.d(LOG_TAG, "ACTION_UP =" + event.getPointerCount());
                showGuideLine = false;
                if (mode == EditMode.Back) {
                    mode = EditMode.None;
                    return false;
                }
                mode = EditMode.None;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (!viewTypeMovable) {
                    Log.d(LOG_TAG, "ACTION_POINTER_UP =" + event.getPointerCount());
                    // After one finger of a pinch lifts, the mode is None. The remaining finger
                    // then neither moves nor zooms until the next ACTION_DOWN. Execution falls
                    // through into the empty default.
                    mode = EditMode.None;
                }
            default:
        }
        return true;

    }

    /**
     * Only color, edges and whether a source exists are written. The image, its transform and the
     * adjustments are not saved.
     */
    public SaveDataFormat.FrameOf getSaveData() {
        SaveDataFormat.FrameOf frameOf = new SaveDataFormat.FrameOf();

        frameOf.ARGBColor = Frame.this.ARGBColor;
        frameOf.left = Frame.this.position.left;
        frameOf.right = Frame.this.position.right;
        frameOf.top = Frame.this.position.top;
        frameOf.bottom = Frame.this.position.bottom;
        if (Frame.this.source != null) {
            frameOf.source = true;
        } else {
            frameOf.source = false;
        }
        return frameOf;
    }

    private int getCombinedBrightness() {
        return mBrightness;
    }

    private int getCombinedContrast() {
        return mContrast;
    }

    private int getCombinedSaturation() {
        return mSaturation;
    }

    @Override
    public boolean setBrightness(int brightness) {
        // Out-of-range values return false and keep the current value.
        if (brightness >= -255 && brightness <= 255) {
            mBrightness = brightness;
            return true;
        }
        return false;
    }

    @Override
    public boolean setContrast(int contrast) {
        if (contrast >= -255 && contrast <= 255) {
            mContrast = contrast;
            return true;
        }
        return false;
    }

    @Override
    public boolean setSaturation(int saturation) {
        if (saturation >= -255 && saturation <= 255) {
            mSaturation = saturation;
            return true;
        }
        return false;
    }

    @Override
    public int getBrightness() {
        return mBrightness;
    }

    @Override
    public int getContrast() {
        return mContrast;
    }

    @Override
    public int getSaturation() {
        return mSaturation;
    }

    @Override
    public int getHue() {
        return mHue;
    }

    int getTintColor() {
        return tintColor;
    }

    @Override
    public boolean isFlipVertical() {
        return (mFlipMode & 0x1) == 0x1;
    }

    @Override
    public boolean isFlipHorizontal() {
        return (mFlipMode & 0x2) == 0x2;
    }

    @Override
    public void flipVertical(boolean flipVertical) {
        // Bit 0x1 is vertical and 0x2 is horizontal. They are independent, so both set gives 3.
        if (flipVertical)
            mFlipMode |= 0x1;
        else
            mFlipMode &= ~(0x1);
    }

    @Override
    public void flipHorizontal(boolean flipHorizontal) {
        if (flipHorizontal)
            mFlipMode |= 0x2;
        else
            mFlipMode &= ~(0x2);
    }

    @Override
    public void setLut(int lut) {
        this.lutId = lut;
    }

    /**
     * A lutId of 0 means no LUT and passes null. When LUTFilterManager has no instance, the method
     * returns without any call on render.
     */
    public void applyLut(LayerRenderer render) {
        if (lutId != 0) {
            if (LUTFilterManager.getInstance() == null) {
                return;
            }
            render.a(LUTFilterManager.getInstance().getLutBitmap(lutId));
        } else {
            render.a((Bitmap) null);
        }
    }

    @Override
    public boolean setHue(int hue) {
        if (hue >= -180 && hue <= 180) {
            mHue = hue;
            return true;
        }
        return false;
    }

}
