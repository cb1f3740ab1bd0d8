package com.meta.android.mpg.mix.util2;

import java.math.BigDecimal;

public class CoinFormatter {

    /**
     * Cents as yuan without trailing zeros: 500 gives "5", 550 "5.5", 555 "5.55".
     */
    public static String format(int cents) {
        // Scale 2 reads the int as hundredths. toPlainString turns 1000 into "10", not "1E+1".
        return BigDecimal.valueOf(cents, 2).stripTrailingZeros().toPlainString();
    }
}
