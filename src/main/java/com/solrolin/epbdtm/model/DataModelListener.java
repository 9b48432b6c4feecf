package com.solrolin.epbdtm.model;

import java.util.EventListener;

/**
 * Hears of the work of a data model, on the event dispatch thread.
 */
public interface DataModelListener extends EventListener {

    void dataModelWorkStarted(DataModelEvent dataModelEvent);

    void dataModelWorkDone(DataModelEvent dataModelEvent);

    void dataModelWorkCancelled(DataModelEvent dataModelEvent);
}
