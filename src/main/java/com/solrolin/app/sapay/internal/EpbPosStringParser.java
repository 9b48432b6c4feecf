package com.solrolin.app.sapay.internal;

/**
 * Turns a device command as the POS settings write it, the decimal codes of its bytes separated
 * by commas ("27,112,0,25,250" opens a cash drawer), into the text to send.
 */
public class EpbPosStringParser {

    /**
     * @return one character per code, the character with that code; empty parts are skipped
     * @throws IllegalArgumentException when a part is not a code from 0 to 255
     */
    public static String getSplitString(String command) {
        StringBuilder builder = new StringBuilder();
        for (String part : command.split(",")) {
            if (part.trim().length() == 0) {
                continue;
            }
            int code;
            try {
                code = Integer.parseInt(part.trim());
            } catch (NumberFormatException ex) {
                throw new IllegalArgumentException("not a byte code: " + part, ex);
            }
            if (code < 0 || code > 255) {
                throw new IllegalArgumentException("not a byte code: " + part);
            }
            builder.append((char) code);
        }
        return builder.toString();
    }
}
