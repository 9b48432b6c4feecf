package com.solrolin.epbdtm.model;

import java.util.EventObject;

/**
 * Tells of the work of a data model: a query started, done or cancelled.
 */
public class DataModelEvent extends EventObject {

    public DataModelEvent(DataModel source) {
        super(source);
    }
}
