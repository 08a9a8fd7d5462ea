/*
 * Performs blocking GET and POST calls with OkHttp, each through a new client whose connect, read
 * and write timeouts share one millisecond value. Every request sends the caller's token in an
 * auth_token header. A successful response returns its body as a string, while any other status
 * closes the response and throws HttpStatusException carrying the code. Connection failures are
 * rethrown with fixed messages in place of the originals; the short forms use a 12000 ms timeout.
 */
package com.wellarix.thermometer.http;

import android.content.Context;

import com.wellarix.thermometer.exception.HttpStatusException;
import com.wellarix.thermometer.utils.LogUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class HttpUtils {

    private static final String LOG_TAG = "网络请求";
    private static final String CHARSET_NAME = "UTF-8";
    private static final String AUTH_TOKEN_HEADER = "auth_token";
    private static final int HTTP_OK = 200;

    private static final String NETWORK_ERROR = "网络请求异常";
    private static final String ILLEGAL_STATE_ERROR = "响应非法状态异常";
    private static final String RESPONSE_IO_ERROR = "响应IO异常";
    private static final String URL_PARAM_ERROR = "URL请求参数异常";
    private static final String UNSUPPORTED_ENCODING_ERROR = "不支持的编码异常";

    /**
     * The one argument sets all three timeouts, not just reading; a fresh client is built for
     * every call.
     */
    public static OkHttpClient buildClient(int readTimeoutMillis){
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMillis,TimeUnit.MILLISECONDS)
                .writeTimeout(readTimeoutMillis,TimeUnit.MILLISECONDS)
                .build();
        return client;
    }


    private static Request.Builder newRequestBuilder() {
        return new Request.Builder();
    }

    private static class LoggingInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            long t1 = System.nanoTime();
            Response response = chain.proceed(chain.request());
            long t2 = System.nanoTime();
            LogUtils.logVerbose(LOG_TAG, String.format(Locale.getDefault(), "Received response for %s in %.1fms%n%s",
                    response.request().url(), (t2 - t1) / 1e6d, response.headers()));
            return response;
        }
    }

    /**
     * Get请求
     */
    public static String httpGet(String url, String authToken, Context context) throws Exception {

        return httpGetWithTimeout(url, authToken, 12000, context);
    }

    public static String httpGetWithTimeout(String url, String authToken, int readTimeoutMillis,Context context) throws Exception {
        OkHttpClient client=buildClient(readTimeoutMillis);
        Request request = newRequestBuilder().url(url).addHeader(AUTH_TOKEN_HEADER, authToken).build();
        try {
            // execute blocks the calling thread until a response arrives or the call fails.
            Response response = client.newCall(request).execute();
            int responseCode = response.code();
            // Any 2xx status counts as success and string() reads the whole body; a 404, for
            // example, closes the response and throws HttpStatusException("404").
            if (response.isSuccessful()) {
                return response.body().string();
            } else {
                response.close();
                throw new HttpStatusException(String.valueOf(responseCode));
            }
        } catch (ClientProtocolException e) {
            // The original exception and its message are dropped, so callers see only the fixed
            // text.
            throw new ClientProtocolException(NETWORK_ERROR);
        } catch (IOException e) {
            throw new IOException("与后台连接失败，请检查网络或稍候再试");
        }
    }



    /**
     * Post请求
     * 根据obj类型区分是表单提交还是json
     */
    public static String httpPost(String url, String authToken, Object param, Context context) throws Exception {
        return httpPostWithTimeout(url, authToken, param, 12000, context);
    }

    /**
     * The body depends on param's type: a List is sent as a form built from its NameValuePair
     * entries, and anything else must be a String sent as JSON or the cast fails.
     */
    public static String httpPostWithTimeout(String url, String authToken, Object param, int readTimeoutMillis, Context context) throws Exception {
        OkHttpClient client=buildClient(readTimeoutMillis);
        RequestBody requestBodyPost = null;

        if (param != null) {
            if (param instanceof List) {
                List<NameValuePair> params = (List<NameValuePair>) param;
                FormBody.Builder builder = new FormBody.Builder();
                for (NameValuePair p : params) {
                    builder.add(p.getName(), p.getValue());
                }
                requestBodyPost = builder.build();
            } else {
                // The String is sent as application/json, encoded with the UTF-8 charset named in
                // the media type.
                requestBodyPost = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (String) param);
            }

        }

        Request.Builder builder = newRequestBuilder();
        builder.url(url).addHeader(AUTH_TOKEN_HEADER, authToken);
        // With a null param no body is set, so the builder keeps OkHttp's default GET method.
        if (requestBodyPost != null) {
            builder.post(requestBodyPost);
        }
        Request request = builder.build();
        try {
            Response response = client.newCall(request).execute();
            int responseCode = response.code();
            if (response.isSuccessful()) {
                return response.body().string();
            } else {
                response.close();
                throw new HttpStatusException(String.valueOf(responseCode));
            }
        } catch (ClientProtocolException e) {
            throw new ClientProtocolException(NETWORK_ERROR);
        } catch (ConnectTimeoutException e) {
            throw new IOException("请求超时");
        } catch (IOException e) {
            throw new IOException("与后台连接失败，请检查网络或稍候再试");
        }
    }

    public void reset(){

    }

}
