/*
 * Stand-in for the Java Communications API's port identifier (javax.comm). This machine has no
 * serial ports: every port name stands for a file of that name in the port folder (system
 * property javax.comm.portFolder, by default "comm" in the temp folder), and what is written to
 * the port is appended to that file.
 */
package javax.comm;

import java.io.File;

public class CommPortIdentifier {

    public static final String PROPERTY_PORT_FOLDER = "javax.comm.portFolder";
    private final String name;

    private CommPortIdentifier(String name) {
        this.name = name;
    }

    public static CommPortIdentifier getPortIdentifier(String portName) {
        if (portName == null || portName.trim().length() == 0) {
            throw new IllegalArgumentException("no port name");
        }
        return new CommPortIdentifier(portName.trim());
    }

    /**
     * Opens the port for the owner; the stand-in never has to wait for it.
     */
    public SerialPort open(String appName, int timeout) {
        File folder = new File(System.getProperty(PROPERTY_PORT_FOLDER, new File(System.getProperty("java.io.tmpdir"), "comm").getPath()));
        folder.mkdirs();
        return new SerialPort(new File(folder, name));
    }
}
