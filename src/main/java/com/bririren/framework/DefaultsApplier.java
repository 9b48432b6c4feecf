package com.bririren.framework;

/**
 * Fills a new row of a block; initialize and cleanup bracket each use.
 */
public interface DefaultsApplier {

    void initialize(ValueContext[] valueContexts);

    void applyDefaults(Object applicant, ValueContext[] valueContexts);

    void cleanup();
}
