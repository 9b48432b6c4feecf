/*
 * Holds one device row as four independent fields with plain getters and setters.
 */
package com.bririren.beans;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table EXPO_DEVICE.
 */
public class ExpoDevice {

    private BigDecimal recKey;
    private String userId;
    /**
     * pushToken is stored exactly as given; nothing here checks its format or ties it to userId.
     */
    private String pushToken;
    private Date createDate;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
