package com.bririren.zjian.beans;

import java.math.BigDecimal;

/**
 * One line of a sale document; only lines of type "S" (sale) are sent to the loyalty service.
 */
public class SkuList {

    private String lineType;
    private String skuNo;
    private String skuName;
    private BigDecimal saleAmt;

    public String getLineType() {
        return lineType;
    }

    public void setLineType(String lineType) {
        this.lineType = lineType;
    }

    public String getSkuNo() {
        return skuNo;
    }

    public void setSkuNo(String skuNo) {
        this.skuNo = skuNo;
    }

    public String getSkuName() {
        return skuName;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    public BigDecimal getSaleAmt() {
        return saleAmt;
    }

    public void setSaleAmt(BigDecimal saleAmt) {
        this.saleAmt = saleAmt;
    }
}
