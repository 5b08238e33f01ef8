/*
 * Sends signed POST requests through xUtils and reports each outcome to the caller's Handler as a
 * Message. Seven request methods follow one recipe: cancel this method's previous request, build a
 * fresh HttpUtils with UTF-8 response decoding, add the key suffix and an MD5 sign to the URL,
 * then send the POST with the given params. Each method owns one HttpHandler slot and one success
 * code (200, or 202 to 207), so up to seven requests can run at once, while a repeat call to the
 * same method replaces its earlier request. All failures report 404. httpFinish sets the shared
 * destroy flag and cancels every slot, after which success results are no longer delivered.
 */
package com.android.zlxfy.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 说明: 对 xutils 网络请求的封装，请求地址附带 key 和 sign 参数
 */

public class XutilsHttpUtil {
    /**
     * Passed to configCurrentHttpCacheExpiry for every HttpUtils built here. It is the cache
     * expiry value, not a connect or read timeout set by this class.
     */
    public static final int POST_TIME = 15000;
    /**
     * Only httpFinish sets this, and nothing resets it. Once an owner has finished, every later
     * success callback on this instance is dropped. Failure callbacks never read it.
     */
    private Boolean isOnDestroy = false;

    private Context context;
    /**
     * Receives every result Message. The what field names the method and outcome, and on success
     * obj carries the response text.
     */
    private Handler handler;

    /**
     * There is one in-flight request handle per method: httpHandler belongs to xutilsHttp,
     * httpHandler_2 to xutilsHttp_2, and so on. Because of this, a repeat call cancels only its
     * own predecessor.
     */
    private HttpHandler<String> httpHandler = null;
    private HttpHandler<String> httpHandler_2 = null;
    private HttpHandler<String> httpHandler_3 = null;
    private HttpHandler<String> httpHandler_4 = null;
    private HttpHandler<String> httpHandler_5 = null;
    private HttpHandler<String> httpHandler_6 = null;
    private HttpHandler<String> httpHandler_7 = null;
    /**
     * The what code for a failed request. All seven methods share it, so the handler cannot tell
     * from this code which request failed.
     */
    public static final int FINALHTTP_TAG_FAILED = 404;
    /**
     * The success code of xutilsHttp. The numbered methods use 202 through 207, matching their
     * suffix.
     */
    public static final int FINALHTTP_RETURN_SUCCESS = 200;
    public static final int POST_SUCCESS2 = 202;
    public static final int POST_SUCCESS3 = 203;
    public static final int POST_SUCCESS4 = 204;
    public static final int POST_SUCCESS5 = 205;
    public static final int POST_SUCCESS6 = 206;
    public static final int POST_SUCCESS7 = 207;
    /**
     * No method in this class sends this code.
     */
    public static final int FILTER_MSG = 100;
    /**
     * Every request method rewrites these shared scratch fields and reads them right away. They
     * only ever hold the URL built by the most recent call.
     */
    private String md5_url;
    private String last_url;


    /**
     * Callbacks post results to this handler, so the caller should create it on the thread where
     * it wants to receive them.
     */
    public XutilsHttpUtil(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * 说明:xutils请求封装网络请求
     */
    public void xutilsHttp(final String middleUrl, String baseurl, RequestParams params) {
        //如果网络请求时，再次调用本方法，则注销调上一次网络请求

        if (httpHandler != null) {
            // Cancelling before a new send keeps at most one request of this method alive.
            httpHandler.cancel();
        }
        // A new HttpUtils per call means the expiry and charset settings apply only to this
        // request.
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(POST_TIME);
        http.configResponseTextCharset("utf-8");
        // Builds the unsigned path. With middleUrl M and params text P, it is M + P + the key
        // suffix.
        md5_url = middleUrl + params.toString() + "&key=YOUR_SIGN_KEY";
        // Operator precedence makes replace act only on the literal. So the hashed text is M
        // followed by the suffix without its leading "&", and any ampersands inside M are kept.
        // The params are not part of the sign. The final address is baseurl + M + P + suffix +
        // "&sign=" + digest.
        last_url = md5_url + "&sign=" + AndroidMd5.Md5(middleUrl + "&key=YOUR_SIGN_KEY".replace("&", ""));
        // A new Message is created per call, so two requests never share one Message object. A
        // Message can be handed to a Handler only once.
        final Message message = new Message();

        // The same params are also passed to send, besides being in the URL text. The returned
        // handle is stored so the next call and httpFinish can cancel it.
        httpHandler = http.send(HttpRequest.HttpMethod.POST, baseurl + last_url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Logs the full signed URL when the request starts.
                Log.e("SouFangYuan", getRequestUrl());
            }

            @Override
            public void onFailure(HttpException exceMsg, String strMsg) {

                // Failure is posted even after httpFinish, because only the success path checks
                // the destroy flag.
                message.what = FINALHTTP_TAG_FAILED;
                Log.e("SouFangYuan", strMsg);
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                // Logging happens before the destroy check, so responses that arrive after
                // httpFinish still appear in the log.
                Log.e("SouFangYuan", response.result.toString());
                // After the owner calls httpFinish, the result is dropped instead of being handed
                // to the handler.
                if (!isOnDestroy) {
                    message.what = FINALHTTP_RETURN_SUCCESS;
                    // obj holds the raw response text. Parsing is left to whoever handles the
                    // message.
                    message.obj = response.result;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 说明:xutils请求封装网络请求
     */
    public void xutilsHttp_2(final String middleUrl, String baseurl, RequestParams params) {
        //如果网络请求时，再次调用本方法，则注销调上一次网络请求
        if (httpHandler_2 != null) {
            // Cancels only httpHandler_2. Requests started by the other six methods keep running.
            httpHandler_2.cancel();
        }
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(POST_TIME);
        http.configResponseTextCharset("utf-8");

        md5_url = middleUrl + params.toString() + "&key=YOUR_SIGN_KEY";
        // The signing is identical to xutilsHttp: the sign depends on middleUrl alone, so
        // different params give the same sign.
        last_url = md5_url + "&sign=" + AndroidMd5.Md5(middleUrl + "&key=YOUR_SIGN_KEY".replace("&", ""));
        final Message message = new Message();
        httpHandler_2 = http.send(HttpRequest.HttpMethod.POST, baseurl + last_url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                Log.e("SouFangYuan", getRequestUrl());
            }

            @Override
            public void onFailure(HttpException exceMsg, String strMsg) {
                message.what = FINALHTTP_TAG_FAILED;
                Log.e("SouFangYuan", strMsg);
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                Log.e("SouFangYuan", response.result.toString());
                if (!isOnDestroy) {
                    // The flow is the same as in xutilsHttp, but success is reported as 202. The
                    // handler can route this response apart from the others while sharing 404 for
                    // failures.
                    message.what = POST_SUCCESS2;
                    message.obj = response.result;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 说明:xutils请求封装网络请求
     */
    public void xutilsHttp_3(final String middleUrl, String baseurl, RequestParams params) {
        //如果网络请求时，再次调用本方法，则注销调上一次网络请求
        if (httpHandler_3 != null) {
            // Replaces only this method's earlier request. A call to xutilsHttp_3 never touches
            // the handles of the other methods.
            httpHandler_3.cancel();
        }
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(POST_TIME);
        http.configResponseTextCharset("utf-8");
        md5_url = middleUrl + params.toString() + "&key=YOUR_SIGN_KEY";
        last_url = md5_url + "&sign=" + AndroidMd5.Md5(middleUrl + "&key=YOUR_SIGN_KEY".replace("&", ""));
        final Message message = new Message();
        httpHandler_3 = http.send(HttpRequest.HttpMethod.POST, baseurl + last_url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                Log.e("SouFangYuan", getRequestUrl());
            }

            @Override
            public void onFailure(HttpException exceMsg, String strMsg) {

                message.what = FINALHTTP_TAG_FAILED;
                Log.e("SouFangYuan", strMsg);
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                Log.e("SouFangYuan", response.result.toString());
                if (!isOnDestroy) {
                    // Success code 203 ties this response to xutilsHttp_3.
                    message.what = POST_SUCCESS3;
                    message.obj = response.result;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 说明:xutils请求封装网络请求
     */
    public void xutilsHttp_4(final String middleUrl, String baseurl, RequestParams params) {
        //如果网络请求时，再次调用本方法，则注销调上一次网络请求
        if (httpHandler_4 != null) {
            httpHandler_4.cancel();
        }
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(POST_TIME);
        http.configResponseTextCharset("utf-8");
        md5_url = middleUrl + params.toString() + "&key=YOUR_SIGN_KEY";
        last_url = md5_url + "&sign=" + AndroidMd5.Md5(middleUrl + "&key=YOUR_SIGN_KEY".replace("&", ""));
        final Message message = new Message();
        httpHandler_4 = http.send(HttpRequest.HttpMethod.POST, baseurl + last_url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                Log.e("SouFangYuan", getRequestUrl());
            }

            @Override
            public void onFailure(HttpException exceMsg, String strMsg) {

                message.what = FINALHTTP_TAG_FAILED;
                Log.e("SouFangYuan", strMsg);
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                Log.e("SouFangYuan", response.result.toString());
                if (!isOnDestroy) {
                    // Success code 204 ties this response to xutilsHttp_4.
                    message.what = POST_SUCCESS4;
                    message.obj = response.result;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 说明:xutils请求封装网络请求
     */
    public void xutilsHttp_5(final String middleUrl, String baseurl, RequestParams params) {
        //如果网络请求时，再次调用本方法，则注销调上一次网络请求
        if (httpHandler_5 != null) {
            httpHandler_5.cancel();
        }
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(POST_TIME);
        http.configResponseTextCharset("utf-8");
        md5_url = middleUrl + params.toString() + "&key=YOUR_SIGN_KEY";
        last_url = md5_url + "&sign=" + AndroidMd5.Md5(middleUrl + "&key=YOUR_SIGN_KEY".replace("&", ""));
        final Message message = new Message();
        // The handle is kept in httpHandler_5 so that a later call or httpFinish can cancel this
        // request.
        httpHandler_5 = http.send(HttpRequest.HttpMethod.POST, baseurl + last_url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                Log.e("SouFangYuan", getRequestUrl());
            }

            @Override
            public void onFailure(HttpException exceMsg, String strMsg) {
                message.what = FINALHTTP_TAG_FAILED;
                Log.e("SouFangYuan", strMsg);
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                Log.e("SouFangYuan", response.result.toString());
                if (!isOnDestroy) {
                    // Success code 205 ties this response to xutilsHttp_5.
                    message.what = POST_SUCCESS5;
                    message.obj = response.result;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 说明:xutils请求封装网络请求
     */
    public void xutilsHttp_6(final String middleUrl, String baseurl, RequestParams params) {
        //如果网络请求时，再次调用本方法，则注销调上一次网络请求
        if (httpHandler_6 != null) {
            httpHandler_6.cancel();
        }
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(POST_TIME);
        http.configResponseTextCharset("utf-8");
        md5_url = middleUrl + params.toString() + "&key=YOUR_SIGN_KEY";
        last_url = md5_url + "&sign=" + AndroidMd5.Md5(middleUrl + "&key=YOUR_SIGN_KEY".replace("&", ""));
        final Message message = new Message();
        httpHandler_6 = http.send(HttpRequest.HttpMethod.POST, baseurl + last_url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                Log.e("SouFangYuan", getRequestUrl());
            }

            @Override
            public void onFailure(HttpException exceMsg, String strMsg) {

                message.what = FINALHTTP_TAG_FAILED;
                Log.e("SouFangYuan", strMsg);
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                Log.e("SouFangYuan", response.result.toString());
                if (!isOnDestroy) {
                    // Success code 206 ties this response to xutilsHttp_6.
                    message.what = POST_SUCCESS6;
                    message.obj = response.result;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 说明:xutils请求封装网络请求
     */
    public void xutilsHttp_7(final String middleUrl, String baseurl, RequestParams params) {
        //如果网络请求时，再次调用本方法，则注销调上一次网络请求
        if (httpHandler_7 != null) {
            httpHandler_7.cancel();
        }
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(POST_TIME);
        http.configResponseTextCharset("utf-8");
        md5_url = middleUrl + params.toString() + "&key=YOUR_SIGN_KEY";
        last_url = md5_url + "&sign=" + AndroidMd5.Md5(middleUrl + "&key=YOUR_SIGN_KEY".replace("&", ""));
        final Message message = new Message();
        httpHandler_7 = http.send(HttpRequest.HttpMethod.POST, baseurl + last_url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                Log.e("SouFangYuan", getRequestUrl());
            }

            @Override
            public void onFailure(HttpException exceMsg, String strMsg) {

                // As in every method, failure uses the shared 404 code and ignores the destroy
                // flag.
                message.what = FINALHTTP_TAG_FAILED;
                Log.e("SouFangYuan", strMsg);
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                Log.e("SouFangYuan", response.result.toString());
                if (!isOnDestroy) {
                    // Success code 207 ties this response to xutilsHttp_7.
                    message.what = POST_SUCCESS7;
                    message.obj = response.result;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Call this when the owner is finished. It marks the instance destroyed and cancels whichever
     * slots have been used. The null checks skip methods that were never called. The flag stays
     * set, so requests sent afterwards still go out, but their successes are never delivered.
     */
    public void httpFinish() {
        // The flag is set before cancelling, so a success callback that runs during or after this
        // method is already suppressed.
        isOnDestroy = true;
        if (httpHandler != null)
            httpHandler.cancel();
        if (httpHandler_2 != null)
            httpHandler_2.cancel();
        if (httpHandler_3 != null)
            httpHandler_3.cancel();
        if (httpHandler_4 != null)
            httpHandler_4.cancel();
        if (httpHandler_5 != null)
            httpHandler_5.cancel();
        if (httpHandler_6 != null)
            httpHandler_6.cancel();
        if (httpHandler_7 != null)
            httpHandler_7.cancel();
    }
}
