package com.meta.android.mpg.mix.order2;

/**
 * A plain holder for a payment result; finished marks whether polling can stop.
 */
public class PayState {
    public String message;
    public boolean finished;
    public int code;
    public int amount;
    public int type;
}
