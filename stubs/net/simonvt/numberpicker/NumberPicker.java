// Stand-in for net.simonvt.numberpicker.NumberPicker (android-numberpicker), as view/PickerDialogs uses it:
// the platform NumberPicker under the library's name, with the library's own listener type.
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener((picker, oldVal, newVal) -> listener.onValueChange(this, oldVal, newVal));
    }

    /** Obfuscated; called with nothing after setFocusable and nothing is read back, so it does nothing. */
    public void f() {
    }
}
