/*
 * Fills defaults on a new Npoutline: the base database defaults first, then the home
 * organisation's home currency and a rate of one.
 */
package com.solrolin.app.npout;

import com.bririren.framework.ValueContext;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.pst.entity.Npoutline;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbett.util.EpbCommonQueryUtility;

import java.math.BigDecimal;

public class NpoutlineDefaultsApplier extends DatabaseDefaultsApplier {

    @Override
    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        super.applyDefaults(applicant, valueContexts);
        Npoutline npoutline = (Npoutline) applicant;

        // The currency is looked up on every call, for the organisation held by the given home
        // variable.
        npoutline.setCurrId(EpbCommonQueryUtility.getHomeCurrId(applicationHomeVariable.getHomeOrgId()));
        
        npoutline.setCurrRate(BigDecimal.ONE);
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
     * Supplies the home organisation id for the currency lookup.
     */
    private final ApplicationHomeVariable applicationHomeVariable;

    public NpoutlineDefaultsApplier(ApplicationHomeVariable applicationHomeVariable) {
        this.applicationHomeVariable = applicationHomeVariable;
    }
}
