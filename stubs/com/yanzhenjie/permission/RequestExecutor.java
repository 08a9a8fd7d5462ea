// Stand-in for the permission library's (AndPermission) com.yanzhenjie.permission.RequestExecutor, used by
// utils/PermissionDialogHelper: resumes or cancels a pending permission request.
package com.yanzhenjie.permission;

public interface RequestExecutor {
    void execute();

    void cancel();
}
