/*
 * Gives a new Wochgopt its starting values. These are operation type 'I'; zero quantities, times
 * and price; a conversion rate and report UOM ratio of 1; and the home org's currency. The
 * operation UOM comes from the WON/OPTUOM app setting for the home location and org. The
 * ApplicationHomeVariable passed to the constructor supplies those ids each time applyDefaults
 * runs. initialize and cleanup do nothing.
 */
package com.solrolin.app.wochgn;

import com.bririren.framework.DefaultsApplier;
import com.bririren.framework.ValueContext;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.pst.entity.Wochgopt;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbett.util.EpbCommonQueryUtility;

import java.math.BigDecimal;

/**
 * Applies default values to new Wochgopt records.
 *
 */
public class WochgoptDefaultsApplier implements DefaultsApplier {

    /**
     * Read on every applyDefaults call, so the ids reflect its values at that moment.
     */
    private final ApplicationHomeVariable applicationHomeVariable;
    /**
     * Character and BigDecimal are immutable, so these single instances can be set on every record
     * without one record's later changes reaching another.
     */
    private final Character defaultOptType = new Character('I');
    private final BigDecimal zero = BigDecimal.ZERO;
    private final BigDecimal one = BigDecimal.ONE;

    public WochgoptDefaultsApplier(ApplicationHomeVariable applicationHomeVariable) {
        this.applicationHomeVariable = applicationHomeVariable;
    }

    public void initialize(ValueContext[] valueContexts) {
    }

    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        // Any applicant that is not a Wochgopt throws ClassCastException here.
        Wochgopt wo = (Wochgopt) applicant;
        Character optType = defaultOptType;
        BigDecimal compQty = zero;
        BigDecimal badQty = zero;
        BigDecimal reworkQty = zero;
        BigDecimal convertRate = one;
        BigDecimal price = zero;
        // The currency is looked up on each call, from the home org rather than the location.
        String currId = EpbCommonQueryUtility.getHomeCurrId(
                applicationHomeVariable.getHomeOrgId());
        wo.setOptType(optType);
        wo.setCompQty(compQty);
        wo.setBadQty(badQty);
        wo.setReworkQty(reworkQty);
        wo.setConvertRate(convertRate);
        wo.setPrice(price);
        wo.setCurrId(currId);
        wo.setOptTime(zero);
        wo.setSetupTime(zero);
        wo.setRptUomRatio(BigDecimal.ONE);
        
        String optUom = BusinessUtility.getAppSetting("WON", applicationHomeVariable.getHomeLocId(), applicationHomeVariable.getHomeOrgId(), "OPTUOM");
        // Only exact "S", "M" or "H" are accepted. A null, lowercase or other setting, for example
        // "m", falls back to 'S', and the constant-first equals avoids a null dereference.
        if("S".equals(optUom)||"M".equals(optUom)||"H".equals(optUom)){
            wo.setOptUom(optUom.charAt(0));
        }else{
            wo.setOptUom(new Character('S'));
        }
        
    }

    public void cleanup() {
    }
}
