/*
 * Sets fixed defaults on each new PosMcItem after the superclass has applied its database
 * defaults. A new row gets subType C, subType1 A, headFlg N, ptsFlg Y, vipDiscFlg N and priorityNo
 * 0. initialize and cleanup only pass through to the superclass.
 */
package com.solrolin.app.poscam2;

import com.bririren.framework.ValueContext;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.pst.entity.PosMcItem;

import java.math.BigInteger;

public class PosMcItemDefaultsApplier extends DatabaseDefaultsApplier {

    /**
     * One Character instance per flag value is shared by every row this applier fills.
     */
    private final Character characterN = new Character('N');
    private final Character characterC = new Character('C');
    private final Character characterA = new Character('A');
    private final Character characterY = new Character('Y');

    public PosMcItemDefaultsApplier() {
    }

    @Override
    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        // The superclass runs first so the fixed values below override anything it set on these
        // six fields.
        super.applyDefaults(applicant, valueContexts);
        PosMcItem posMcItem = (PosMcItem) applicant;
        posMcItem.setSubType(characterC);
        posMcItem.setSubType1(characterA);
        posMcItem.setHeadFlg(characterN);
        posMcItem.setPtsFlg(characterY);
        posMcItem.setVipDiscFlg(characterN);
        posMcItem.setPriorityNo(BigInteger.ZERO);
    }

    @Override
    public void initialize(ValueContext[] valueContexts) {
        super.initialize(valueContexts);
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }
}
