package com.solrolin.app.sapay.internal;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Sends raw commands to a POS device on a port the system opens as a file: LPT1 or COM1 on
 * Windows, a device path such as /dev/usb/lp0 elsewhere.
 */
public class EpbPosPrint {

    private final String portName;

    public EpbPosPrint(String portName) {
        this.portName = portName;
    }

    /**
     * Writes the command to the port, one byte per character (codes 0 to 255).
     */
    public void sendCommand(String command) throws IOException {
        try (OutputStream outputStream = new FileOutputStream(portName, true)) {
            outputStream.write(command.getBytes(StandardCharsets.ISO_8859_1));
            outputStream.flush();
        }
    }
}
