/*
 * Mutable bean for one EP_SYS_CONSTANT_LANG row. It has the same tableName, colName, value and
 * valueName fields as EpSysConstant plus a charset, all plain strings with unchecked accessors.
 */
package com.bririren.pst.entity;

/**
 * Row of table EP_SYS_CONSTANT_LANG.
 */
public class EpSysConstantLang {

    private String tableName;
    private String colName;
    private String value;
    /**
     * The only field EpSysConstant lacks; it is a plain string, and nothing here checks it against
     * EpLang.charset.
     */
    private String charset;
    private String valueName;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getValueName() {
        return valueName;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }
}
