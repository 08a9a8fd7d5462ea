/*
 * Touch events feed addCellAt, which grows the ordered pattern list and the selected grid
 * together; onDraw reads both plus the finger position. A touch-down always wipes the previous
 * pattern, moves add cells, and lifting reports the whole pattern; each listener call receives a
 * fresh copy. The pattern stays on screen after lifting until the next touch-down or clearPattern.
 */
package com.wellarix.thermometer.widget.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture lock: a 3x3 grid of dots joined by the finger. Each drawn pattern is reported to the
 * OnPatternListener; DisplayMode.Wrong draws it in red until clearPattern.
 */
public class LockPatternView extends View {

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<PatternCell> pattern);

        void onPatternDetected(List<PatternCell> pattern);
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    /**
     * Cells in the order they were touched; selected marks the same cells by row and column so
     * none can be added twice.
     */
    private final List<PatternCell> pattern = new ArrayList<>();
    private final boolean[][] selected = new boolean[3][3];
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    /**
     * -1 means no finger is down, which turns off the line that follows the finger.
     */
    private float touchX = -1, touchY = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        selected[0] = new boolean[3];
        selected[1] = new boolean[3];
        selected[2] = new boolean[3];
        displayMode = DisplayMode.Correct;
        touchX = touchY = -1;
        invalidate();
    }

    public void disableInput() {
        inputEnabled = false;
    }

    private float cellSize() {
        // The grid is a square of side min(width, height), centred: in a 300x450 view each cell is
        // 100, the top margin is 75, so row 0 centres at y 125 and column 0 at x 50.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int column) {
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (row + 0.5f);
    }

    /** Adds the cell under (x, y) if it is not in the pattern yet; true when one was added. */
    private boolean addCellAt(float x, float y) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // A touch counts within a third of a cell from a dot's centre, about 33 px for 100
                // px cells; at most one cell is added per event.
                if (!selected[row][column] && Math.hypot(x - centerX(column), y - centerY(row)) < cellSize() / 3) {
                    selected[row][column] = true;
                    pattern.add(new PatternCell(row, column));
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false once input is off lets the touch go to other views.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        // Stored before the switch so the following line tracks the finger on every event.
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                touchX = event.getX();
                // Read again because clearPattern just reset both to -1.
                touchY = event.getY();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                // A touch-down that misses every dot starts nothing; the first cell hit while
                // moving then sends onPatternStart.
                if (addCellAt(touchX, touchY) && listener != null) {
                    listener.onPatternStart();
                    listener.onPatternCellAdded(new ArrayList<>(pattern));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Checked before addCellAt, which would make the list non-empty.
                boolean first = pattern.isEmpty();
                if (addCellAt(touchX, touchY) && listener != null) {
                    if (first) {
                        listener.onPatternStart();
                    }
                    listener.onPatternCellAdded(new ArrayList<>(pattern));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchX = touchY = -1;
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                break;
        }
        invalidate();
        // Returning true keeps the move and up events of this gesture coming here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.parseColor("#ff94a3");
        float dot = cellSize() / 8;
        paint.setStrokeWidth(dot / 2);
        paint.setColor(color);
        for (int i = 1; i < pattern.size(); i++) {
            PatternCell a = pattern.get(i - 1), b = pattern.get(i);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), paint);
        }
        if (!pattern.isEmpty() && touchX >= 0) {
            PatternCell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), touchX, touchY, paint);
        }
        // Dots are painted after the lines so they cover the line ends.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                paint.setColor(selected[row][column] ? color : Color.LTGRAY);
                canvas.drawCircle(centerX(column), centerY(row), selected[row][column] ? dot * 1.5f : dot, paint);
            }
        }
    }
}
