/*
 * Serves as the permission library's rationale callback. When a request is refused, a dialog asks
 * the user whether to continue, and the RequestExecutor passes the answer back to the library.
 */
package com.wellarix.thermometer.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.wellarix.thermometer.R;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/***
 * 权限申请被拒绝时，提示用户是否继续申请。
 */
public final class PermissionDialogHelper implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> data, final RequestExecutor executor) {
        Permission.transformText(context,data);

        // The dialog cannot be cancelled, so back presses and outside taps do not close it; the
        // user has to pick one of the two buttons, which resume or cancel the pending request.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage("")
                .setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.cancel();
                    }
                }).show();
    }
}
