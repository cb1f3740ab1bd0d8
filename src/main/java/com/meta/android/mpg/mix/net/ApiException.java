package com.meta.android.mpg.mix.net;

/**
 * A failure with the server's own code, thrown from a parser; HttpClient reports its code and
 * message instead of the generic parse error.
 */
public class ApiException extends RuntimeException {
    private final int code;

    /**
     * code is the server's own code, not the HTTP status. Being unchecked, it can be thrown from
     * parse without being declared.
     */
    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
