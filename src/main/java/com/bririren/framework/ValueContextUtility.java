package com.bririren.framework;

/**
 * Looks values up in a set of value contexts.
 */
public final class ValueContextUtility {

    public static ApplicationHome findApplicationHome(ValueContext[] valueContexts) {
        if (valueContexts != null) {
            for (ValueContext valueContext : valueContexts) {
                if (valueContext instanceof ApplicationHome) {
                    return (ApplicationHome) valueContext;
                }
            }
        }
        return null;
    }

    /**
     * The last context of the name: a block's own parent row comes after those further up.
     */
    public static ValueContext findValueContext(ValueContext[] valueContexts, String contextName) {
        ValueContext found = null;
        if (valueContexts != null) {
            for (ValueContext valueContext : valueContexts) {
                if (valueContext != null && contextName.equals(valueContext.getConextName())) {
                    found = valueContext;
                }
            }
        }
        return found;
    }

    /**
     * The value in the context of the name, or the default when there is no such context.
     */
    public static Object findValueIn(ValueContext[] valueContexts, String valueId, String contextName, Object defaultValue) {
        ValueContext valueContext = findValueContext(valueContexts, contextName);
        return valueContext == null ? defaultValue : valueContext.getContextValue(valueId);
    }

    private ValueContextUtility() {
    }
}
