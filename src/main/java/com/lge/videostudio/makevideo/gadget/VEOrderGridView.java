/*
 * Extends GridView so the user can reorder items by long-pressing one, dragging a bitmap copy of
 * it, and dropping it on another slot. The touch-down point is recorded while intercepting, the
 * long-press listener snapshots the item and floats it in an overlay added to the parent
 * RelativeLayout, and onTouchEvent then moves the copy, hit-tests the slot under it and
 * auto-scrolls near the edges. The registered DragListener, DropListener, DoExpansionListener and
 * MoveBlankListener receive the positions, while this view only animates the neighbouring
 * children. Separate focus, selection and touch-mode listeners keep the focus edge and
 * delete-focus overlays of the items in step for key navigation.
 */
package com.lge.videostudio.makevideo.gadget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VLog;

public class VEOrderGridView extends GridView {
    /**
     * Durations in milliseconds for the slide animations played while reordering and after a
     * delete.
     */
    private static final int	ANIMATION_MOVE_DURATION			= 200;
    private static final int	ANIMATION_DELETE_DURATION		= 300;
    private static final String TAG = "VEImageGridView";
    /**
     * Returned by getScrollDirection; startScroll only looks at the sign, so NONE never reaches
     * it.
     */
    private static final int SCROLL_DIRECTION_UP	= -1;
	private static final int SCROLL_DIRECTION_DOWN	= 1;
	private static final int SCROLL_DIRECTION_NONE	= 0;

    /**
     * Kept to build the drag ImageView and its overlay layout in startDragging.
     */
    private Context			mContext;
    /**
     * Non-null exactly while a drag is showing; onTouchEvent and startDeleteAnimation use it as
     * the drag-mode flag.
     */
    private ImageView		mDragView;
    /**
     * The copied snapshot shown by mDragView; owned here and recycled in stopDragging.
     */
    private Bitmap			mDragBitmap;
    /**
     * Full-size layout added to the parent for the duration of a drag so the copy can be
     * positioned anywhere over the grid.
     */
    private RelativeLayout 	mAnimationParentView;
    private DragListener	mDragListener;
    private DropListener	mDropListener;
    private DoExpansionListener	mDoExpansionListener;
    private MoveBlankListener	mMoveBlankListener;

    private int				mDragPos;				// which item is being dragged
    private int				mDragPointX;			// at what offset inside the item did the user grab it
    private int				mDragPointY;			// at what offset inside the item did the user grab it
    private int 			mFirstDragPos; 	   		// where did the drag start
    /**
     * Scaled touch slop, used to keep the auto-scroll bands away from the initial touch point.
     */
    private final int 		mTouchSlop;

    /**
     * Scratch rectangle shared by the long-press handler and myPointToPosition, so hit-testing on
     * each move allocates nothing.
     */
    private Rect            mTempRect               = new Rect();

    /**
     * Offset added to the finger position before hit-testing; for an item 200 px wide with no
     * scroll the drawing rect is 0..200, the centre 100 equals mDragPointX, giving 0.
     */
    private int 			mDiffX					= 0;
    private int 			mDiffY					= 0;

    /**
     * Touch-down point in this view's coordinates, saved in onInterceptTouchEvent and read by the
     * long-press handler to place the copy and to derive the scroll bands.
     */
    private int mInitDragX							= 0;
	private int mInitDragY							= 0;

	/**
	 * Grid height and the y limits beyond which dragging auto-scrolls, all set when a drag starts.
	 */
	private int mHeight;
	private int mUpperBound;
	private int mLowerBound;
	/**
	 * True between startScroll and stopScroll, so each move only starts or stops a scroll on a
	 * change of band.
	 */
	private boolean mIsScrolling 					= false;

	/**
	 * On focus loss every visible child drops both highlight overlays; on gain the selected child
	 * shows the delete-focus overlay when its delete icon is visible and the focus edge otherwise,
	 * so only one of the two is ever shown.
	 */
	OnFocusChangeListener mOnFocusChangedListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean b) {
			VLog.d(TAG, "b:"+b);
			if (b == false) {
				int visiblePos = VEOrderGridView.this.getFirstVisiblePosition();
				int offset = VEOrderGridView.this.getLastVisiblePosition() - visiblePos;
				for (int j = 0; j <= offset + 1; ++j) {
					View gridItem = VEOrderGridView.this.getChildAt(j);
					if (gridItem != null) {
						View deleteFocusView = gridItem.findViewById(R.id.delete_button_focus_image);
						View selectedView = gridItem.findViewById(R.id.create_movie_focus_edge);
						if (selectedView != null) {
							selectedView.setVisibility(View.GONE);
						}
						if (deleteFocusView != null) {
							deleteFocusView.setVisibility(View.GONE);
						}
					}
				}
			} else {
				View selectedView = VEOrderGridView.this.getSelectedView();
				if (selectedView != null) {
					View deleteView = selectedView.findViewById(R.id.delete_icon);
					View deleteFocusView = selectedView.findViewById(R.id.delete_button_focus_image);
					View selectedColorView = selectedView.findViewById(R.id.create_movie_focus_edge);

					if (deleteView != null && deleteView.getVisibility() == View.VISIBLE) {
				        if (deleteFocusView != null) {
				            deleteFocusView.setVisibility(View.VISIBLE);
				        }
				        if (selectedColorView != null) {
				            selectedColorView.setVisibility(View.GONE);
				        }
					} else {
				        if (selectedColorView != null) {
				        	selectedColorView.setVisibility(View.VISIBLE);
				        }
				        if (deleteFocusView != null) {
				        	deleteFocusView.setVisibility(View.GONE);
				        }
					}
				}
			}
		}
	};

    /**
     * A click outside touch mode, such as a confirm key on a focused item, asks the adapter to
     * delete that item; touch clicks are ignored here.
     */
    OnItemClickListener mOnItemClickLitener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
            boolean b = view.isInTouchMode();
            VLog.d(TAG, "i:"+i+", touch mode:"+b);
            if (b == false && VEOrderGridView.this.getAdapter() instanceof VEOrderGridViewAdapter) {
                VEOrderGridViewAdapter adapter = (VEOrderGridViewAdapter) VEOrderGridView.this.getAdapter();
                adapter.deleteFavoriteChannel(i);
            }
        };
    };

    /**
     * Clears the overlays on all visible children first, then marks only the newly selected one,
     * and only while the grid holds focus, so a selection change without focus leaves nothing
     * highlighted.
     */
    OnItemSelectedListener mOnItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView,
				View view, int i, long l) {
			VLog.d(TAG, "adapterView:"+adapterView+",view:"+view+", index:"+i+",l:"+l);

			boolean b = false;
			if (adapterView != null) {
				int visiblePos = adapterView.getFirstVisiblePosition();
				int offset = adapterView.getLastVisiblePosition()
						- visiblePos;
				for (int j = 0; j < offset + 1; ++j) {
					View gridItem = VEOrderGridView.this.getChildAt(j);
					if (gridItem != null) {

						View deleteFocusView = gridItem.findViewById(R.id.delete_button_focus_image);
						View selectedView = gridItem.findViewById(R.id.create_movie_focus_edge);
						if (selectedView != null) {
							selectedView.setVisibility(View.GONE);
						}
						if (deleteFocusView != null) {
							deleteFocusView.setVisibility(View.GONE);
						}
					}
				}
				b = adapterView.hasFocus();
			}

			VLog.d(TAG, "hasFocus:"+b);
			if (b && view != null && view instanceof ViewGroup) {
			    View deleteView = view.findViewById(R.id.delete_icon);
			    View deleteFocusView = view.findViewById(R.id.delete_button_focus_image);
			    View selectedView = view.findViewById(R.id.create_movie_focus_edge);

                if (deleteView != null && deleteView.getVisibility() == View.VISIBLE) {
                    if (deleteFocusView != null) {
                        deleteFocusView.setVisibility(View.VISIBLE);
                    }
                    if (selectedView != null) {
                        selectedView.setVisibility(View.GONE);
                    }
                } else {
                    if (selectedView != null) {
                        selectedView.setVisibility(View.VISIBLE);
                    }
                    if (deleteFocusView != null) {
                        deleteFocusView.setVisibility(View.GONE);
                    }
                }
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
			VLog.d(TAG);
			if (adapterView != null) {
				int visiblePos = adapterView.getFirstVisiblePosition();
				int offset = adapterView.getLastVisiblePosition()
						- visiblePos;
				for (int j = 0; j <= offset + 1; ++j) {
					View gridItem = VEOrderGridView.this.getChildAt(j);
					if (gridItem != null) {

						View deleteFocusView = gridItem.findViewById(R.id.delete_button_focus_image);
						View selectedView = gridItem.findViewById(R.id.create_movie_focus_edge);
						if (selectedView != null) {
							selectedView.setVisibility(View.GONE);
						}
						if (deleteFocusView != null) {
							deleteFocusView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	};

    /**
     * Starts a drag only in touch mode, for a valid position, with at least two items, and when
     * both drag and drop listeners are set. Returning false for the menu item lets the long press
     * go unconsumed; every other path returns true, even when the child view or its drawing cache
     * is missing and no drag begins.
     */
    OnItemLongClickListener mOnItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            boolean b = VEOrderGridView.this.isInTouchMode();
            VLog.d(TAG, "position:"+position+", isTouchMode:"+b);
            if (position > -1 && getAdapter() != null
                    && getAdapter().getCount() - 1 >= position
                    && getAdapter().getCount() > 1 && b) {
                // in make-video type 2 the last item is a menu item and can't be dragged
                if (((VEOrderGridViewAdapter) getAdapter()).getmMakeVideoType() == 2
                        && getAdapter().getCount() - 1 == position) {
                    return false;
                }
                if (mDragListener != null && mDropListener != null) {
                    mDragListener.dragStart();
                    // Children are indexed from the first visible position, so adapter position
                    // minus that gives the child index.
                    View item = getChildAt(position - getFirstVisiblePosition());
                    VLog.d(TAG, "item:"+item);
                    if (item == null) {
                        return true;
                    }
                    VLog.d(TAG, "mDoExpansionListener:"+String.valueOf(mDoExpansionListener));
                    if (mDoExpansionListener != null) {
                        mDoExpansionListener.doExpansion(position);
                    }
                    ImageButton deleteView = (ImageButton) item.findViewById(R.id.delete_icon);
                    ImageView deleteFocusView = (ImageView) item.findViewById(R.id.delete_button_focus_image);
                    ImageView selectedColorView = (ImageView) item.findViewById(R.id.create_movie_selected_color);
                    // The selection colour, delete icon and delete-focus overlays are hidden
                    // before the snapshot so the floating copy shows the plain item.
                    if (selectedColorView != null && deleteView != null && deleteFocusView != null
                            && selectedColorView.getVisibility() == View.VISIBLE) {
                        selectedColorView.setVisibility(View.INVISIBLE);
                        deleteView.setVisibility(View.INVISIBLE);
                        deleteFocusView.setVisibility(View.INVISIBLE);
                        item.invalidate();
                    }

                    // The grab point is the item's centre rather than the finger's offset inside
                    // it.
                    mDragPointX = (int) (item.getWidth() * 0.5);
                    mDragPointY = (int) (item.getHeight() * 0.5);
                    Rect frame = mTempRect;
                    item.getDrawingRect(frame);
                    mDiffX = (frame.left + frame.right) / 2 - mDragPointX;
                    mDiffY = (frame.bottom + frame.top) / 2 - mDragPointY;

                    item.setDrawingCacheEnabled(true);
                    item.buildDrawingCache(true);
                    item.getLocationOnScreen(new int[2]);
                    try {
                        // The drawing cache is copied with createBitmap because
                        // destroyDrawingCache below would otherwise release the pixels the drag
                        // image shows.
                        Bitmap bmpCache = item.getDrawingCache();
                        VLog.d(TAG, "bmpCache:"+bmpCache);
                        if (bmpCache == null) {
                            return true;
                        }
                        // the drag image is centered under the touch-down point
                        Bitmap bitmap = Bitmap.createBitmap(bmpCache);
                        startDragging(bitmap, mInitDragX - item.getWidth()/2, mInitDragY - item.getHeight()/2);
                        item.destroyDrawingCache();
                    } catch (Exception e) {
                        VLog.e(TAG, e.toString());
                    }

                    // Both the current slot and the origin start at the pressed position; drop
                    // later reports the pair.
                    mDragPos = position;
                    mFirstDragPos = mDragPos;
                    mHeight = getHeight();
                    int touchSlop = mTouchSlop;
                    // Bands are the outer thirds, pushed out so the touch point plus slop never
                    // lies inside one; with height 900, slop 24 and a touch at y 500, up is below
                    // 300 and down above 600, while a touch at y 200 moves the up limit to 176.
                    mUpperBound = Math.min(mInitDragY - touchSlop, mHeight / 3);
                    mLowerBound = Math.max(mInitDragY + touchSlop, mHeight * 2 / 3);
                }
            }
            return true;
        }
    };

    /**
     * Touch slop comes from ViewConfiguration, scaled for the screen density; all item, selection,
     * focus and touch-mode listeners are wired here, so callers only set the four drag callbacks.
     */
    public VEOrderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnItemLongClickListener(mOnItemLongClickListener);
        setOnItemClickListener(mOnItemClickLitener);
        setOnItemSelectedListener(mOnItemSelectedListener);
        setOnFocusChangeListener(mOnFocusChangedListener);

        // Entering touch mode removes every focus highlight, since those overlays are only
        // meaningful under key navigation.
        getViewTreeObserver().addOnTouchModeChangeListener(new ViewTreeObserver.OnTouchModeChangeListener() {
            @Override
            public void onTouchModeChanged(boolean b) {
                VLog.d(TAG, "b:"+b);
                if (b == true) {
                    int visiblePos = VEOrderGridView.this.getFirstVisiblePosition();
                    int offset = VEOrderGridView.this.getLastVisiblePosition() - visiblePos;
                    for (int j = 0; j <= offset + 1; ++j) {
                        View gridItem = VEOrderGridView.this.getChildAt(j);
                        if (gridItem != null) {
                            View deleteFocusView = gridItem.findViewById(R.id.delete_button_focus_image);
                            View selectedView = gridItem.findViewById(R.id.create_movie_focus_edge);
                            if (selectedView != null) {
                                selectedView.setVisibility(View.GONE);
                            }
                            if (deleteFocusView != null) {
                                deleteFocusView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDragListener != null  || mDropListener != null) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	mInitDragX = (int) ev.getX();
            	mInitDragY = (int) ev.getY();
            	break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if ((mDragListener != null || mDropListener != null) && mDragView != null) {
            int action = ev.getAction();
            switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release or cancel the drop listener receives origin and target, the target
                // child slides from where the floating copy's top-left sits to its slot, and the
                // drag is torn down.
                if (mDropListener != null) {
                    if (0 <= mDragPos && mDragPos < getCount()) {
                        if (mDragPos <= -1) {
                            mDragPos = getCount()-2;
                        }
                        if (mDropListener != null) {
                            //하나의 아이템을 다른 위치로 drop 하는 경우, 그 아이템 만만.
                            mDropListener.drop(mFirstDragPos, mDragPos);
                        }

                        View dropItemView = getChildAt(mDragPos - getFirstVisiblePosition());
                        if (dropItemView != null) {
                        	int x = (int)ev.getX();
                        	int y = (int)ev.getY();
                            // Distance from the target child's position to the floating copy's
                            // top-left, which is the finger point minus half the copy's size.
                            float startX = x - mDragView.getWidth()/2 - dropItemView.getX();
                            float startY = y - mDragView.getHeight()/2 - dropItemView.getY();

                            TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, startX, Animation.ABSOLUTE, 0,
                                    TranslateAnimation.ABSOLUTE, startY, TranslateAnimation.ABSOLUTE, 0);
                            anim.setDuration(ANIMATION_MOVE_DURATION);
                            dropItemView.startAnimation(anim);
                        }
                        stopDragging();

                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // when began to move the DragView
            	int x = (int) ev.getX();
            	int y = (int) ev.getY();
                // The copy is moved first, then the slot under the finger is found after shifting
                // by mDiffX and mDiffY.
                dragView(x, y);

                final int position = myPointToPosition(x+mDiffX, y+mDiffY);

                // in make-video type 2 the last item is a menu item and is never a drag target
                boolean isMenuItem = false;
                // In make-video type 2 the last adapter item is skipped as a target, so the
                // current slot stays unchanged over it.
                if (position >= 0) {
                	if ((((VEOrderGridViewAdapter)getAdapter()).getmMakeVideoType() == 2 && (getAdapter().getCount() - 1) == position)) {
                		isMenuItem = true;
                	}
                }

                if (position >= 0 && isMenuItem == false) {// for over the grid view
                    // Work is done only when the target slot changes: listeners are told, running
                    // animations on visible children are cleared, and the children between the old
                    // and new slot slide over.
                    if (position !=mDragPos) {// Save when the data is changed.
                        int prevPos = mDragPos;
                        mDragPos = position;

                        if (mDragListener != null)
                            mDragListener.drag();

                        for (int i = getFirstVisiblePosition(); i <= getLastVisiblePosition(); i++) {
                            final View view = getChildAt(i - getFirstVisiblePosition());
                            if (view != null) {
                                view.clearAnimation();
                            }
                        }

                        if (mMoveBlankListener != null) {
                            VLog.d(TAG);
                            mMoveBlankListener.moveBlank(mDragPos);
                        }

                        if (mDoExpansionListener != null) {
                        	mDoExpansionListener.doExpansion(mFirstDragPos);
                        }

                        // Moving down from slot 2 to 5, children 2, 3 and 4 each start drawn at
                        // the next child's place and slide 200 ms into their own; if either child
                        // is off screen, the expansion and blank-move callbacks are called again
                        // instead.
                        if (mDragPos > prevPos) {// drag down
                            for (int i=prevPos; i<mDragPos; i++)
                            {
                                View preView = getChildAt(i-getFirstVisiblePosition());
								View postView = getChildAt(i
										- getFirstVisiblePosition() + 1);
								if (preView == null || postView == null) {
									if (mDoExpansionListener != null) {
										mDoExpansionListener.doExpansion(mFirstDragPos);
									}

									if (mMoveBlankListener != null) {
										mMoveBlankListener.moveBlank(mDragPos);
									}
								} else {
									float startX = postView.getX()
											- preView.getX();
									float startY = postView.getY()
											- preView.getY();

									TranslateAnimation anim = new TranslateAnimation(
											TranslateAnimation.ABSOLUTE,
											startX, Animation.ABSOLUTE, 0,
											TranslateAnimation.ABSOLUTE,
											startY, TranslateAnimation.ABSOLUTE, 0);
									anim.setDuration(ANIMATION_MOVE_DURATION);
									preView.startAnimation(anim);
								}
                            }
                        } else {// drag up
                            // Moving up from slot 5 to 2, children 3, 4 and 5 each start at the
                            // previous child's place and slide into their own.
                            for (int i=mDragPos+1; i<=prevPos; i++)
                            {
                                View preView = getChildAt(i-getFirstVisiblePosition());
								View postView = getChildAt(i
										- getFirstVisiblePosition() - 1);
								if (preView == null || postView == null) {
									if (mDoExpansionListener != null) {
										mDoExpansionListener.doExpansion(mFirstDragPos);
									}

									if (mMoveBlankListener != null) {
										mMoveBlankListener.moveBlank(mDragPos);
									}
								} else {
									float startX = postView.getX()
											- preView.getX();
									float startY = postView.getY()
											- preView.getY();

									TranslateAnimation anim = new TranslateAnimation(
											TranslateAnimation.ABSOLUTE,
											startX, Animation.ABSOLUTE, 0,
											TranslateAnimation.ABSOLUTE,
											startY, TranslateAnimation.ABSOLUTE, 0);
									anim.setDuration(ANIMATION_MOVE_DURATION);
									preView.startAnimation(anim);
								}

                            }
                        }
                    }
                }

                // Scrolling starts once the finger leaves the middle band and stops when it comes
                // back, so a steady finger in a band keeps one scroll running.
                int direction = getScrollDirection(y);
				if (mIsScrolling == false && direction != SCROLL_DIRECTION_NONE) {
					startScroll(direction);
				} else if (mIsScrolling == true
						&& direction == SCROLL_DIRECTION_NONE) {
					stopScroll();
				}
                break;

            default:
                break;
            }
        } else {
            return super.onTouchEvent(ev);
        }
        return true;
    }

    /**
     * The argument is a direction; the distance covers the rows left beyond the visible edge plus
     * two more, and the duration is twice the distance in ms. With 20 items, last visible 11, 3
     * columns and rows 150 px high, row is 3 and the grid scrolls 750 px down over 1500 ms.
     */
    private void startScroll(int y) {
    	mIsScrolling = true;
    	VLog.d(TAG, "y:" + y);
		if (y > SCROLL_DIRECTION_NONE) {
			int firstDownPos = VEOrderGridView.this.getLastVisiblePosition();
			int lastPos = VEOrderGridView.this.getCount();
			int row = (lastPos - firstDownPos) / VEOrderGridView.this.getNumColumns();
			int dummyHeight = VEOrderGridView.this.getChildAt(0).getHeight() * (row + 2);
			VEOrderGridView.this.smoothScrollBy(dummyHeight, dummyHeight * 2);
		} else {
			// Scrolling up, with first visible 6 and 3 columns, row is 2 and the grid scrolls 600
			// px up over 1200 ms.
			int firstUpPos = VEOrderGridView.this.getFirstVisiblePosition();
			int row = firstUpPos / VEOrderGridView.this.getNumColumns();
			int dummyHeight = VEOrderGridView.this.getChildAt(0).getHeight() * (row + 2);
			VEOrderGridView.this.smoothScrollBy(-dummyHeight, dummyHeight * 2);
		}
	}

    private void stopScroll() {
    	VLog.d(TAG);
    	mIsScrolling = false;
		// A zero-distance smooth scroll ends the scroll begun by startScroll.
		VEOrderGridView.this.smoothScrollBy(0, 0);
	}

    /**
     * Hit-tests the visible children from the last to the first and returns the adapter position
     * of the first one whose hit rectangle holds the point, or -1 when none does.
     */
    private int myPointToPosition(int x, int y) {
        Rect frame = mTempRect;
        final int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child != null) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return getFirstVisiblePosition()+i;
                }
            }
        }
        return -1;
    }

    private int getScrollDirection(int y) {
		if (y > mLowerBound) {
			return SCROLL_DIRECTION_DOWN;
		} else if (y < mUpperBound) {
			return SCROLL_DIRECTION_UP;
		} else {
			return SCROLL_DIRECTION_NONE;
		}
	}

    /**
     * Any earlier drag is torn down first so its overlay is removed and its bitmap recycled. The
     * parent is cast to RelativeLayout, so this grid must sit directly in one; without a parent
     * mDragView stays null and no drag mode begins.
     */
    private void startDragging(Bitmap bm, float x, float y) {
        stopDragging();
        if (mContext != null) {
            ImageView dragView = new ImageView(mContext);
            dragView.setPaddingRelative(0, 0, 0, 0);
            dragView.setImageBitmap(bm);
            mDragBitmap = bm;

            mAnimationParentView = new RelativeLayout(mContext);
            if (getParent() != null) {
            	RelativeLayout l = (RelativeLayout) getParent();
            	 l.addView(mAnimationParentView, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                 RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                         ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                 mDragView = dragView;
                 mDragView.setX(x);
                 mDragView.setY(y);
                 mAnimationParentView.addView(mDragView, lp);
			}
        }
    }

    /**
     * Before the copy is laid out its size is zero, so moves are ignored until then; afterwards it
     * is centred on the finger.
     */
    private void dragView(float x, float y) {
        if (mDragView.getWidth() <= 0 || mDragView.getHeight() <= 0)
            return;
        float newX = x - mDragView.getWidth()/2;
        float newY = y - mDragView.getHeight()/2;
        mDragView.setX(newX);
        mDragView.setY(newY);
    }

    /**
     * Hides and removes the overlay, stops any auto-scroll and recycles the snapshot; the image is
     * cleared from the ImageView before recycling so it never draws a recycled bitmap. Calling it
     * with no drag active is harmless.
     */
    public void stopDragging() {
        if (mDragView != null) {
            mDragView.setVisibility(View.GONE);
            if (getParent() != null) {
            	RelativeLayout l = (RelativeLayout) getParent();
            	l.removeView(mAnimationParentView);
			}
            mAnimationParentView.removeAllViews();
            mDragView.setImageDrawable(null);
            mDragView = null;
        }
        if (mIsScrolling) {
            stopScroll();
        }
        if (mDragBitmap != null) {
            mDragBitmap.recycle();
            mDragBitmap = null;
        }
    }

    /**
     * Runs only outside a drag. After cancelling visible animations, each visible child from the
     * deleted position on starts at the next child's place and slides back into its own over 300
     * ms. With first visible 4, last visible 10 and position 6, children 2 to 5 start at their
     * right-hand neighbours, and child 6, having none, starts at the first column's x one item
     * height lower.
     */
    public void startDeleteAnimation(int position) {
        if (mDragView == null) { //not drag mode.
            int visiblePos = getFirstVisiblePosition();
            int offset = getLastVisiblePosition();
            for (int i = visiblePos; i <= offset; ++i) {
                View view = getChildAt(i - visiblePos);
                if (view != null) {
                    if (view.getAnimation() != null)
                        view.getAnimation().cancel();
                    view.clearAnimation();
                }
            }

            VLog.d(TAG, "pos:"+position+",firstVisible:"+visiblePos+",lastVisible:"+offset+"count:"+getCount());
            if (position >= visiblePos && position <= offset && position < getCount()) {
                offset = offset - visiblePos;
                for (int i = position-visiblePos; i <= offset; ++i) {
                    View preView = getChildAt(i);
                	View postView = getChildAt(i+1);

					float startX = 0;
					float startY = 0;
					if (preView != null) {
						if (postView != null) {
							startX = postView.getX() - preView.getX();
							startY = postView.getY() - preView.getY();
						} else {
							// The last visible child gets that start only when its adapter
							// position is below the item count; otherwise it animates from zero
							// offset.
							if (getAdapter().getCount() >= (i + visiblePos + 1)) {
								startX = getChildAt(0).getX() - preView.getX();
								startY = preView.getHeight();
							}
						}

						TranslateAnimation anim = new TranslateAnimation(
								TranslateAnimation.ABSOLUTE, startX,
								Animation.ABSOLUTE, 0,
								TranslateAnimation.ABSOLUTE, startY,
								TranslateAnimation.ABSOLUTE, 0);
						anim.setDuration(ANIMATION_DELETE_DURATION);
						preView.startAnimation(anim);
					}
                }
            }
        }
    }

    /**
     * A drag begins only once both the drag and drop listeners are set; the long-press handler
     * checks both.
     */
    public void setDragListener(DragListener l) {
        mDragListener = l;
    }

    public void setDropListener(DropListener l) {
        mDropListener = l;
    }

    public void setDoExpansionListener(DoExpansionListener l) {
    	mDoExpansionListener = l;
    }

    public void setMoveBlankListener(MoveBlankListener l) {
    	mMoveBlankListener = l;
    }

    /**
     * Called with the pressed position when a drag starts and with the original position each time
     * the target slot changes.
     */
    public interface DoExpansionListener {
        void doExpansion(int position);
    }

    /**
     * dragStart fires once per long press that passes the checks, before the snapshot; drag fires
     * on each change of target slot.
     */
    public interface DragListener {
        void drag();
        void dragStart();
    }

    /**
     * Receives the origin slot and the final slot when the finger lifts or the gesture is
     * cancelled.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    /**
     * Receives the new target slot each time the dragged copy moves over a different item.
     */
    public interface MoveBlankListener {
    	void moveBlank(int position);
    }
}
