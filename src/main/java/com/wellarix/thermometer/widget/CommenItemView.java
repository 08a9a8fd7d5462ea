/*
 * When built from XML with attributes, inflates view_commen_item into itself and shows the first
 * CommenItemView styleable attribute as the name text. The other two constructors only call super.
 */
package com.wellarix.thermometer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellarix.thermometer.R;

public class CommenItemView extends LinearLayout {

    private RelativeLayout rootLayout;
    private TextView nameView;
    public CommenItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CommenItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = inflate(getContext(), R.layout.view_commen_item,this);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl);
        nameView = (TextView) view.findViewById(R.id.tv_name);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.CommenItemView);
        // Reads the first styleable attribute by index; the array is recycled right after, so it
        // must not be used later.
        nameView.setText(typedArray.getString(0));
        typedArray.recycle();

    }

    public CommenItemView(Context context) {
        super(context);
    }
}
