/*
 * Told by ApplicationPool when an application is opened, closed or activated.
 */
package com.bririren.framework;

public interface ApplicationPoolListener {

    void applicationOpened(Application application);

    void applicationClosed(Application application);

    void applicationActivated(Application application);
}
