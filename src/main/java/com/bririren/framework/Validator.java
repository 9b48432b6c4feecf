package com.bririren.framework;

/**
 * Checks a row before it is stored; a null validation means the row passes.
 */
public interface Validator {

    String[] getAssociatedFieldNames();

    String getDescription();

    int getPriority();

    boolean suspendOthersWhenFail();

    void initialize(ValueContext[] valueContexts);

    Validation validate(Object applicant, ValueContext[] valueContexts);

    void cleanup();
}
