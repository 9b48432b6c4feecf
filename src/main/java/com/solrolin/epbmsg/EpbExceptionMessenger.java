package com.solrolin.epbmsg;

import com.bririren.framework.ErrorView;

/**
 * Tells the user of an error the application caught.
 */
public final class EpbExceptionMessenger {

    public static void showExceptionMessage(Throwable throwable) {
        ErrorView.showErrorDialog(throwable.getClass().getSimpleName(), throwable.getMessage() == null ? throwable.toString() : throwable.getMessage(), throwable);
    }

    private EpbExceptionMessenger() {
    }
}
