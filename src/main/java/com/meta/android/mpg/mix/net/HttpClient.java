/*
 * Sends GET, form POST and JSON POST requests through a shared HttpEngine and routes each outcome
 * to a ResponseHandler. init must run before any request, because the engine field stays null
 * until then. Every request starts from HeaderManager's merged headers, with the caller's headers
 * on top. The engine hands each response to ParseTask on the io executor, which parses the body
 * and then delivers a result or failure on the callback executor. Transport failures carry the
 * HTTP status from an HttpException when one is present, otherwise 555.
 */
package com.meta.android.mpg.mix.net;

import android.content.Context;
import android.text.TextUtils;

import com.meta.android.mpg.mix.http.HttpEngine;
import com.meta.android.mpg.mix.http.HttpEngineFactory;
import com.meta.android.mpg.mix.http.HttpException;
import com.meta.android.mpg.mix.http.Response;
import com.meta.android.mpg.mix.http.ResponseCallback;
import com.meta.android.mpg.mix.util2.TaskExecutor;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class HttpClient {

    private static HttpClient instance;

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * Created once by init and shared by all request methods.
     */
    private HttpEngine client;

    private HttpClient() {

    }

    public void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("call init method to init context");
        }
        // Repeated calls keep the first engine, so contexts passed later are ignored.
        if (client == null) {
            client = HttpEngineFactory.create(context, 0);
        }
    }

    /**
     * Delegates with an empty header map, so only HeaderManager's headers are sent.
     */
    public <T> void get(String url, Map<String, Object> params, final ResponseHandler<T> callback) {
        get(url, new HashMap<String, String>(), params, callback);
    }

    public <T> void get(String url, Map<String, String> extraHeaders, Map<String, Object> params, final ResponseHandler<T> callback) {
        // The merged map is new on each call, so caller entries can be added without touching
        // other requests; a caller entry replaces a provider entry with the same name.
        Map<String, String> headers = HeaderManager.getInstance().getHeaders();
        if (extraHeaders != null && !extraHeaders.isEmpty()) {
            headers.putAll(extraHeaders);
        }

        final String finalUrl;
        // With no params the URL is sent unchanged; otherwise buildUrl appends "?" and the encoded
        // query, e.g. "/p" with {a=1} becomes "/p?a=1".
        if (params == null || params.isEmpty()) {
            finalUrl = url;
        } else {
            finalUrl = UrlUtils.buildUrl(url, params);
        }

        // GET passes a null body, so only the URL carries parameters.
        client.request(finalUrl, "GET", headers, null, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                if (callback != null) {
                    // Parsing is moved onto the io executor; when the callback is null the
                    // response is dropped without being read.
                    TaskExecutor.getInstance().ioExecutor().execute(new ParseTask<>(response, callback));
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Starts from 555 and switches to the real status code only when the exception is
                // an HttpException that carries a response.
                int code = 555;
                if (e instanceof HttpException) {
                    Response httpResponse = ((HttpException) e).getHttpResponse();
                    if (httpResponse != null) {
                        code = httpResponse.getStatusCode();
                    }
                }
                if (callback != null) {
                    // Like the success path, the failure reaches the handler on the callback executor.
                    notifyFailure(callback, code, getErrorMessage(e));
                }
            }
        });
    }

    public <T> void post(String url, Map<String, Object> params, final ResponseHandler<T> callback) {
        // Passes null headers, which the four-argument overload skips.
        post(url, null, params, callback);
    }

    public <T> void post(String url, Map<String, String> extraHeaders, Map<String, Object> params, final ResponseHandler<T> callback) {
        Map<String, String> headers = HeaderManager.getInstance().getHeaders();
        if (extraHeaders != null && !extraHeaders.isEmpty()) {
            headers.putAll(extraHeaders);
        }
        // Set after the caller headers, so this Content-Type always replaces any given in extraHeaders.
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        // FormBody encodes params as a UTF-8 query string in the body; a null map sends an empty
        // body.
        client.request(url, "POST", headers, new FormBody(params), new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                if (callback != null) {
                    TaskExecutor.getInstance().ioExecutor().execute(new ParseTask<>(response, callback));
                }
            }

            @Override
            public void onFailure(Exception e) {
                int code = 555;
                if (e instanceof HttpException) {
                    Response httpResponse = ((HttpException) e).getHttpResponse();
                    if (httpResponse != null) {
                        code = httpResponse.getStatusCode();
                    }
                }
                if (callback != null) {
                    notifyFailure(callback, code, getErrorMessage(e));
                }
            }
        });
    }

    public <T> void postJson(String url, Map<String, Object> params, final ResponseHandler<T> callback) {
        // Passes null headers, which the four-argument overload skips.
        postJson(url, null, params, callback);
    }

    /**
     * Headers are merged as in post, but the body is params serialized by JsonBody, and a null map
     * sends an empty body.
     */
    public <T> void postJson(String url, Map<String, String> extraHeaders, Map<String, Object> params, final ResponseHandler<T> callback) {
        Map<String, String> headers = HeaderManager.getInstance().getHeaders();
        if (extraHeaders != null && !extraHeaders.isEmpty()) {
            headers.putAll(extraHeaders);
        }

        // No Content-Type is set here; it comes only from the providers, extraHeaders or the engine.
        client.request(url, "POST", headers, new JsonBody(params), new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                if (callback != null) {
                    TaskExecutor.getInstance().ioExecutor().execute(new ParseTask<>(response, callback));
                }
            }

            @Override
            public void onFailure(Exception e) {
                int code = 555;
                if (e instanceof HttpException) {
                    Response httpResponse = ((HttpException) e).getHttpResponse();
                    if (httpResponse != null) {
                        code = httpResponse.getStatusCode();
                    }
                }
                if (callback != null) {
                    notifyFailure(callback, code, getErrorMessage(e));
                }
            }
        });
    }

    /**
     * An UnknownHostException, thrown when the host name cannot be resolved, maps to a fixed
     * user-facing message; any other exception passes on its own message, which may be null.
     */
    private String getErrorMessage(Exception e) {
        if (e instanceof UnknownHostException) {
            return "网络请求失败，请检查网络";
        } else {
            return e.getMessage();
        }
    }

    /**
     * Parses the response body and delivers the outcome to the handler.
     */
    private class ParseTask<T> implements Runnable {

        private ResponseHandler<T> callback;
        private Response response;

        public ParseTask(Response response, ResponseHandler<T> callback) {
            this.response = response;
            this.callback = callback;
        }

        @Override
        public void run() {
            // A null response, or a null or empty body, fails with 566 before parse is called, so
            // parse never receives an empty string.
            String json = response == null ? null : response.getBody();
            if (TextUtils.isEmpty(json)) {
                notifyFailure(callback, 566, "Http response is empty.");
                return;
            }

            try {
                // parse runs on the io thread; handleResult and onFailure are posted to the
                // callback executor afterwards.
                final T result = callback.parse(json);

                TaskExecutor.getInstance().callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // A null parse result is reported as 477 with the same message as a thrown
                        // parse error, so handleResult never receives null.
                        if (result != null) {
                            callback.handleResult(result);
                        } else {
                            callback.onFailure(477, "parse json error");
                        }
                    }
                });
            } catch (Exception e) {
                // Any exception from parse becomes 477 "parse json error" unless it is an
                // ApiException, whose own code and message are forwarded; for example,
                // ApiException with code 12 leads to onFailure(12, its message).
                int code = 477;
                String message = "parse json error";
                if (e instanceof ApiException) {
                    ApiException apiError = (ApiException) e;
                    code = apiError.getCode();
                    message = apiError.getMessage();
                }
                notifyFailure(callback, code, message);
            }
        }
    }

    /**
     * Posts onFailure to the callback executor so that failures reported here run on the same
     * executor as results; the raw handler type lets it serve any T, and a null handler is
     * ignored.
     */
    private void notifyFailure(final ResponseHandler callback, final int code, final String msg) {
        if (callback != null) {
            TaskExecutor.getInstance().callbackExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(code, msg);
                }
            });
        }
    }
}
