/*
 * Returns PaymentManager's signing result to a pay prepare step. A failure ends the whole payment
 * with code 8 through the wrapper, which also clears the dispatcher's paying state. A success
 * hands the signed map to the PrepareCallback. Both paths clear requesting so another prepare can
 * be sent.
 */
package com.meta.android.mpg.mix.paydispatch;

import com.meta.android.mpg.mix.paycallback.PrepareCallback;
import com.meta.android.mpg.mix.bean.Callback;

import java.util.Map;

class PrepareCallbackAdapter implements Callback<Map<String, String>> {

    final PayCallbackWrapper wrapper;
    final PrepareCallback prepareCallback;

    PrepareCallbackAdapter(PayCallbackWrapper wrapper, PrepareCallback prepareCallback) {
        this.wrapper = wrapper;
        this.prepareCallback = prepareCallback;
    }

    @Override
    public void onFailure(int responseCode, String msg) {
        wrapper.onResult(8, msg);
        wrapper.requesting = false;
    }

    @Override
    public void onSuccess(Map<String, String> response) {
        prepareCallback.onPrepared(response);
        wrapper.requesting = false;
    }

}
