/*
 * Sets starting values for new PosMcItem rows. The superclass database defaults run first, then
 * fixed values for total type, head, points and VIP discount flags, and priority. initialize and
 * cleanup only delegate to the superclass.
 */
package com.solrolin.app.poscam7;

import com.bririren.framework.ValueContext;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.pst.entity.PosMcItem;

import java.math.BigInteger;

public class PosMcItemDefaultsApplier extends DatabaseDefaultsApplier {

    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        // The superclass runs first so that the fixed values below overwrite whatever it set for
        // these fields.
        super.applyDefaults(applicant, valueContexts);
        PosMcItem posMcItem = (PosMcItem) applicant;
        posMcItem.setTotalType(characterA);
        posMcItem.setHeadFlg(characterN);
        posMcItem.setPtsFlg(characterY);
        posMcItem.setVipDiscFlg(characterN);
        // A zero priority means new rows already pass the item block's not-null check on
        // priorityNo.
        posMcItem.setPriorityNo(BigInteger.ZERO);
    }

    public void initialize(ValueContext[] valueContexts) {
        super.initialize(valueContexts);
    }

    public void cleanup() {
        super.cleanup();
    }
    /**
     * These Character instances are created once per applier and reused on every applyDefaults
     * call.
     */
    private final Character characterN = new Character('N');
    private final Character characterA = new Character('A');
    private final Character characterY = new Character('Y');
}
