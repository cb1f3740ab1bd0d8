/*
 * Carries a response whose status is not 2xx to the callback's onFailure, so the handler can still
 * read the status and body.
 */
package com.meta.android.mpg.mix.http;

/**
 * A response whose status is not 2xx.
 */
public class HttpException extends Exception {
    private final Response response;

    public HttpException(Response response) {
        // The message reads, for example, "http status 404"; the response must not be null, since
        // its status is read here.
        super("http status " + response.getStatusCode());
        this.response = response;
    }

    public Response getHttpResponse() {
        return response;
    }
}
