package com.bririren.framework;

/**
 * A named source of values: an application home, a parent row, a master's state, or a request
 * handed to an application.
 */
public interface ValueContext {

    String getConextName();

    Object getContextValue(String valueId);

    ValueContext action(ValueContext valueContext);
}
