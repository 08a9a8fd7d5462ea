// Stand-in for the permission library's (AndPermission) com.yanzhenjie.permission.Rationale, which
// utils/PermissionDialogHelper implements: shows why permissions are needed and resumes or cancels the request.
package com.yanzhenjie.permission;

import android.content.Context;

public interface Rationale<T> {
    void showRationale(Context context, T data, RequestExecutor executor);
}
