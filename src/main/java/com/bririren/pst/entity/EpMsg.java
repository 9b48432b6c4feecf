/*
 * Mutable bean for one EP_MSG row: six strings with plain accessors, no key field, no equals and
 * no hashCode, so instances compare by identity. Nothing here combines charset, appCode, className
 * and msgId into a lookup key.
 */
package com.bririren.pst.entity;

/**
 * Row of table EP_MSG.
 */
public class EpMsg {

    /**
     * Plain string; nothing here checks that it names a charset Java knows.
     */
    private String charset;
    private String appCode;
    private String className;
    private String msgId;
    private String msg;
    private String msgTitle;

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }
}
