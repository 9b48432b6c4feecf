package com.solrolin.app.user;

import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.pst.entity.EpUser;
import com.bririren.pst.entity.EpUserPwdCont;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;

public class EpUserPwdContDefaultsApplier extends DatabaseDefaultsApplier {

    @Override
    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        super.applyDefaults(applicant, valueContexts);
        EpUserPwdCont epUserPwdCont = (EpUserPwdCont) applicant;
        // New password-control rows start unlocked and without a forced change.
        epUserPwdCont.setPwdLockFlg(this.characterN);
        epUserPwdCont.setPwdForceChange(this.characterN);
        // userId is copied only when an EpUser context was found. Otherwise it stays as the
        // superclass left it.
        if (this.epUserValueContext != null) {
            epUserPwdCont.setUserId((String) this.epUserValueContext.getContextValue(PROPERTY_USER_ID));
        }
    }

    @Override
    public void initialize(ValueContext[] valueContexts) {
        super.initialize(valueContexts);
        // The context is looked up again on each initialize and cleared in cleanup, so a user from
        // an earlier session is not carried over.
        this.epUserValueContext = ValueContextUtility.findValueContext(valueContexts, EpUser.class.getName());
    }

    @Override
    public void cleanup() {
        super.cleanup();
        this.epUserValueContext = null;
    }

    private static final String PROPERTY_USER_ID = "userId";
    private final Character characterN = new Character('N');
    private final ApplicationHomeVariable applicationHomeVariable;
    private ValueContext epUserValueContext;

    public EpUserPwdContDefaultsApplier(ApplicationHomeVariable applicationHomeVariable) {
        this.applicationHomeVariable = applicationHomeVariable;
    }
}
