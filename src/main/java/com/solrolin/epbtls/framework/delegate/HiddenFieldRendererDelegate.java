package com.solrolin.epbtls.framework.delegate;

import com.bririren.framework.RendererDelegate;

/**
 * Shows a secret field as a mask: a filled value as asterisks, an empty one as nothing.
 */
public class HiddenFieldRendererDelegate implements RendererDelegate {

    private static final String MASK = "********";

    /**
     * @param fieldName the field it shows; every value is masked alike
     */
    public HiddenFieldRendererDelegate(String fieldName) {
    }

    @Override
    public String render(Object value) {
        return value == null || value.toString().length() == 0 ? "" : MASK;
    }
}
