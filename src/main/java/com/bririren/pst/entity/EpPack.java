/*
 * Mutable bean for one EP_PACK row with plain, unchecked accessors for recKey, packId and
 * packName.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table EP_PACK.
 */
public class EpPack {

    private BigDecimal recKey;
    /**
     * EpUser also has a packId field; neither class checks that the two agree.
     */
    private String packId;
    private String packName;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getPackId() {
        return packId;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }
}
