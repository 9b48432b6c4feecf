package com.solrolin.app.user;

import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.pst.entity.EpUser;
import com.bririren.pst.entity.StoremasUser;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;

/**
 * Defaults for a new StoremasUser: the home org, and the userId of the selected user (the EpUser
 * value context found in initialize).
 */
public class StoremasUserDefaultsApplier extends DatabaseDefaultsApplier {

    private static final String PROPERTY_USER_ID = "userId";
    private final ApplicationHomeVariable applicationHomeVariable;
    private ValueContext epUserValueContext;

    public StoremasUserDefaultsApplier(ApplicationHomeVariable applicationHomeVariable) {
        this.applicationHomeVariable = applicationHomeVariable;
    }

    @Override
    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        super.applyDefaults(applicant, valueContexts);
        StoremasUser storemasUser = (StoremasUser) applicant;
        storemasUser.setOrgId(applicationHomeVariable.getHomeOrgId());
        if (epUserValueContext != null) {
            storemasUser.setUserId((String) epUserValueContext.getContextValue(PROPERTY_USER_ID));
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
