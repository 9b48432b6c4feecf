package com.solrolin.epbtls.module;

/**
 * A detail part of a document form that follows its header module.
 */
public interface OnlineCascadingModule {
}
