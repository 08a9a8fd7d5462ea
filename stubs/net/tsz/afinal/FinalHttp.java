// Stand-in for afinal's net.tsz.afinal.FinalHttp, as far as activity/device/update/FirmwareUpdater calls it:
// an HTTP file download handed on to okhttp3, with its callbacks run on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads through okhttp3 and posts each callback to the main looper; unlike afinal's FinalHttp,
 * download returns nothing rather than an HttpHandler, never calls onStart, and reports onLoading
 * after every read of up to 8192 bytes with no rate setting.
 */
public class FinalHttp {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Saves url to targetPath: onLoading(total, done) per chunk, then onSuccess(file) or onFailure. */
    public void download(String url, final String targetPath, final AjaxCallBack<File> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            fail(main, callBack, e);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(main, callBack, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final long count = body.contentLength();
                    long current = 0;
                    final File file = new File(targetPath);
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            final long done = current += n;
                            main.post(() -> callBack.onLoading(count, done));
                        }
                    }
                    main.post(() -> callBack.onSuccess(file));
                } catch (IOException e) {
                    fail(main, callBack, e);
                }
            }
        });
    }

    private static void fail(Handler main, final AjaxCallBack<File> callBack, final Exception e) {
        main.post(() -> callBack.onFailure(e, e.getMessage()));
    }
}
