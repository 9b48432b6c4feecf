/*
 * Keeps twenty-nine configuration values of one record, mostly Strings, in private fields with one
 * getter and one setter each that store and return them as given. The class only carries the
 * values: it opens no port and sends no command, and it neither parses nor checks the port names
 * or command strings, so a caller that uses them must handle null or malformed text itself. Every
 * field is null until its setter runs, since only the implicit constructor exists.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table POS_IO_MODEL: the ports and device commands of a POS station model.
 */
public class PosIoModel {

    /**
     * Key as BigDecimal; match keys with compareTo, since equals treats 9 and 9.0 as different.
     */
    private BigDecimal recKey;
    private String iomodelId;
    /**
     * Port fields are free-form Strings; no format is enforced, and any text is stored unchanged.
     */
    private String printPort;
    private String cashPort;
    private String cashCommand;
    private String custDispPort;
    private String scannerPort;
    private String cardPort;
    /**
     * Character wrapper, so an unset display type is null, and unboxing it to char, or switching
     * on it, throws NullPointerException.
     */
    private Character custDispType;
    /**
     * Integer, not int: null means unset, and arithmetic such as getCustDispLineSize() * 2 unboxes
     * it and throws NullPointerException when null. No range check exists, so zero or a negative
     * size is stored too.
     */
    private Integer custDispLineSize;
    /**
     * Command strings are stored exactly as set; any control characters they contain are neither
     * escaped nor validated here.
     */
    private String initCommand;
    /**
     * custDispComand1 and custDispComand2 are two separate fields with their own accessors, not an
     * indexed pair.
     */
    private String custDispComand1;
    private String custDispComand2;
    /**
     * Each price, total, pay and change command has a matching Title field; the two are stored
     * separately, and nothing here combines them into display text.
     */
    private String custDispPriceCommand;
    private String custDispPriceTitle;
    private String custDispTotalCommand;
    private String custDispTotalTitle;
    private String custDispPayCommand;
    private String custDispPayTitle;
    private String custDispChangeCommand;
    private String custDispChangeTitle;
    /**
     * The disp command fields are distinct from the custDisp ones with similar names; setting one
     * never updates its counterpart.
     */
    private String dispPriceCommand;
    private String dispTotalCommand;
    private String dispPayCommand;
    private String dispChangeCommand;
    private String dispComand1;
    private String dispComand2;
    /**
     * custDispBlineCommand and custDispClineCommand are further independent Strings, read and
     * written like the other commands.
     */
    private String custDispBlineCommand;
    private String custDispClineCommand;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    /**
     * Returned as stored, with no trimming or case change.
     */
    public String getIomodelId() {
        return iomodelId;
    }

    public void setIomodelId(String iomodelId) {
        this.iomodelId = iomodelId;
    }

    public String getPrintPort() {
        return printPort;
    }

    public void setPrintPort(String printPort) {
        this.printPort = printPort;
    }

    public String getCashPort() {
        return cashPort;
    }

    public void setCashPort(String cashPort) {
        this.cashPort = cashPort;
    }

    public String getCashCommand() {
        return cashCommand;
    }

    public void setCashCommand(String cashCommand) {
        this.cashCommand = cashCommand;
    }

    public String getCustDispPort() {
        return custDispPort;
    }

    public void setCustDispPort(String custDispPort) {
        this.custDispPort = custDispPort;
    }

    public String getScannerPort() {
        return scannerPort;
    }

    public void setScannerPort(String scannerPort) {
        this.scannerPort = scannerPort;
    }

    public String getCardPort() {
        return cardPort;
    }

    public void setCardPort(String cardPort) {
        this.cardPort = cardPort;
    }

    public Character getCustDispType() {
        return custDispType;
    }

    public void setCustDispType(Character custDispType) {
        this.custDispType = custDispType;
    }

    public Integer getCustDispLineSize() {
        return custDispLineSize;
    }

    public void setCustDispLineSize(Integer custDispLineSize) {
        this.custDispLineSize = custDispLineSize;
    }

    public String getInitCommand() {
        return initCommand;
    }

    public void setInitCommand(String initCommand) {
        this.initCommand = initCommand;
    }

    public String getCustDispComand1() {
        return custDispComand1;
    }

    public void setCustDispComand1(String custDispComand1) {
        this.custDispComand1 = custDispComand1;
    }

    public String getCustDispComand2() {
        return custDispComand2;
    }

    public void setCustDispComand2(String custDispComand2) {
        this.custDispComand2 = custDispComand2;
    }

    public String getCustDispPriceCommand() {
        return custDispPriceCommand;
    }

    public void setCustDispPriceCommand(String custDispPriceCommand) {
        this.custDispPriceCommand = custDispPriceCommand;
    }

    public String getCustDispPriceTitle() {
        return custDispPriceTitle;
    }

    public void setCustDispPriceTitle(String custDispPriceTitle) {
        this.custDispPriceTitle = custDispPriceTitle;
    }

    public String getCustDispTotalCommand() {
        return custDispTotalCommand;
    }

    public void setCustDispTotalCommand(String custDispTotalCommand) {
        this.custDispTotalCommand = custDispTotalCommand;
    }

    public String getCustDispTotalTitle() {
        return custDispTotalTitle;
    }

    public void setCustDispTotalTitle(String custDispTotalTitle) {
        this.custDispTotalTitle = custDispTotalTitle;
    }

    public String getCustDispPayCommand() {
        return custDispPayCommand;
    }

    public void setCustDispPayCommand(String custDispPayCommand) {
        this.custDispPayCommand = custDispPayCommand;
    }

    public String getCustDispPayTitle() {
        return custDispPayTitle;
    }

    public void setCustDispPayTitle(String custDispPayTitle) {
        this.custDispPayTitle = custDispPayTitle;
    }

    public String getCustDispChangeCommand() {
        return custDispChangeCommand;
    }

    public void setCustDispChangeCommand(String custDispChangeCommand) {
        this.custDispChangeCommand = custDispChangeCommand;
    }

    public String getCustDispChangeTitle() {
        return custDispChangeTitle;
    }

    public void setCustDispChangeTitle(String custDispChangeTitle) {
        this.custDispChangeTitle = custDispChangeTitle;
    }

    public String getDispPriceCommand() {
        return dispPriceCommand;
    }

    public void setDispPriceCommand(String dispPriceCommand) {
        this.dispPriceCommand = dispPriceCommand;
    }

    public String getDispTotalCommand() {
        return dispTotalCommand;
    }

    public void setDispTotalCommand(String dispTotalCommand) {
        this.dispTotalCommand = dispTotalCommand;
    }

    public String getDispPayCommand() {
        return dispPayCommand;
    }

    public void setDispPayCommand(String dispPayCommand) {
        this.dispPayCommand = dispPayCommand;
    }

    public String getDispChangeCommand() {
        return dispChangeCommand;
    }

    public void setDispChangeCommand(String dispChangeCommand) {
        this.dispChangeCommand = dispChangeCommand;
    }

    public String getDispComand1() {
        return dispComand1;
    }

    public void setDispComand1(String dispComand1) {
        this.dispComand1 = dispComand1;
    }

    public String getDispComand2() {
        return dispComand2;
    }

    public void setDispComand2(String dispComand2) {
        this.dispComand2 = dispComand2;
    }

    public String getCustDispBlineCommand() {
        return custDispBlineCommand;
    }

    public void setCustDispBlineCommand(String custDispBlineCommand) {
        this.custDispBlineCommand = custDispBlineCommand;
    }

    public String getCustDispClineCommand() {
        return custDispClineCommand;
    }

    public void setCustDispClineCommand(String custDispClineCommand) {
        this.custDispClineCommand = custDispClineCommand;
    }
}
