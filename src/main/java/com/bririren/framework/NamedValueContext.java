package com.bririren.framework;

import java.util.function.Function;

/**
 * A value context whose values come from a function: the search state of a view, or the selected
 * row of a block, named by the block's template class.
 */
class NamedValueContext implements ValueContext {

    private final String name;
    private final Function<String, Object> values;

    NamedValueContext(String name, Function<String, Object> values) {
        this.name = name;
        this.values = values;
    }

    @Override
    public String getConextName() {
        return name;
    }

    @Override
    public Object getContextValue(String valueId) {
        return values.apply(valueId);
    }

    @Override
    public ValueContext action(ValueContext valueContext) {
        return null;
    }
}
