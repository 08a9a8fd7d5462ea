package com.wellarix.thermometer.widget.gesturelock;

/**
 * One cell of LockPatternView's 3x3 grid. The public getters are what fastjson serialises, so equal
 * patterns give equal JSON.
 */
public class PatternCell {
    private final int row;
    private final int column;

    PatternCell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
