package com.meta.android.mpg.mix.order2;

/**
 * One pay channel of the pay panel: type is the channel id, name its label, icon its drawable,
 * buttonIcon the pay button's drawable, and selected marks the channel selected first.
 */
public class PayState {
    public String name;
    public boolean selected;
    public int icon;
    public int buttonIcon;
    public int type;
}
