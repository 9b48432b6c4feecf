package com.solrolin.epbett.util;

import com.bririren.persistence.utl.BusinessUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * System-wide defaults of the applications.
 */
public final class EpbCommonSysUtility {

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * The system default discount as its users write it: the discounts in percent applied one
     * after another, joined by "+" (for example "10+5"); system setting DEFDISCCHR, "0" when unset.
     */
    public static String getDefDiscChr() {
        String defDiscChr = BusinessUtility.getSetting("DEFDISCCHR");
        return defDiscChr == null || defDiscChr.trim().length() == 0 ? "0" : defDiscChr.trim();
    }

    /**
     * The system default discount as the percentage of the price that is charged: "10+5" gives
     * 85.5, no discount 100.
     */
    public static BigDecimal getDefDiscNum() {
        BigDecimal defDiscNum = HUNDRED;
        for (String discount : getDefDiscChr().split("\\+")) {
            if (discount.trim().length() != 0) {
                defDiscNum = defDiscNum.multiply(HUNDRED.subtract(new BigDecimal(discount.trim()))).divide(HUNDRED, 4, RoundingMode.HALF_UP);
            }
        }
        return defDiscNum;
    }

    private EpbCommonSysUtility() {
    }
}
