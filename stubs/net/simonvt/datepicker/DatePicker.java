// Stand-in for net.simonvt.datepicker.DatePicker (android-datepicker), as view/PickerDialogs uses it:
// the platform DatePicker under the library's name, with the library's own listener type.
package net.simonvt.datepicker;

import android.content.Context;

public class DatePicker extends android.widget.DatePicker {

    public interface OnDateChangedListener {
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    /** What a(boolean) was given; its role cannot be told from the caller, so it is only kept. */
    private boolean a;

    public DatePicker(Context context) {
        super(context);
    }

    public void init(int year, int monthOfYear, int dayOfMonth, final OnDateChangedListener listener) {
        super.init(year, monthOfYear, dayOfMonth, (view, y, m, d) -> listener.onDateChanged(this, y, m, d));
    }

    public void a(boolean a) {
        this.a = a;
    }
}
