package com.bririren.persistence.lov;

/**
 * The pick lists of the program.
 */
public final class LOVBeanMarks {

    public static LOVBean USER() {
        return new LOVBean("EP_USER", new String[]{"USER_ID", "NAME"}, null, null);
    }

    public static LOVBean ORG() {
        return new LOVBean("EP_ORG", new String[]{"ORG_ID", "NAME"}, null, null);
    }

    public static LOVBean LOC() {
        return new LOVBean("EP_LOC", new String[]{"LOC_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean COSTMAS() {
        return new LOVBean("COSTMAS", new String[]{"COST_ID", "DESCRIPTION"}, "ORG_ID", null);
    }

    public static LOVBean STOREMAS() {
        return new LOVBean("STOREMAS", new String[]{"STORE_ID", "NAME"}, "ORG_ID", null);
    }

    public static LOVBean RESOURCE() {
        return new LOVBean("RESOURCEMAS", new String[]{"RESOURCE_ID", "DESCRIPTION"}, "ORG_ID", null);
    }

    private LOVBeanMarks() {
    }
}
