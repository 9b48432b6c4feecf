package com.bririren.ap;

import java.util.List;

/**
 * The reply of the application server's web service: the message id ("OK" on success), its text,
 * and the keys the call produced.
 */
public class ReturnValueManager {

    private String msgID;
    private String msg;
    private String recKey;
    private List<String> manyRecKey;

    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getRecKey() {
        return recKey;
    }

    public void setRecKey(String recKey) {
        this.recKey = recKey;
    }

    public List<String> getManyRecKey() {
        return manyRecKey;
    }

    public void setManyRecKey(List<String> manyRecKey) {
        this.manyRecKey = manyRecKey;
    }
}
