// Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack: the download callbacks FinalHttp.download runs
// (on the main thread). The callers override what they need.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, String strMsg) {
    }
}
