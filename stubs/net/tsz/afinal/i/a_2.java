// Stand-in for afinal's AjaxCallBack under the obfuscated name net.tsz.afinal.i.a_2 that utils/OtaUpdater and
// parser/ApkUpdateChecker extend: a(file) on success, a(count, current) on progress, a(throwable, msg) on failure.
package net.tsz.afinal.i;

import net.tsz.afinal.http.AjaxCallBack;

public class a_2<T> extends AjaxCallBack<T> {
    public void a(T t) {
    }

    public void a(long count, long current) {
    }

    public void a(Throwable t, String strMsg) {
    }

    @Override
    public void onSuccess(T t) {
        a(t);
    }

    @Override
    public void onLoading(long count, long current) {
        a(count, current);
    }

    @Override
    public void onFailure(Throwable t, String strMsg) {
        a(t, strMsg);
    }
}
