// Stand-in for the permission library's (AndPermission) com.yanzhenjie.permission.Permission, as far as
// utils/PermissionDialogHelper calls it.
package com.yanzhenjie.permission;

import android.content.Context;

import java.util.List;

public class Permission {
    /** The caller drops the result, so what text it should give cannot be told: it hands back the names given. */
    public static List<String> transformText(Context context, List<String> permissions) {
        return permissions;
    }
}
