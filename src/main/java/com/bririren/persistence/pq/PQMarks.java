package com.bririren.persistence.pq;

import com.bririren.framework.TransformSupport;

/**
 * The names shown beside ids: (table)_(column) gives the column of the row the id points at.
 */
public final class PQMarks {

    public static TransformSupport EpOrg_Name() {
        return new PQTransformSupport("EpOrg_Name", "orgId", "EP_ORG", "ORG_ID", "NAME", false);
    }

    public static TransformSupport EpLoc_Name() {
        return new PQTransformSupport("EpLoc_Name", "locId", "EP_LOC", "LOC_ID", "NAME", true);
    }

    public static TransformSupport EpUser_Name() {
        return new PQTransformSupport("EpUser_Name", "userId", "EP_USER", "USER_ID", "NAME", false);
    }

    public static TransformSupport Costmas_Description() {
        return new PQTransformSupport("Costmas_Description", "costId", "COSTMAS", "COST_ID", "DESCRIPTION", true);
    }

    public static TransformSupport Storemas_Name() {
        return new PQTransformSupport("Storemas_Name", "storeId", "STOREMAS", "STORE_ID", "NAME", true);
    }

    public static TransformSupport Resourcemas_Description() {
        return new PQTransformSupport("Resourcemas_Description", "resourceId", "RESOURCEMAS", "RESOURCE_ID", "DESCRIPTION", true);
    }

    private PQMarks() {
    }
}
