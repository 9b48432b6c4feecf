package com.solrolin.epbfrw;

import com.solrolin.epbbns.bean.ApplicationHomeVariable;

import java.awt.Container;
import java.util.Map;

/**
 * A form application: a frame or dialog that builds itself in its constructor, takes its
 * parameters through setParameters and is shown through its application view.
 */
public interface EpbApplication {

    String getAppCode();

    /**
     * Hands the application its parameters; an application may start its work here.
     */
    void setParameters(Map<String, Object> parameters);

    /**
     * Copies the values of the given home variable into the application's own.
     */
    void overWriteApplicationHomeVariable(ApplicationHomeVariable applicationHomeVariable);

    /**
     * The component the host shows: a JInternalFrame, a window or a panel.
     */
    Container getApplicationView();

    Map<String, Object> getOutputs();

    /**
     * Prepares an application that is built before its home is known; nothing by default.
     */
    default void initialize(ApplicationHomeVariable applicationHomeVariable) {
    }
}
