package com.bririren.beans;

import java.math.BigDecimal;

/**
 * Row of table EP_DOCTRACEKEY: documents sharing a TRACE_KEY are related (one was made from the other).
 */
public class EpDoctracekey {

    private BigDecimal recKey;
    private BigDecimal docRecKey;
    private BigDecimal traceKey;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public BigDecimal getDocRecKey() {
        return docRecKey;
    }

    public void setDocRecKey(BigDecimal docRecKey) {
        this.docRecKey = docRecKey;
    }

    public BigDecimal getTraceKey() {
        return traceKey;
    }

    public void setTraceKey(BigDecimal traceKey) {
        this.traceKey = traceKey;
    }
}
