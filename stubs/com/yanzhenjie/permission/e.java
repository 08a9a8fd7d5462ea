// Stand-in for the permission library's (AndPermission) permission-name constants, under the obfuscated name
// com.yanzhenjie.permission.e.a_2. Values are the platform permissions the calling code needs.
package com.yanzhenjie.permission;

import android.Manifest;
import android.os.Build;

public class e {
    public static class a_2 {
        /** UserInfoActivity's avatar: the camera takes the photo. */
        public static final String b = Manifest.permission.CAMERA;
        /** UserInfoActivity's avatar: the crop result is written to external storage. */
        public static final String i = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        /** MyDeviceActivity's BLE scan: Bluetooth scan from Android 12, location before it. */
        public static final String d = Build.VERSION.SDK_INT >= 31 ? Manifest.permission.BLUETOOTH_SCAN
                : Manifest.permission.ACCESS_FINE_LOCATION;
    }
}
