/*
 * A TextView that shrinks its font until its text, measured as one line, fits the width inside the
 * padding, and refits whenever the width or the text changes. The upper bound is the text size in
 * effect at construction and the lower bound comes from a styled attribute, so fitting never grows
 * text past its XML size.
 */
package com.wellarix.thermometer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.wellarix.thermometer.R;

/**
 * 根据文本内容宽度自适应文本大小的TextView
 */
public class AutoScaleTextView extends TextView {
    private float maxTextSize, minTextSize;
    private Paint measurePaint = new Paint();

    public AutoScaleTextView(Context context) {
        this(context, null);
    }

    public AutoScaleTextView(Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The minimum size is read from index 0 of this styleable array, in pixels, with 10 as the
        // fallback.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView,
                defStyleAttr, 0);
        // 最小字号，默认10
        minTextSize = ta.getDimension(0, 10);
        ta.recycle();
        maxTextSize = this.getTextSize();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            fitTextToWidth(getText().toString(), w);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        fitTextToWidth(text.toString(), getWidth());
    }

    private void fitTextToWidth(String text, int maxWidth) {
        // Width is 0 before layout, including calls made from the TextView superclass constructor
        // before this class's fields are set, so those calls return before measurePaint is used.
        if (maxWidth <= 0 || text == null || text.length() == 0) {
            return;
        }

        maxWidth = maxWidth - getPaddingLeft() - getPaddingRight();

        measurePaint.set(getPaint());

        // do binary search to get best size
        float lo = minTextSize, hi = maxTextSize;
        // Stops once the bounds are within 0.5px. lo only ever holds a size whose text is narrower
        // than maxWidth, or minTextSize if even that is too wide. Example: bounds 10 and 40 try 25
        // first, then 17.5 or 32.5.
        while ((hi - lo) > .5f) {
            float size = (hi + lo) / 2;
            measurePaint.setTextSize(size);
            if (measurePaint.measureText(text) >= maxWidth) {
                hi = size;
            } else {
                lo = size;
            }
        }
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
    }
}
