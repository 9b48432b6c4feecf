/*
 * Gives each new item line its starting values. The database defaults are applied first, and then
 * fixed values are written for the type and flag fields and for the priority. The lifecycle hooks
 * only delegate to the superclass.
 */
package com.solrolin.app.poscam;

import com.bririren.framework.ValueContext;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.pst.entity.PosMcItem;

import java.math.BigInteger;

public class PosMcItemDefaultsApplier extends DatabaseDefaultsApplier {

    /**
     * These are shared Character instances that are reused on every applyDefaults call.
     */
    private final Character characterN = new Character('N');
    private final Character characterA = new Character('A');
    private final Character characterY = new Character('Y');

    @Override
    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        // The superclass runs first, so the fixed values below replace anything it set for the
        // same fields.
        super.applyDefaults(applicant, valueContexts);
        PosMcItem posMcItem = (PosMcItem) applicant;
        posMcItem.setSubType(characterA);
        posMcItem.setSubType1(characterA);
        posMcItem.setHeadFlg(characterN);
        posMcItem.setPtsFlg(characterY);
        posMcItem.setVipDiscFlg(characterN);
        // Zero gives a priority that passes the not-null check on priorityNo.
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
