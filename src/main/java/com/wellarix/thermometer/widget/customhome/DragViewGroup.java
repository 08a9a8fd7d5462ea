/*
 * Lays out three children (a header, a content area and a panel that slides vertically over them)
 * and moves that panel with a ViewDragHelper whose callback lets only the third child be captured.
 * The callback keeps the panel's top between a collapsed limit and the top it was first laid out
 * at. onSizeChanged derives the limits from the header and content heights, and onLayout re-places
 * the panel at one of them depending on isExpanded. onInterceptTouchEvent hands a move to the
 * helper only once a gesture detector sees a scroll, and computeScroll keeps any settle the helper
 * has started running frame by frame.
 */
package com.wellarix.thermometer.widget.customhome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellarix.thermometer.R;

@SuppressLint("NewApi")
public class DragViewGroup extends RelativeLayout{

	private ViewDragHelper dragHelper;
	private View headerView,contentView,dragView;
	/**
	 * content View中的圆
	 * */
	private HomeCircle homeCircle;
	
	private TextView lineText,rateValueText;
	private LinearLayout circleTextLayout;
	/**
	 * Set in onSizeChanged to 70% of the header plus content height; a header of 200 and content
	 * of 800 give 700.
	 */
	private float expandedOffset;                       
	/**
	 * dragView可拖动到的最小top坐标
	 * */
	private float collapsedOffset;
	private float dragOffset;
    private float touchDistance;
    private OnExpandListener scrollStateListener;
    private OnEdgeListener edgeListener;
    private boolean isInitialized =false;
    /**
     * 判断当前是所于那种状态
     * */
    private boolean isExpanded = false;
    
    private boolean isDragViewCaptured = false;
    
    /**
     * Top of the drag view as the RelativeLayout pass places it in onLayout; the vertical clamp
     * allows no top lower than this.
     */
    private int dragTop;
    
    private ImageView scrollLeftImage,scrollRightImage;
    
    
    /**
     * Returning true from onScroll makes the detector report true for a move, so interception
     * waits until a touch has moved far enough to count as a scroll.
     */
    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

    };
	
	private boolean touchEnabled = true;
	
	private GestureDetectorCompat gestureDetector;
    
    private int headerHeight,contentHeight;
	
	private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        private float startPosition;
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);

        }

        @Override
        public void onViewDragStateChanged(int state) {

        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
        }
        
        // Only the third child can be dragged; any other child is refused and the capture flag is
        // cleared.
        @Override
        public boolean tryCaptureView(View view, int i) {
        	if(dragView==view){
        		isDragViewCaptured = true;
        	}else{
        		isDragViewCaptured = false;
        	}
            return dragView==view;
        }

        // Keeps the top within [collapsedOffset, dragTop]; with collapsedOffset 300 and dragTop
        // 1000, a requested top of 150 becomes 300 and 1200 becomes 1000.
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if(top < collapsedOffset){
                return (int) collapsedOffset;
            }else if(top > dragTop){
                return dragTop;
            }else{
                return top;
            }
        }

        // Horizontal position is pinned to 0, so a drag moves the view only up and down.
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return 0;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getMeasuredWidth()-child.getMeasuredWidth();
        }

        // ViewDragHelper's touch-slop check ignores an axis whose range is zero, so this must stay
        // positive for a vertical drag to start.
        @Override
        public int getViewVerticalDragRange(View child) {
            return getMeasuredHeight()-child.getMeasuredHeight();
        }
    };
	
	
	public DragViewGroup(Context context) {
		super(context);
		initDragHelper();
	}

	@Override
	public void computeScroll() {

		// continueSettling(true) advances a settle the helper has started by one step; posting
		// another animation frame repeats this until it returns false.
		if(dragHelper.continueSettling(true)){
			ViewCompat.postInvalidateOnAnimation(this);
		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children are taken by index, so the layout must declare the header, the content and the
		// drag view in that order.
		headerView = this.getChildAt(0);
		contentView = this.getChildAt(1);
		dragView = this.getChildAt(2);
		dragView.setClickable(true);
		
		homeCircle = (HomeCircle) contentView.findViewById(R.id.custom_circle);
		
		this.scrollLeftImage = (ImageView) contentView.findViewById(R.id.img_scroll_left);
		
		this.scrollRightImage = (ImageView) contentView.findViewById(R.id.img_scroll_right);
		
		this.lineText = (TextView) contentView.findViewById(R.id.circle_text_line);
		
		this.rateValueText = (TextView) contentView.findViewById(R.id.circle_text_rate_value);
		
		this.circleTextLayout = (LinearLayout) contentView.findViewById(R.id.circle_text);
		

	}

	@SuppressLint("NewApi")
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        // Always take care of the touch gesture being complete.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // Release the drag.
            dragHelper.cancel();
            return false;
        }

        // Both checks must agree: the detector sees every event so it can spot a scroll, and the
        // helper decides whether that motion captures the drag view.
        boolean shouldInterceptTouchEvent = gestureDetector.onTouchEvent(ev);
        shouldInterceptTouchEvent&= dragHelper.shouldInterceptTouchEvent(ev);

        return shouldInterceptTouchEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Read after super.onLayout, so dragTop is the position the RelativeLayout rules give the
		// drag view.
		dragTop = dragView.getTop();
        if(isExpanded){
            // The bottom is pushed down by the drag distance (dragTop − collapsedOffset) so the
            // view still reaches the bottom edge when pulled up; a height of 1800, dragTop 1000
            // and collapsedOffset 300 give a bottom of 2500.
            dragView.layout(0, (int) collapsedOffset, getMeasuredWidth(), getMeasuredHeight() + (int) (dragTop - collapsedOffset));
        }else{
            dragView.layout(0, dragTop, getMeasuredWidth(), getMeasuredHeight() + (int) (dragTop - collapsedOffset));
        }
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
        contentHeight = contentView.getMeasuredHeight();
        headerHeight = headerView.getMeasuredHeight();
        expandedOffset = (contentHeight + headerHeight) * 0.7f;
        collapsedOffset = (contentHeight + headerHeight) * 0.3f;
	}

	private void initDragHelper() {

		dragHelper = ViewDragHelper.create(this, 1.0f, dragCallback);
        gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);
        isInitialized = true;
        isExpanded = false;
		
	}
	
	public void setScrollStateListener(final OnExpandListener scrollStateListener) {
		this.scrollStateListener = scrollStateListener;
	}

	public void setEdgeListener(OnEdgeListener edgeListener) {
		this.edgeListener = edgeListener;
	}
	
	private void onOffsetChanged(float offset){};
	
	public interface OnExpandListener {
        void onExpandChanged(boolean changed);
        void onCollapseChanged(boolean collapsed);
    }
	
	public interface OnEdgeListener{
        void onTopReached();
        void onBottomReached();
    }

	public DragViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
        initDragHelper();
    }

    public void setActionListener(OnDragActionListener listener) {
    	this.actionListener = listener;
    }
    
    public interface OnDragActionListener{
    	void onAction();
    }
    
    private OnDragActionListener actionListener;
    
	public DragViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDragHelper();
	}
}
