/*
 * Holds one finished request's status code and body text; both are fixed at construction and read
 * by callbacks and HttpException.
 */
package com.meta.android.mpg.mix.http;

/**
 * An HTTP status with the response text.
 */
public class Response {
    private final int statusCode;
    private final String body;

    public Response(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
