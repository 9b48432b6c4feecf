/*
 * Holds the five values of an application's home, fixed at construction, and serves them as a
 * value context named applicationHome. getContextValue maps each of the five value ids to its
 * field, so code that sees only a ValueContext can still read them.
 */
package com.bririren.framework;

/**
 * Who runs an application and where: app code, charset, location, org and user.
 */
public class ApplicationHome implements ValueContext {

    public static final String CONTEXT_NAME_APPLICATION_HOME = "applicationHome";
    private final String appCode;
    private final String charset;
    private final String locId;
    private final String orgId;
    private final String userId;

    public ApplicationHome(String appCode, String charset, String locId, String orgId, String userId) {
        this.appCode = appCode;
        this.charset = charset;
        this.locId = locId;
        this.orgId = orgId;
        this.userId = userId;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getCharset() {
        return charset;
    }

    public String getLocId() {
        return locId;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String getConextName() {
        return CONTEXT_NAME_APPLICATION_HOME;
    }

    @Override
    public Object getContextValue(String valueId) {
        // Ids are matched exactly and are case-sensitive. Any other id, or null, gives null;
        // equals on a literal never throws.
        if ("appCode".equals(valueId)) {
            return appCode;
        } else if ("charset".equals(valueId)) {
            return charset;
        } else if ("locId".equals(valueId)) {
            return locId;
        } else if ("orgId".equals(valueId)) {
            return orgId;
        } else if ("userId".equals(valueId)) {
            return userId;
        }
        return null;
    }

    @Override
    public ValueContext action(ValueContext valueContext) {
        // This context handles no actions and always answers null.
        return null;
    }
}
