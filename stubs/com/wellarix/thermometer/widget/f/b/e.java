// Stand-in for an image-loader class under the obfuscated name com.wellarix.thermometer.widget.f.b.e, with its builder e.b, as
// SmartPregnancyApplication.initImageLoader uses it (never called; the app initialises Universal Image Loader
// itself). The roles of the builder's calls cannot be told from the caller, so each only keeps what it is given.
package com.wellarix.thermometer.widget.f.b;

import android.content.Context;

public class e {
    public final b builder;

    e(b builder) {
        this.builder = builder;
    }

    public static class b {
        public final Context context;
        public int a1, a2, g, h, e, d;
        public com.wellarix.thermometer.widget.f.a.b.d.g aG;
        public com.wellarix.thermometer.widget.f.a.a.c.c bC;
        public com.wellarix.thermometer.widget.f.b.j.g aJ;
        public c aC;
        public com.wellarix.thermometer.widget.f.b.m.a_2 aM;

        public b(Context context) {
            this.context = context;
        }

        public b a(int a1, int a2) {
            this.a1 = a1;
            this.a2 = a2;
            return this;
        }

        public b g(int g) {
            this.g = g;
            return this;
        }

        public b h(int h) {
            this.h = h;
            return this;
        }

        public b b() {
            return this;
        }

        public b a(com.wellarix.thermometer.widget.f.a.b.d.g aG) {
            this.aG = aG;
            return this;
        }

        public b e(int e) {
            this.e = e;
            return this;
        }

        public b d(int d) {
            this.d = d;
            return this;
        }

        public b b(com.wellarix.thermometer.widget.f.a.a.c.c bC) {
            this.bC = bC;
            return this;
        }

        public b a(com.wellarix.thermometer.widget.f.b.j.g aJ) {
            this.aJ = aJ;
            return this;
        }

        public b a(c aC) {
            this.aC = aC;
            return this;
        }

        public b a(com.wellarix.thermometer.widget.f.b.m.a_2 aM) {
            this.aM = aM;
            return this;
        }

        public e a() {
            return new e(this);
        }
    }
}
