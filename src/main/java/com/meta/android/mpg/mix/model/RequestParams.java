package com.meta.android.mpg.mix.model;

/**
 * What an SMS code is asked for; the name is sent as the sms type of the events.
 */
public enum RequestParams {
    /**
     * name() is sent as the sms type, so renaming a constant changes the event values.
     */
    LOGIN, BIND_PHONE, FORGET_PASSWORD
}
