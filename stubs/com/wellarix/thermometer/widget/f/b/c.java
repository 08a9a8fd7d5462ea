// Stand-in for an image-loader class under the obfuscated name com.wellarix.thermometer.widget.f.b.c, as SmartPregnancyApplication.initImageLoader
// uses it: only the static t() that gives one.
package com.wellarix.thermometer.widget.f.b;

public class c {
    public static c t() {
        return new c();
    }
}
