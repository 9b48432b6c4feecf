package com.bririren.framework;

/**
 * A running application module, shown as a card in the shell.
 */
public interface Application {

    ApplicationHome getApplicationHome();

    View getApplicationView();

    /**
     * @return 0 when closed, 1 when it refuses or fails
     */
    int close(int closeCondition);
}
