/*
 * Holds the five line settings of a serial port as plain int fields. Each getter and setter
 * returns or stores its value unchanged, and nothing is checked, so every field stays 0 until it
 * is set.
 */
package com.solrolin.app.sapay.internal;

/**
 * The line settings of a serial port, as the javax.comm SerialPort codes them.
 */
public class COMPortParameters {

    /**
     * Stored as given; no setter compares its value with the SerialPort constants.
     */
    private int baudRates;
    private int dataBits;
    private int stopBits;
    private int paritySchema;
    private int flowControl;

    public int getBaudRates() {
        return baudRates;
    }

    public void setBaudRates(int baudRates) {
        this.baudRates = baudRates;
    }

    public int getDataBits() {
        return dataBits;
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    public int getStopBits() {
        return stopBits;
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }

    public int getParitySchema() {
        return paritySchema;
    }

    public void setParitySchema(int paritySchema) {
        this.paritySchema = paritySchema;
    }

    public int getFlowControl() {
        return flowControl;
    }

    public void setFlowControl(int flowControl) {
        this.flowControl = flowControl;
    }
}
