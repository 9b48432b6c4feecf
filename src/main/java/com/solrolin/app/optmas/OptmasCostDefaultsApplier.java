/*
 * Fills the parent keys of a new operation cost row. initialize finds the Optmas value context by
 * class name, applyDefaults copies its optId and orgId into the row after the superclass defaults,
 * and cleanup drops the reference. Without an Optmas context those two fields keep whatever the
 * superclass gave them.
 */
package com.solrolin.app.optmas;

import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.pst.entity.Optmas;
import com.bririren.pst.entity.OptmasCost;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;

public class OptmasCostDefaultsApplier extends DatabaseDefaultsApplier{
    public OptmasCostDefaultsApplier(ApplicationHomeVariable applicationHomeVariable) {
        this.applicationHomeVariable = applicationHomeVariable;
    }
    @Override
    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        super.applyDefaults(applicant, valueContexts);
        final OptmasCost optmasCost = (OptmasCost) applicant;
        // optmasValueContext is set only in initialize, so applyDefaults depends on initialize
        // having run first; after cleanup it is null again.
        if(optmasValueContext!=null){
            optmasCost.setOptId((String) optmasValueContext.getContextValue(PROPERTY_OPT_ID));
            optmasCost.setOrgId((String) optmasValueContext.getContextValue(PROPERTY_ORG_ID));

        }
    }

    @Override
    public void initialize(ValueContext[] valueContexts) {
        super.initialize(valueContexts);
        optmasValueContext = ValueContextUtility.findValueContext(valueContexts, Optmas.class.getName());

    }

    @Override
    public void cleanup() {
        super.cleanup();
        optmasValueContext = null;

    }
    private static final String PROPERTY_OPT_ID = "optId";
    private static final String PROPERTY_ORG_ID = "orgId";
    private final ApplicationHomeVariable applicationHomeVariable;
    private ValueContext optmasValueContext;
}
