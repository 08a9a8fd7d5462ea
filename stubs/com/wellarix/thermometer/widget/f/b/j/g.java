// Stand-in for an image-loader class under the obfuscated name com.wellarix.thermometer.widget.f.b.j.g, as SmartPregnancyApplication.initImageLoader
// uses it: only the constant it names.
package com.wellarix.thermometer.widget.f.b.j;

public enum g {
    LIFO
}
