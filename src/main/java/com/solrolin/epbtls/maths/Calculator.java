package com.solrolin.epbtls.maths;

import com.bririren.persistence.LocalPersistence;
import com.bririren.pst.entity.EpCurr;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Amount arithmetic of the applications.
 */
public final class Calculator {

    /**
     * The value rounded half up to the decimals of the org's home currency (EP_CURR.DEC_PLACE of
     * the currency of EP_ORG); 2 decimals when the currency has none set.
     */
    public static BigDecimal getHomeRoundedValue(String orgId, BigDecimal value) {
        List<Object> epCurrs = LocalPersistence.getResultList(EpCurr.class, "SELECT C.* FROM EP_ORG O, EP_CURR C"
                + " WHERE O.ORG_ID = ? AND C.ORG_ID = O.ORG_ID AND C.CURR_ID = O.CURR_ID", orgId);
        Integer decPlace = epCurrs.isEmpty() ? null : ((EpCurr) epCurrs.get(0)).getDecPlace();
        return value.setScale(decPlace == null ? 2 : decPlace, RoundingMode.HALF_UP);
    }

    private Calculator() {
    }
}
