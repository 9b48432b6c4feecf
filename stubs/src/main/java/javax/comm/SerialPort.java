/*
 * Stand-in for the Java Communications API's serial port (javax.comm): the port is a file (see
 * CommPortIdentifier), and the bytes written to its output stream are appended to it. A file has
 * no line, so the line settings have nothing to change and closing has nothing to release.
 */
package javax.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SerialPort {

    private final File file;

    SerialPort(File file) {
        this.file = file;
    }

    /**
     * Each stream that getOutputStream hands out is the caller's to close, so the port holds nothing.
     */
    public void close() {
    }

    public void notifyOnOutputEmpty(boolean enable) {
    }

    public void setFlowControlMode(int flowControlMode) {
    }

    public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) {
    }

    /**
     * The stream to the port: each write goes straight to the port's file.
     */
    public OutputStream getOutputStream() throws IOException {
        return new FileOutputStream(file, true);
    }
}
