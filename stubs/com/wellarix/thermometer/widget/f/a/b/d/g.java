// Stand-in for an image-loader class under the obfuscated name com.wellarix.thermometer.widget.f.a.b.d.g, as SmartPregnancyApplication.initImageLoader
// uses it: it only keeps what it is given.
package com.wellarix.thermometer.widget.f.a.b.d;

public class g {
    public final int a;

    public g(int a) {
        this.a = a;
    }
}
