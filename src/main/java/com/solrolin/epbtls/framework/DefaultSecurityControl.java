/*
 * Guards fields by privilege. registerPrivilege ties a field name to a privilege id, and a field
 * without one is always allowed. Otherwise the user of the block's application home must hold the
 * privilege for its location and app code. Each answer is cached per privilege id until cleanup,
 * and removing rows is always allowed.
 */
package com.solrolin.epbtls.framework;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.SecurityControl;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.utl.BusinessUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * The standard security control: a field registered with a privilege is shown and changed only by
 * users who hold that privilege for the application.
 */
public class DefaultSecurityControl implements SecurityControl {

    /**
     * Keyed by field name alone, across all blocks; registering a name again replaces its
     * privilege.
     */
    private final Map<String, String> fieldPrivileges = new HashMap<>();
    /**
     * Holds refusals as well as grants, so each privilege is checked at most once between
     * cleanups.
     */
    private final Map<String, Boolean> grantedPrivileges = new HashMap<>();

    public void registerPrivilege(String fieldName, String privilegeId) {
        fieldPrivileges.put(fieldName, privilegeId);
    }

    @Override
    public boolean isViewFieldAllowed(Block block, String fieldName) {
        String privilegeId = fieldPrivileges.get(fieldName);
        if (privilegeId == null) {
            return true;
        }
        Boolean granted = grantedPrivileges.get(privilegeId);
        if (granted == null) {
            ApplicationHome applicationHome = searchForApplicationHome(block);
            // Without an application home the privilege counts as not granted, and that false is
            // cached like a real answer.
            granted = applicationHome != null && BusinessUtility.checkPrivilege(applicationHome.getUserId(),
                    applicationHome.getLocId(), applicationHome.getAppCode(), privilegeId);
            grantedPrivileges.put(privilegeId, granted);
        }
        return granted;
    }

    @Override
    public boolean isUpdateFieldAllowed(Block block, Object rowObject, String fieldName) {
        // Changing a field follows the same rule as seeing it; the row is not considered.
        return isViewFieldAllowed(block, fieldName);
    }

    @Override
    public boolean isRemoveRowAllowed(Block block, Object rowObject) {
        return true;
    }

    /**
     * Overridable, so a subclass can find the home in another way.
     */
    protected ApplicationHome searchForApplicationHome(Block block) {
        return ValueContextUtility.findApplicationHome(block.getValueContexts());
    }

    @Override
    public void cleanup() {
        // Only cached answers are dropped; registered field privileges stay.
        grantedPrivileges.clear();
    }
}
