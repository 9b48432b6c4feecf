package com.solrolin.epbtls.framework;

import com.bririren.framework.ValueContext;

import java.math.BigDecimal;

/**
 * A request handed to an application: open the document of the app code with the rec key, for
 * example the source document of an alert.
 */
public class OpenDocumentActionValueContext implements ValueContext {

    public static final String CONTEXT_NAME_OPEN_DOCUMENT_ACTION = "openDocumentAction";
    public static final String VALUE_ID_APP_CODE = "appCode";
    public static final String VALUE_ID_REC_KEY = "recKey";
    public static final String VALUE_ID_EDITABLE = "editable";
    private final String appCode;
    private final BigDecimal recKey;
    private final boolean editable;

    /**
     * @param editable true to open the document for editing, false to show it
     */
    public OpenDocumentActionValueContext(String appCode, BigDecimal recKey, boolean editable) {
        this.appCode = appCode;
        this.recKey = recKey;
        this.editable = editable;
    }

    @Override
    public String getConextName() {
        return CONTEXT_NAME_OPEN_DOCUMENT_ACTION;
    }

    @Override
    public Object getContextValue(String valueId) {
        if (VALUE_ID_APP_CODE.equals(valueId)) {
            return appCode;
        } else if (VALUE_ID_REC_KEY.equals(valueId)) {
            return recKey;
        } else if (VALUE_ID_EDITABLE.equals(valueId)) {
            return editable;
        }
        return null;
    }

    @Override
    public ValueContext action(ValueContext valueContext) {
        return null;
    }
}
