/*
 * Sets defaults for a new `RestmenuComboitem`: zero add-on price, fixed flag 'N' and unit ratio
 * one. It copies `refMenuId`, `orgId` and `groupNo` from the enclosing `RestmenuCombogroup`
 * context found by `initialize`, and numbers the item one above the current maximum line number.
 * `initialize` must run before `applyDefaults` for the parent values to be copied, and `cleanup`
 * drops the stored context.
 */
package com.solrolin.app.restmenu;

import com.bririren.framework.Calculator;
import com.bririren.framework.Importer;
import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.pst.entity.RestmenuCombogroup;
import com.bririren.pst.entity.RestmenuComboitem;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;

import java.math.BigDecimal;

public class RestmenuComboitemDefaultsApplier extends DatabaseDefaultsApplier {

    private static final String PROPERTY_REF_MENU_ID = "refMenuId";
    private static final String PROPERTY_ORG_ID = "orgId";
    private static final String PROPERTY_GROUP_NO = "groupNo";

    @Override
    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        // The superclass defaults are applied first, so the values set below override any of them
        // for these fields.
        super.applyDefaults(applicant, valueContexts);
        final RestmenuComboitem restmenuComboitem = (RestmenuComboitem) applicant;
        restmenuComboitem.setAddonPrice(BigDecimal.ZERO);
        restmenuComboitem.setFixedItem(new Character('N'));
        restmenuComboitem.setUomRatio(BigDecimal.ONE);
        // Without a combogroup context, these three fields keep whatever the superclass set.
        if (restmenuCombogroupValueContext != null) {
            restmenuComboitem.setRefMenuId((String) restmenuCombogroupValueContext.getContextValue(PROPERTY_REF_MENU_ID));
            restmenuComboitem.setOrgId((String) restmenuCombogroupValueContext.getContextValue(PROPERTY_ORG_ID));
            restmenuComboitem.setGroupNo((String) restmenuCombogroupValueContext.getContextValue(PROPERTY_GROUP_NO));
        }

        // `sortNum` is computed only when the importer context has no `loadFromSystemClipboard`
        // value or a value other than 0, 1 or 2. Rows loaded with those types therefore skip the
        // computed number.
        final Object loadType = ValueContextUtility.findValueIn(valueContexts, "loadFromSystemClipboard", Importer.CONTEXT_NAME_IMPORTER, false);
        if (loadType == null
                || (Integer.valueOf(0) != loadType && Integer.valueOf(1) != loadType && Integer.valueOf(2) != loadType)) {
            final Object maxLineNo = maxLineNoCalculator.getCurrentValue();
            // The next number is the calculator's current maximum plus one. For example, a maximum
            // of 7 gives 8, and a null maximum gives 1.
            restmenuComboitem.setSortNum((maxLineNo == null ? bigDecimalZERO : new BigDecimal(((Number) maxLineNo).longValue())).add(ONE));
        }
    }

    @Override
    public void initialize(ValueContext[] valueContexts) {
        super.initialize(valueContexts);
        // Keeps the parent group's context for use by every later `applyDefaults` call.
        this.restmenuCombogroupValueContext = ValueContextUtility.findValueContext(valueContexts, RestmenuCombogroup.class.getName());
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Clearing the reference stops the next `applyDefaults` from copying values from a stale
        // parent.
        this.restmenuCombogroupValueContext = null;
    }

    
    private static final BigDecimal ONE = BigDecimal.ONE;
    private final BigDecimal bigDecimalZERO = BigDecimal.ZERO;
    /**
     * Supplies the current highest line number among existing items.
     */
    private final Calculator maxLineNoCalculator;
    private final String orgId;
    private ValueContext restmenuCombogroupValueContext;

    public RestmenuComboitemDefaultsApplier(ApplicationHomeVariable applicationHomeVariable, Calculator maxLineNoCalculator  ) {
        this.orgId = applicationHomeVariable.getHomeOrgId();
        this.maxLineNoCalculator = maxLineNoCalculator;
    }
}
