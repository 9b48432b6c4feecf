package com.solrolin.app.user;

import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.persistence.EntityMapper;
import com.bririren.pst.entity.EpUser;

/**
 * Sets the userId of a new row of a detail table of the user from the selected user (the EpUser
 * value context found in initialize); without that context, userId keeps the database default.
 */
public class EpUserDetailDefaultsApplier extends DatabaseDefaultsApplier {

    private static final String PROPERTY_USER_ID = "userId";
    private ValueContext epUserValueContext;

    @Override
    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        super.applyDefaults(applicant, valueContexts);
        if (epUserValueContext != null) {
            EntityMapper.setValue(applicant, PROPERTY_USER_ID, epUserValueContext.getContextValue(PROPERTY_USER_ID));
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
