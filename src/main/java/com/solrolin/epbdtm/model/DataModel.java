/*
 * Keeps listeners in the order they were added and tells each in turn that a query started,
 * finished or was cancelled, building a fresh event with this model as its source on every call.
 */
package com.solrolin.epbdtm.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The data behind a table model: its listeners hear when a query starts, is done or is
 * cancelled.
 */
public class DataModel {

    private final List<DataModelListener> listeners = new ArrayList<DataModelListener>();

    public void addDataModelListener(DataModelListener listener) {
        listeners.add(listener);
    }

    public void fireDataModelWorkStarted() {
        // Loops over a copy, so a listener that adds another listener while being told does not
        // cause a ConcurrentModificationException.
        for (DataModelListener listener : new ArrayList<DataModelListener>(listeners)) {
            listener.dataModelWorkStarted(new DataModelEvent(this));
        }
    }

    public void fireDataModelWorkDone() {
        for (DataModelListener listener : new ArrayList<DataModelListener>(listeners)) {
            listener.dataModelWorkDone(new DataModelEvent(this));
        }
    }

    public void fireDataModelWorkCancelled() {
        for (DataModelListener listener : new ArrayList<DataModelListener>(listeners)) {
            listener.dataModelWorkCancelled(new DataModelEvent(this));
        }
    }
}
