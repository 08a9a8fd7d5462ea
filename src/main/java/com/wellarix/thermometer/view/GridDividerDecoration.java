/*
 * Reserves space for grid dividers in a RecyclerView and draws them when the decoration is built
 * with HORIZONTAL orientation. getItemOffsets reserves dividerSize pixels of space, and onDraw
 * paints lines into that space. The item at layout position 0 gets neither space nor lines. With
 * VERTICAL orientation, drawing goes to drawLinearDividers and no space is reserved.
 */
package com.wellarix.thermometer.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Divider width in pixels, used both as the offset size and as the stroke width.
     */
    private int dividerSize = 2;

    /**
     * Compared against LinearLayoutManager.HORIZONTAL and VERTICAL; any other value gets zero
     * offsets and no drawing.
     */
    private int orientation = 0;

    private int dividerColor = 0XFFD8D8D8;

    public GridDividerDecoration(int orientation, int dividerSize, @ColorInt int dividerColor) {
        this.orientation = orientation;
        this.dividerSize = dividerSize;
        this.dividerColor = dividerColor;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int itemPosition = parent.getChildLayoutPosition(view);
        if (orientation == LinearLayoutManager.HORIZONTAL) {

            // super has already zeroed outRect, so returning here leaves position 0 with no
            // spacing.
            if (itemPosition == 0) {
                return;
            }

            // Positions that are multiples of 4 get no right gap. For example, 4 and 8 get only a
            // bottom gap, while 5 gets both a right gap and a bottom gap.
            if (itemPosition % 4 != 0) {
                outRect.right = dividerSize;
            }
            outRect.bottom = dividerSize;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A new Paint is built on every draw pass from the current color and size.
        Paint mDividerPaint = new Paint();
        mDividerPaint.setColor(dividerColor);
        mDividerPaint.setStrokeWidth(dividerSize);

        int childCount = parent.getChildCount();
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawLinearDividers(c, parent, mDividerPaint, childCount);
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {

            drawGridDividers(c, parent, mDividerPaint, childCount);
        }
        super.onDraw(c, parent, state);
    }

    private void drawGridDividers(Canvas c, RecyclerView parent, Paint mDividerPaint, int childCount) {
        for (int i = 0; i < childCount; i++) {
            // The child at layout position 0 gets no lines, matching getItemOffsets.
            if (parent.getChildLayoutPosition(parent.getChildAt(i)) == 0) {
                continue;
            }
            View item = parent.getChildAt(i);
            float left = item.getX();
            float top = item.getY();
            float right = left + item.getWidth();
            float bottom = top + item.getHeight();

            c.drawLine(right, top, right, bottom, mDividerPaint);
            // The bottom line starts dividerSize to the left of the item so that it also spans the
            // gap of that width on the item's left.
            c.drawLine(left - dividerSize, bottom, right, bottom, mDividerPaint);

        }
    }

    private void drawLinearDividers(Canvas c, RecyclerView parent, Paint mDividerPaint, int childCount) {

    }

}
