/*
 * Fills in defaults for a new EpUserShop record. After the inherited defaults, the user ID is
 * copied from the EpUser value context that initialize looked up. The context is held only until
 * cleanup, and without it the user ID keeps its inherited default.
 */
package com.solrolin.app.usernoadmin;

import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.pst.entity.EpUser;
import com.bririren.pst.entity.EpUserShop;

public class EpUserShopDefaultsApplier extends DatabaseDefaultsApplier {
       
    @Override
    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        super.applyDefaults(applicant, valueContexts);
        EpUserShop epUserShop = (EpUserShop) applicant;
        if(epUserValueContext != null){
            epUserShop.setUserId((String)epUserValueContext.getContextValue(PROPERTY_USER_ID));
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
    private static final String PROPERTY_USER_ID = "userId";
    private ValueContext epUserValueContext;
}
