/*
 * Shows a code kept in EP_SYS_CONSTANT by its name and turns a name back into its code, for a
 * bound field. Forward and reverse both ask SystemConstants for the codes of the given table and
 * column, in the charset the home variable holds when the call is made. Each conversion reads the
 * tables anew, so a change of the home charset takes effect on the next call.
 */
package com.solrolin.epbpqr.converter;

import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbsct.SystemConstants;

import java.util.Map;

import org.jdesktop.beansbinding.Converter;

/**
 * Shows a code kept in EP_SYS_CONSTANT by its name in the home charset; a name turns back into
 * its code.
 */
public class SystemConstantConverter extends Converter<Object, String> {

    private final String tableName;
    private final String colName;
    private final ApplicationHomeVariable applicationHomeVariable;

    public SystemConstantConverter(String tableName, String colName, ApplicationHomeVariable applicationHomeVariable) {
        this.tableName = tableName;
        this.colName = colName;
        this.applicationHomeVariable = applicationHomeVariable;
    }

    @Override
    public String convertForward(Object value) {
        return SystemConstants.getValueName(tableName, colName, applicationHomeVariable.getHomeCharset(), value);
    }

    @Override
    public Object convertReverse(String name) {
        // Empty text gives null rather than an empty code.
        if (name == null || name.length() == 0) {
            return null;
        }
        for (Map.Entry<Object, String> entry : SystemConstants.getValueNames(tableName, colName, applicationHomeVariable.getHomeCharset()).entrySet()) {
            // When two codes share a name, the first code in the map wins, and the map keeps the
            // VALUE order of EP_SYS_CONSTANT.
            if (name.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        // Text that matches no name is taken as the code itself: "X" gives the Character 'X' and
        // "AB" stays the String "AB", matching the form the map's keys take.
        return SystemConstants.toCode(name);
    }
}
