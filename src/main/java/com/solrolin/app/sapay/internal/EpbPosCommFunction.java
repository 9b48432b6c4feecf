package com.solrolin.app.sapay.internal;

import java.io.IOException;
import java.util.Locale;

/**
 * What the POS needs of the operating system.
 */
public class EpbPosCommFunction {

    /**
     * The kind of system the POS runs on: 0 Windows, 1 a system with a Unix shell (macOS, Linux
     * and the other Unixes), -1 any other.
     */
    public static int getOsType() {
        String osName = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
        if (osName.startsWith("windows")) {
            return 0;
        }
        if (osName.startsWith("mac") || osName.contains("nux") || osName.contains("nix") || osName.contains("bsd")
                || osName.contains("sunos") || osName.contains("aix")) {
            return 1;
        }
        return -1;
    }

    /**
     * Starts the command line and returns at once, without waiting for it to end.
     */
    public static void runAppNoWait(String commandLine) throws IOException {
        Runtime.getRuntime().exec(commandLine);
    }
}
