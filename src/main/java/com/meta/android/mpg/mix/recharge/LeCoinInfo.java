/*
 * Gson-mapped LeCoin counts: base and award amounts, plus a balance read from the JSON key
 * leCoinNum.
 */
package com.meta.android.mpg.mix.recharge;

import com.google.gson.annotations.SerializedName;

public class LeCoinInfo {

    @SerializedName(value = "leCoinBaseNum")
    public long leCoinBaseNum;

    @SerializedName(value = "leCoinAwardNum")
    public long leCoinAwardNum;

    @SerializedName(value = "leCoinNum")
    public long balance;

}
