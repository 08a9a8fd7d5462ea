// Stand-in for an image-loader class under the obfuscated name com.wellarix.thermometer.widget.f.a.a.c.c, as SmartPregnancyApplication.initImageLoader
// uses it: only its no-argument constructor.
package com.wellarix.thermometer.widget.f.a.a.c;

public class c {
}
