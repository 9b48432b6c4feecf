package com.solrolin.app.user;

import com.bririren.framework.Validation;
import com.bririren.framework.Validator;
import com.bririren.framework.ValueContext;
import com.bririren.pst.entity.EpUser;

import java.util.regex.Pattern;

/**
 * Refuses a user id that is not a single word of letters, digits, "_", "-" and "." of at most 32
 * characters: such an id could not be stored whole, nor passed in the "KEY^=^value" parameters of
 * the server's actions. An empty id is left to the not-null check.
 */
public class UserIdValidator implements Validator {

    private static final String PROPERTY_USER_ID = "userId";
    private static final Pattern USER_ID_PATTERN = Pattern.compile("[A-Za-z0-9_.\\-]{1,32}");
    private static final int LEVEL_REFUSE = 2;

    @Override
    public String[] getAssociatedFieldNames() {
        return new String[]{PROPERTY_USER_ID};
    }

    @Override
    public String getDescription() {
        return "userId may hold only letters, digits, \"_\", \"-\" and \".\", at most 32";
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean suspendOthersWhenFail() {
        return false;
    }

    @Override
    public void initialize(ValueContext[] valueContexts) {
    }

    @Override
    public Validation validate(Object applicant, ValueContext[] valueContexts) {
        String userId = ((EpUser) applicant).getUserId();
        if (userId == null || userId.length() == 0 || USER_ID_PATTERN.matcher(userId).matches()) {
            return null;
        }
        Validation validation = new Validation();
        validation.setResultLevel(LEVEL_REFUSE);
        validation.setResultDescription(getDescription());
        return validation;
    }

    @Override
    public void cleanup() {
    }
}
