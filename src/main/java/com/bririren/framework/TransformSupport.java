package com.bririren.framework;

/**
 * Shows a value derived from a field of the row beside it, such as the name of an id or the
 * text of a code.
 */
public abstract class TransformSupport {

    private final String sourceFieldName;
    private final String name;

    protected TransformSupport(String sourceFieldName, String name) {
        this.sourceFieldName = sourceFieldName;
        this.name = name;
    }

    public String getSourceFieldName() {
        return sourceFieldName;
    }

    /**
     * The name the derived value is shown under.
     */
    public String getName() {
        return name;
    }

    /**
     * The derived value for the row, or null.
     */
    public abstract Object transform(Object rowObject, ValueContext[] valueContexts);
}
