/*
 * Turns an asynchronous HTTP POST into a blocking call: a latch of count 1 is released by either
 * callback while the calling thread waits up to 30 seconds. The answer leaves the anonymous
 * callbacks through a one-element array, so the method returns false on failure, timeout or an
 * unreadable body.
 */
package com.meta.android.mpg.mix.collector;

import com.meta.android.mpg.mix.http.HttpEngineFactory;
import com.meta.android.mpg.mix.http.RequestBody;
import com.meta.android.mpg.mix.http.Response;
import com.meta.android.mpg.mix.http.ResponseCallback;
import com.meta.android.mpg.mix.params.ApiPathBuilder;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DebugLog;

import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 日志收集：把一份日志内容提交到服务端。调用方在工作线程上等待结果。
 */
public class LogCollector {
    private static final String COLLECT_PATH = "log/v1/collect";

    /**
     * Posts the JSON and waits for the answer; true only when the server takes it (code 200).
     */
    public boolean logCollect(final String json) {
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array because the anonymous callbacks cannot assign a local variable.
        final boolean[] accepted = {false};
        HttpEngineFactory.create(AppContext.getApplication(), 3).request(ApiPathBuilder.build(COLLECT_PATH), "POST", null, new RequestBody() {
            @Override
            public String getContent() {
                return json;
            }
        }, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                try {
                    // optInt yields 0 when code is absent, so such a body counts as rejected; a
                    // non-JSON body throws and also leaves false.
                    accepted[0] = new JSONObject(response.getBody()).optInt("code") == 200;
                } catch (Exception e) {
                    DebugLog.e(e);
                }
                // Counted down after parsing, whether it succeeded or not, so the waiting thread
                // is always released.
                latch.countDown();
            }

            @Override
            public void onFailure(Exception e) {
                DebugLog.d("log collect fail. " + e.getMessage());
                latch.countDown();
            }
        });
        try {
            // The timeout's return value is ignored; after 30 s the method returns whatever
            // accepted holds, which stays false unless a response already arrived.
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller and returns the result as it stands.
            Thread.currentThread().interrupt();
        }
        return accepted[0];
    }
}
