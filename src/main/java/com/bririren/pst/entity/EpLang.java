/*
 * Mutable bean for one EP_LANG row with plain, unchecked accessors.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table EP_LANG.
 */
public class EpLang {

    private BigDecimal recKey;
    private String charset;
    /**
     * A separate field from charset despite the near-identical name: getCharSetName reads this one
     * and getCharset reads the other.
     */
    private String charSetName;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getCharSetName() {
        return charSetName;
    }

    public void setCharSetName(String charSetName) {
        this.charSetName = charSetName;
    }
}
