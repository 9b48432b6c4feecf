/*
 * Sets defaults for a new `Restmenu`: the home organization id, status 'A', list price zero,
 * several Y/N flags, menu type 'R', and quantities of one. When auto-generation is on and the
 * record is not loaded with importer type 0, 1 or 2, it also gives the record a fresh menu ID from
 * `MenuIdGenerator`. Under the same load-type condition, it sets `sortNum` one above the
 * calculator's current maximum.
 */
package com.solrolin.app.restmenu;

import com.bririren.framework.Calculator;
import com.bririren.framework.Importer;
import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.pst.entity.Restmenu;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;

import java.math.BigDecimal;

public class RestmenuDefaultsApplier extends DatabaseDefaultsApplier {

    @Override
    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        super.applyDefaults(applicant, valueContexts);
        final Restmenu restmenu = (Restmenu) applicant;
        // The organization id is read from the home variable on each call instead of being cached
        // at construction.
        restmenu.setOrgId(this.applicationHomeVariable.getHomeOrgId());
        restmenu.setStatusFlg(characterA);
        restmenu.setListPrice(new BigDecimal("0"));
        restmenu.setPopularFlg(characterN);
        restmenu.setNewFlg(characterN);
        restmenu.setRecommendFlg(characterN);
        restmenu.setDiscFlg(characterY);
        restmenu.setServiceFlg(characterY);

        // The KOT type is left unset (null) rather than given a default.
        restmenu.setKotType(null);
        restmenu.setMenuType(characterR);
        restmenu.setRecipeQty(BigDecimal.ONE);
        restmenu.setSpicyFlg(characterN);
        restmenu.setTimingControl(characterN);
        restmenu.setPrintOnReceipt(characterY);
        restmenu.setMinOrderQty(BigDecimal.ONE);
        restmenu.setTotalCourse(BigDecimal.ONE);
        restmenu.setStkQty(BigDecimal.ONE);
       
        // A menu ID is generated only when the constructor flag allows it and the record is not
        // loaded with importer type 0, 1 or 2.
        if (autoGenerateMenuId) {
            final Object loadType = ValueContextUtility.findValueIn(valueContexts, "loadFromSystemClipboard", Importer.CONTEXT_NAME_IMPORTER, false);
            if (loadType == null
                    || (Integer.valueOf(0) != loadType && Integer.valueOf(1) != loadType && Integer.valueOf(2) != loadType)) {
                restmenu.setMenuId(menuIdGenerator.generateMenuId());
            }
        }
        final Object loadType = ValueContextUtility.findValueIn(valueContexts, "loadFromSystemClipboard", Importer.CONTEXT_NAME_IMPORTER, false);
        if (loadType == null
                || (Integer.valueOf(0) != loadType && Integer.valueOf(1) != loadType && Integer.valueOf(2) != loadType)) {
            final Object maxLineNo = maxLineNoCalculator.getCurrentValue();
            // Example: a current maximum of 4 gives a `sortNum` of 5, and a null maximum gives 1.
            restmenu.setSortNum((maxLineNo == null ? bigDecimalZERO : new BigDecimal(((Number) maxLineNo).longValue())).add(ONE));
        }
    }

    @Override
    public void initialize(ValueContext[] valueContexts) {
        super.initialize(valueContexts);
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }
    /**
     * These `Character` instances are created once per applier and reused for every record it
     * fills.
     */
    private final Character characterN = new Character('N');
    private final Character characterR = new Character('R');
    private final Character characterA = new Character('A');
    private final Character characterY = new Character('Y');
    private final Character RESTMENU_KOT_TYPE = new Character('A');
    private static final BigDecimal ONE = BigDecimal.ONE;
    private final BigDecimal bigDecimalZERO = BigDecimal.ZERO;
    private final ApplicationHomeVariable applicationHomeVariable;
    private final Calculator maxLineNoCalculator;
    private final boolean autoGenerateMenuId;
    private final MenuIdGenerator menuIdGenerator;

    /**
     * `autoGenerateMenuId` decides whether `menuIdGenerator` is consulted at all.
     * `maxLineNoCalculator` supplies the base for `sortNum`.
     */
    public RestmenuDefaultsApplier(ApplicationHomeVariable applicationHomeVariable, boolean autoGenerateMenuId, MenuIdGenerator menuIdGenerator, Calculator maxLineNoCalculator) {
        this.applicationHomeVariable = applicationHomeVariable;
        this.autoGenerateMenuId = autoGenerateMenuId;
        this.menuIdGenerator = menuIdGenerator;
        this.maxLineNoCalculator = maxLineNoCalculator;
    }
}
