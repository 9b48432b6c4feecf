/*
 * Fills a PosMcItem bean with fixed defaults once the base applier has run: subType and subType1
 * 'A', headFlg and vipDiscFlg 'N', ptsFlg 'Y', and priorityNo zero.
 */
package com.solrolin.app.poscam6;

import com.bririren.framework.ValueContext;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.pst.entity.PosMcItem;

import java.math.BigInteger;

public class PosMcItemDefaultsApplier extends DatabaseDefaultsApplier {


    @Override
    public void initialize(ValueContext[] valueContextArray) {
        super.initialize(valueContextArray);
    }


    @Override
    public void cleanup() {
        super.cleanup();
    }


    @Override
    public void applyDefaults(Object bean, ValueContext[] valueContextArray) {
        // The base defaults go first, so the values set below override any that the base sets on
        // the same fields.
        super.applyDefaults(bean, valueContextArray);
        // Any bean that is not a PosMcItem fails here with a ClassCastException.
        PosMcItem posMcItem = (PosMcItem) bean;
        posMcItem.setSubType(characterA);
        posMcItem.setSubType1(characterA);
        posMcItem.setHeadFlg(characterN);
        posMcItem.setPtsFlg(characterY);
        posMcItem.setVipDiscFlg(characterN);
        posMcItem.setPriorityNo(BigInteger.ZERO);
    }
    /**
     * The same Character instances are reused on every call.
     */
    private final Character characterN = new Character('N');
    private final Character characterA = new Character('A');
    private final Character characterY = new Character('Y');
}
