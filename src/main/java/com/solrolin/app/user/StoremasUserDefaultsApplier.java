package com.solrolin.app.user;

import com.bririren.framework.ValueContext;
import com.bririren.pst.entity.StoremasUser;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;

/**
 * Defaults for a new StoremasUser: the home org, and the userId of the selected user.
 */
public class StoremasUserDefaultsApplier extends EpUserDetailDefaultsApplier {

    private final ApplicationHomeVariable applicationHomeVariable;

    public StoremasUserDefaultsApplier(ApplicationHomeVariable applicationHomeVariable) {
        this.applicationHomeVariable = applicationHomeVariable;
    }

    @Override
    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        super.applyDefaults(applicant, valueContexts);
        ((StoremasUser) applicant).setOrgId(applicationHomeVariable.getHomeOrgId());
    }
}
