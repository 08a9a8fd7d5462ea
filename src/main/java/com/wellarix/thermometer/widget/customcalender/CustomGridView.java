/*
 * GridView that measures itself tall enough to lay out all of its rows, instead of being limited
 * by the height offered by its parent.
 */
package com.wellarix.thermometer.widget.customcalender;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 日历表格视图
 */
public class CustomGridView extends GridView {

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by two to
        // fit the 30-bit size field; AT_MOST with this size lets the grid take the full height of
        // its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
