package com.solrolin.app.user;

import com.bririren.framework.DuplicateResetter;
import com.bririren.framework.ValueContext;
import com.bririren.pst.entity.EpUser;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;

import java.sql.Timestamp;

/**
 * Readies a copied user to be stored as a new one: the user id is cleared for a new one to be
 * entered, and the copy is recorded as created now by the home user.
 */
public class EpUserDuplicateResetter implements DuplicateResetter {

    private final ApplicationHomeVariable applicationHomeVariable;

    public EpUserDuplicateResetter(ApplicationHomeVariable applicationHomeVariable) {
        this.applicationHomeVariable = applicationHomeVariable;
    }

    @Override
    public void initialize(ValueContext[] valueContexts) {
    }

    @Override
    public void resetDuplicate(Object applicant, ValueContext[] valueContexts) {
        EpUser epUser = (EpUser) applicant;
        epUser.setUserId(null);
        epUser.setCreateDate(new Timestamp(System.currentTimeMillis()));
        epUser.setCreateUserId(applicationHomeVariable.getHomeUserId());
        epUser.setLastupdate(null);
        epUser.setLastupdateUserId(null);
    }

    @Override
    public void cleanup() {
    }
}
