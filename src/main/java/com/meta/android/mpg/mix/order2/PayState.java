package com.meta.android.mpg.mix.order2;

/**
 * One pay channel of the pay panel: type is the channel id, message its name, icon its drawable,
 * amount the pay button's drawable, and finished marks the channel selected first.
 */
public class PayState {
    public String message;
    public boolean finished;
    public int icon;
    public int amount;
    public int type;
}
