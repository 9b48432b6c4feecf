package com.solrolin.epbwsc.util;

import com.bririren.ap.ReturnValueManager;

/**
 * Text of a web service reply for the user.
 */
public final class ReturnValueManagerFormatter {

    /**
     * The message id and, when there is one, the message: "ERROR: no such key".
     */
    public static String getFormattedReturnValueManagerInformation(ReturnValueManager returnValueManager) {
        if (returnValueManager == null) {
            return "No reply";
        }
        return returnValueManager.getMsgID() + (returnValueManager.getMsg() == null ? "" : ": " + returnValueManager.getMsg());
    }

    private ReturnValueManagerFormatter() {
    }
}
