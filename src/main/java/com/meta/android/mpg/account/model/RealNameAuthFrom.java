package com.meta.android.mpg.account.model;

/**
 * Where a real-name verification was asked for; the int travels in the dialog's arguments and
 * from the web page's JS.
 */
public enum RealNameAuthFrom {
    /**
     * getRightEnumType reads these ints back, so each must stay unique.
     */
    FROM_LOGIN(1, "登录"),
    FROM_PAY(2, "支付"),
    FROM_JOIN_WELFARE(3, "领取福利");

    private final int from;
    private final String desc;

    RealNameAuthFrom(int from, String desc) {
        this.from = from;
        this.desc = desc;
    }

    public int getFrom() {
        return from;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Never null: a value no source has (a page may pass any int) counts as login.
     */
    public static RealNameAuthFrom getRightEnumType(int from) {
        // Matches by the int alone; the description plays no part.
        for (RealNameAuthFrom type : values()) {
            if (type.from == from) {
                return type;
            }
        }
        return FROM_LOGIN;
    }
}
