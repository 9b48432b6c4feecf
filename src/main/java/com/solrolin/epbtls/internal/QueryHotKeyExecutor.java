package com.solrolin.epbtls.internal;

/**
 * What the query hot key of a form runs.
 */
public interface QueryHotKeyExecutor {

    void executeQuery();
}
