// Stand-in for the permission library's (AndPermission) result callback, under the obfuscated name
// com.yanzhenjie.permission.a_2 that MyDeviceActivity and UserInfoActivity implement: it receives a permission list.
package com.yanzhenjie.permission;

public interface a_2<T> {
    void a(T data);
}
