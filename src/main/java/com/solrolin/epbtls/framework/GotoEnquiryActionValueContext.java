package com.solrolin.epbtls.framework;

import com.bririren.framework.ValueContext;

/**
 * A request handed to an enquiry by another application: show the rows of a source document,
 * account or bean, for example the enquiry of a customer's transactions.
 */
public class GotoEnquiryActionValueContext implements ValueContext {

    public static final String CONTEXT_NAME_GOTO_ENQUIRY_ACTION = "gotoEnquiryAction";
    private final String srcOrgId;
    private final String srcLocId;
    private final String srcDocId;
    private final String srcAccId;
    private final Object srcObject;

    public GotoEnquiryActionValueContext(String srcOrgId, String srcLocId, String srcDocId, String srcAccId) {
        this(srcOrgId, srcLocId, srcDocId, srcAccId, null);
    }

    /**
     * @param srcObject the bean the request comes from, such as an account balance row; or null
     */
    public GotoEnquiryActionValueContext(String srcOrgId, String srcLocId, String srcDocId, String srcAccId, Object srcObject) {
        this.srcOrgId = srcOrgId;
        this.srcLocId = srcLocId;
        this.srcDocId = srcDocId;
        this.srcAccId = srcAccId;
        this.srcObject = srcObject;
    }

    public String getSrcOrgId() {
        return srcOrgId;
    }

    public String getSrcLocId() {
        return srcLocId;
    }

    public String getSrcDocId() {
        return srcDocId;
    }

    public String getSrcAccId() {
        return srcAccId;
    }

    public Object getSrcObject() {
        return srcObject;
    }

    @Override
    public String getConextName() {
        return CONTEXT_NAME_GOTO_ENQUIRY_ACTION;
    }

    @Override
    public Object getContextValue(String valueId) {
        if ("srcOrgId".equals(valueId)) {
            return srcOrgId;
        } else if ("srcLocId".equals(valueId)) {
            return srcLocId;
        } else if ("srcDocId".equals(valueId)) {
            return srcDocId;
        } else if ("srcAccId".equals(valueId)) {
            return srcAccId;
        } else if ("srcObject".equals(valueId)) {
            return srcObject;
        }
        return null;
    }

    @Override
    public ValueContext action(ValueContext valueContext) {
        return null;
    }
}
