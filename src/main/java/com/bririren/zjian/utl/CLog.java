package com.bririren.zjian.utl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The loyalty API's trace: each call appends one time-stamped line to log/zjian.log under the
 * working folder. A failure to write is ignored, so logging never changes a call's result.
 */
class CLog {

    private static final String LOG_FILE = "log" + File.separator + "zjian.log";

    static synchronized void fLogToFile(String message) {
        try {
            File file = new File(LOG_FILE);
            file.getParentFile().mkdirs();
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
                writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + message + System.lineSeparator());
            }
        } catch (Exception ex) {
        }
    }
}
