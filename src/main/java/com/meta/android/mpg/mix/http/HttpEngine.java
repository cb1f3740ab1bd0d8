/*
 * request hands the work to TaskExecutor's IO pool and returns at once. On that thread, execute
 * opens an HttpURLConnection, sends the headers and an optional body, and reads the whole response
 * as UTF-8 text. The callback is called on the pool thread: onResponse for 2xx statuses, and
 * onFailure for any other status or any exception.
 */
package com.meta.android.mpg.mix.http;

import com.meta.android.mpg.mix.util2.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Runs each request on TaskExecutor's pool over HttpURLConnection and reports there. A body goes
 * out as UTF-8, typed as JSON unless the headers give a Content-Type.
 */
public class HttpEngine {
    /**
     * Applied to the connect and to each read separately, so a slow response can take longer than
     * 15 seconds in all.
     */
    private static final int TIMEOUT_MS = 15000;

    public void request(final String url, final String method, final Map<String, String> headers,
                        final RequestBody body, final ResponseCallback callback) {
        TaskExecutor.getInstance().ioExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Response response;
                try {
                    response = execute(url, method, headers, body);
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                // Example: a 404 with a JSON body still yields a Response, whose body is read from
                // the error stream, and goes to onFailure wrapped in an HttpException.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {
                    callback.onResponse(response);
                } else {
                    callback.onFailure(new HttpException(response));
                }
            }
        });
    }

    private Response execute(String url, String method, Map<String, String> headers, RequestBody body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getKey() != null && header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (body != null) {
                // Checked after the caller's headers are set, so a Content-Type from them wins
                // over the JSON default.
                if (connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                }
                byte[] bytes = body.getContent().getBytes("UTF-8");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            // Statuses of 400 and up deliver their body on the error stream, which can be null; in
            // that case the body is the empty string.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Response(code, in == null ? "" : readText(in));
        } finally {
            // Runs after the body has been read into memory, so the returned Response doesn't
            // depend on the connection.
            connection.disconnect();
        }
    }

    private static String readText(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
