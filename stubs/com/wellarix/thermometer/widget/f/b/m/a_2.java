// Stand-in for an image-loader class under the obfuscated name com.wellarix.thermometer.widget.f.b.m.a_2, as SmartPregnancyApplication.initImageLoader
// uses it: it only keeps what it is given.
package com.wellarix.thermometer.widget.f.b.m;

import android.content.Context;

public class a_2 {
    public final Context context;
    public final int a, b;

    public a_2(Context context, int a, int b) {
        this.context = context;
        this.a = a;
        this.b = b;
    }
}
