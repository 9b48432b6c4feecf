package com.bririren.framework;

/**
 * Clears what must not be copied when a row is duplicated.
 */
public interface DuplicateResetter {

    void initialize(ValueContext[] valueContexts);

    void resetDuplicate(Object applicant, ValueContext[] valueContexts);

    void cleanup();
}
