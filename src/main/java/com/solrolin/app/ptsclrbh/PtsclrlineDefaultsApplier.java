package com.solrolin.app.ptsclrbh;

import com.bririren.framework.ValueContext;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.pst.entity.Ptsclrline;

public class PtsclrlineDefaultsApplier extends DatabaseDefaultsApplier {

    /**
     * The superclass defaults are applied first, so any line-specific defaults added below can
     * override them.
     */
    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        super.applyDefaults(applicant, valueContexts);
        final Ptsclrline ptsclrline = (Ptsclrline) applicant;
    }

    public void initialize(ValueContext[] valueContexts) {
        super.initialize(valueContexts);
    }

    public void cleanup() {
        super.cleanup();
    }
}
