package com.solrolin.epbcvt;

import org.jdesktop.beansbinding.Converter;

/**
 * Binds a 'Y'/'N' flag to a check box: 'Y' is ticked, anything else is not.
 */
public class YesNoAndBoolean extends Converter<Character, Boolean> {

    @Override
    public Boolean convertForward(Character value) {
        return Boolean.valueOf(value != null && value.charValue() == 'Y');
    }

    @Override
    public Character convertReverse(Boolean value) {
        return Character.valueOf(value != null && value.booleanValue() ? 'Y' : 'N');
    }
}
