/*
 * Sets the starting values of a new operation row: the home orgId, operation type 'I', each of the
 * five standard rates at one, and worptCostFlg 'Y'.
 */
package com.solrolin.app.optmas;

import com.bririren.framework.ValueContext;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.pst.entity.Optmas;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;

import java.math.BigDecimal;

public class OptmasDefaultsApplier extends DatabaseDefaultsApplier{
    public OptmasDefaultsApplier(ApplicationHomeVariable applicationHomeVariable) {
        this.applicationHomeVariable = applicationHomeVariable;
    }
    @Override
    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        // The superclass defaults run first, so the assignments below override any value it set
        // for the same fields.
        super.applyDefaults(applicant, valueContexts);
        Optmas optmas = (Optmas) applicant;
        optmas.setOrgId(applicationHomeVariable.getHomeOrgId());
        optmas.setOptType(characterI);
        optmas.setStdFohRate(BigDecimal.ONE);
        optmas.setStdLbRate(BigDecimal.ONE);
        optmas.setStdOptRate(BigDecimal.ONE);
        optmas.setStdOsRate(BigDecimal.ONE);
        optmas.setStdVohRate(BigDecimal.ONE);
        optmas.setWorptCostFlg(characterY);
    }

    @Override
    public void initialize(ValueContext[] valueContexts) {
        super.initialize(valueContexts);

    }

    @Override
    public void cleanup() {
        super.cleanup();

    }
    private final ApplicationHomeVariable applicationHomeVariable;
    private final Character characterI= new Character('I');
    private final Character characterY= new Character('Y');
}
