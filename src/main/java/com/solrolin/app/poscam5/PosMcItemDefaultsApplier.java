/*
 * Fills new PosMcItem rows: the superclass defaults are applied first, then fixed values. Both sub
 * types are set to 'A', the head flag to 'N', the points flag to 'Y', the VIP discount flag to 'N'
 * and the priority to zero. initialize and cleanup only delegate.
 */
package com.solrolin.app.poscam5;

import com.bririren.framework.ValueContext;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.pst.entity.PosMcItem;

import java.math.BigInteger;

public class PosMcItemDefaultsApplier extends DatabaseDefaultsApplier {

    private final Character characterN = new Character('N');
    private final Character characterA = new Character('A');
    private final Character characterY = new Character('Y');

    @Override
    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        // The superclass runs first, so the fixed values below override anything it set on the
        // same fields.
        super.applyDefaults(applicant, valueContexts);
        PosMcItem posMcItem = (PosMcItem) applicant;
        posMcItem.setSubType(characterA);
        posMcItem.setSubType1(characterA);
        posMcItem.setHeadFlg(characterN);
        posMcItem.setPtsFlg(characterY);
        posMcItem.setVipDiscFlg(characterN);
        // A zero priority keeps new rows from failing the priorityNo not-null check on the item
        // block.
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
