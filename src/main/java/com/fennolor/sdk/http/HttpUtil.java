/*
 * Entry points that check their arguments and start an HTTPS GET or POST as an AsyncTask. The
 * task's result later reaches the HttpResponseListener on the UI thread. When an argument is null,
 * onError is called at once if a listener exists; otherwise the problem is only logged. Three of
 * the entry points also require the main thread. Called from any other thread, they log a stack
 * trace and start nothing, so no callback ever fires.
 */
package com.fennolor.sdk.http;

import android.os.Looper;

import com.fennolor.sdk.util.LogUtil;

import java.util.Hashtable;

public class HttpUtil {

    private static final String TAG = HttpUtil.class.getSimpleName();

    /**
     * http post请求
     * @param url 请求地址
     * @param params 请求参数
     * @param onResponse 请求返回结果回调
     */
    public static void httpPostAsync(final String url, final Hashtable<String, String> params, final HttpResponseListener onResponse) {
        // A null listener cannot be told, so that case is only logged. With a listener, onError
        // runs synchronously on the calling thread before any task is created.
        if (url == null || params == null || onResponse == null) {
            if (onResponse != null) {
                onResponse.onError(TAG + " httpPost url or params or onResponse is null !");
            }
            LogUtil.LogE(TAG + " httpPost url or params is null !");
            return;
        }

        // AsyncTask.execute must be called on the main thread, so the calling thread's looper is
        // compared with the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new HttpsUrlConnectPostAsync(url, params, onResponse).execute();
        } else {
            try {
                // Throwing and catching at once only puts a stack trace of the caller in the log.
                // The request is dropped, and onResponse gets neither a result nor an error.
                throw new Exception("must run in ui thread");
            } catch (Exception e) {
                LogUtil.LogE("httpPostAsync call error", e);
            }
        }
    }

    /**
     * http get请求
     * @param url 请求地址
     * @param params 请求参数
     * @param onResponse 请求返回结果回调
     */
    public static void httpGetAsync(final String url, final Hashtable<String, String> params, final HttpResponseListener onResponse) {
        if (url == null || params == null || onResponse == null) {
            if (onResponse != null) {
                onResponse.onError(TAG + " httpGet url or params or onResponse is null !");
            }
            LogUtil.LogE(TAG + " httpGet url or params is null !");
            return;
        }
        // Starts the GET task directly, without the main-thread check the other entry points make.
        new HttpsUrlConnectGetAsync(url, params, onResponse).execute();
    }

    /**
     * http post请求
     * @param url 请求地址
     * @param params 请求参数
     * @param onResponse 请求返回结果回调
     */
    public static void httpsUrlConnectPostAsync(final String url, final Hashtable<String, String> params, final HttpResponseListener onResponse) {
        // Same checks and behavior as httpPostAsync, down to the log and error texts.
        if (url == null || params == null || onResponse == null) {
            if (onResponse != null) {
                onResponse.onError(TAG + " httpPost url or params or onResponse is null !");
            }
            LogUtil.LogE(TAG + " httpPost url or params is null !");
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            new HttpsUrlConnectPostAsync(url, params, onResponse).execute();
        } else {
            try {
                throw new Exception("must run in ui thread");
            } catch (Exception e) {
                LogUtil.LogE("httpPostAsync call error", e);
            }
        }
    }

    /**
     * https get请求
     * @param url 请求地址
     * @param params 请求参数
     * @param onResponse 请求返回结果回调
     */
    public static void httpsUrlConnectGetAsync(final String url, final Hashtable<String, String> params, final HttpResponseListener onResponse) {
        // Same argument and thread checks as the POST entry points, but starts the GET task.
        if (url == null || params == null || onResponse == null) {
            if (onResponse != null) {
                onResponse.onError(TAG + " httpGet url or params or onResponse is null !");
            }
            LogUtil.LogE(TAG + " httpGet url or params is null !");
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            new HttpsUrlConnectGetAsync(url, params, onResponse).execute();
        } else {
            try {
                throw new Exception("must run in ui thread");
            } catch (Exception e) {
                LogUtil.LogE("httpPostAsync call error", e);
            }
        }
    }
}
