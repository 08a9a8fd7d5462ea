// Stand-in for an image-loader class under the obfuscated name com.wellarix.thermometer.widget.f.b.d, as SmartPregnancyApplication.initImageLoader
// uses it: d.m() gives the one instance and a(e) only keeps the e it is given.
package com.wellarix.thermometer.widget.f.b;

public class d {
    private static final d INSTANCE = new d();
    public e config;

    public static d m() {
        return INSTANCE;
    }

    public void a(e config) {
        this.config = config;
    }
}
