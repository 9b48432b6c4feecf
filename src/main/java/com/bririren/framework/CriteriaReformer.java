package com.bririren.framework;

/**
 * Rewrites the criteria a user entered before a search.
 */
public interface CriteriaReformer {

    CriteriaItem[] reform(CriteriaItem[] criteriaItems);
}
