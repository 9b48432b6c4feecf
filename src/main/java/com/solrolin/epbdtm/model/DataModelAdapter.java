package com.solrolin.epbdtm.model;

/**
 * A data model listener that does nothing, to override in part.
 */
public abstract class DataModelAdapter implements DataModelListener {

    @Override
    public void dataModelWorkStarted(DataModelEvent dataModelEvent) {
    }

    @Override
    public void dataModelWorkDone(DataModelEvent dataModelEvent) {
    }

    @Override
    public void dataModelWorkCancelled(DataModelEvent dataModelEvent) {
    }
}
