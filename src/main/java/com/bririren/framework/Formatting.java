package com.bririren.framework;

import java.text.Format;
import java.text.SimpleDateFormat;

/**
 * The formats in which dates and times are shown.
 */
public final class Formatting {

    public static Format getTimeFormatInstance() {
        return new SimpleDateFormat("HH:mm:ss");
    }

    public static Format getTimestampFormatInstance() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    private Formatting() {
    }
}
