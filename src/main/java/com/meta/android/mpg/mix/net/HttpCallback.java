package com.meta.android.mpg.mix.net;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A ResponseHandler that parses the body with Gson into the type argument given to HttpCallback
 * by the subclass, e.g. ResponseResult&lt;InitConfig&gt;.
 */
public abstract class HttpCallback<T> extends ResponseHandler<T> {

    @Override
    public T parse(String json) {
        // A new Gson for each parse.
        return new Gson().fromJson(json, getResultType());
    }

    /**
     * Walks up from the runtime class to the class that extends HttpCallback directly. For new
     * HttpCallback<ResponseResult<X>>() {} this gives ResponseResult<X>. That class must name a
     * concrete type argument; a type variable there reaches Gson unresolved.
     */
    private Type getResultType() {
        Class<?> cls = getClass();
        while (!(cls.getGenericSuperclass() instanceof ParameterizedType)
                || ((ParameterizedType) cls.getGenericSuperclass()).getRawType() != HttpCallback.class) {
            cls = cls.getSuperclass();
        }
        return ((ParameterizedType) cls.getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
