package com.solrolin.epbtls.framework.delegate;

/**
 * Shows a login password, which is kept encoded, as a mask.
 */
public class PasswordRendererDelegate extends HiddenFieldRendererDelegate {

    public PasswordRendererDelegate(String fieldName) {
        super(fieldName);
    }
}
