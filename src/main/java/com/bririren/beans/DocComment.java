/*
 * Holds one comment row as three independent fields, none checked or linked to another, so any of
 * them may be null.
 */
package com.bririren.beans;

import java.math.BigDecimal;

/**
 * Row of table DOC_COMMENT: a comment on a document (SRC_REC_KEY).
 */
public class DocComment {

    private BigDecimal recKey;
    /**
     * As a BigDecimal, srcRecKey 7 and 7.0 differ under equals but match under compareTo.
     */
    private BigDecimal srcRecKey;
    private String remark;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public BigDecimal getSrcRecKey() {
        return srcRecKey;
    }

    public void setSrcRecKey(BigDecimal srcRecKey) {
        this.srcRecKey = srcRecKey;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
