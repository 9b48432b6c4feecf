package com.solrolin.epbpqr.util;

import com.bririren.persistence.utl.BusinessUtility;

/**
 * Answers whether a user holds a privilege of an application at a location.
 */
public class PrivilegeChecker {

    /**
     * Whether a role of the user at the location grants the privilege of the application; an
     * administrator holds every privilege.
     */
    public boolean checkPrivilege(String userId, String locId, String appCode, String privilegeId) {
        return BusinessUtility.checkPrivilege(userId, locId, appCode, privilegeId);
    }
}
