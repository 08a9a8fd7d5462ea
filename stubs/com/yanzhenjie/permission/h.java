// Stand-in for the permission library's (AndPermission) class com.yanzhenjie.permission.h (obfuscated name).
// The callers only create an h.a_2 with a() overridden and drop it, so a_2 is nothing more than that method.
package com.yanzhenjie.permission;

public class h {
    public interface a_2 {
        void a();
    }
}
