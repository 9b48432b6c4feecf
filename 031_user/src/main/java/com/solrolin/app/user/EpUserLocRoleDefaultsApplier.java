package com.solrolin.app.user;

import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.pst.entity.EpUser;
import com.bririren.pst.entity.EpUserLocRole;

/**
 * Sets a new EpUserLocRole's userId from the selected user (the EpUser value context found in
 * initialize); without that context, userId keeps the database default.
 */
public class EpUserLocRoleDefaultsApplier extends DatabaseDefaultsApplier {

    private static final String PROPERTY_USER_ID = "userId";
    private ValueContext epUserValueContext;

    @Override
    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        super.applyDefaults(applicant, valueContexts);
        EpUserLocRole epUserLocRole = (EpUserLocRole) applicant;
        if (epUserValueContext != null) {
            epUserLocRole.setUserId((String) epUserValueContext.getContextValue(PROPERTY_USER_ID));
        }
    }

    @Override
    public void initialize(ValueContext[] valueContexts) {
        super.initialize(valueContexts);
        epUserValueContext = ValueContextUtility.findValueContext(valueContexts, EpUser.class.getName());
    }

    @Override
    public void cleanup() {
        super.cleanup();
        epUserValueContext = null;
    }
}
