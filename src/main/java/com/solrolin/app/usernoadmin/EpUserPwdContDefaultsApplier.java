/*
 * Fills in defaults for a new EpUserPwdCont record. The inherited defaults are applied first. Then
 * the lock and force-change flags are both set to 'N', and the user ID is copied from the EpUser
 * value context that initialize looked up. That context is held only from initialize until
 * cleanup, so applyDefaults relies on initialize having run first.
 */
package com.solrolin.app.usernoadmin;

import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.pst.entity.EpUser;
import com.bririren.pst.entity.EpUserPwdCont;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;

public class EpUserPwdContDefaultsApplier extends DatabaseDefaultsApplier {
    
    public EpUserPwdContDefaultsApplier(ApplicationHomeVariable applicationHomeVariable) {
        this.applicationHomeVariable = applicationHomeVariable;
    }
    
    @Override
    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        super.applyDefaults(applicant, valueContexts);
        EpUserPwdCont epUserPwdCont = (EpUserPwdCont) applicant;
        epUserPwdCont.setPwdLockFlg(defaultFlag);
        epUserPwdCont.setPwdForceChange(defaultFlag);
        // With no EpUser context, because initialize found none or cleanup has already run, the
        // user ID keeps whatever the inherited defaults gave it.
        if(epUserValueContext != null){
            epUserPwdCont.setUserId((String)epUserValueContext.getContextValue(PROPERTY_USER_ID));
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

    private final Character defaultFlag = new Character('N');
    private final ApplicationHomeVariable applicationHomeVariable;
    private static final String PROPERTY_USER_ID = "userId";
    private ValueContext epUserValueContext;
}
