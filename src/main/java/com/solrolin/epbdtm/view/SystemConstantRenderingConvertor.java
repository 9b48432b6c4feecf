package com.solrolin.epbdtm.view;

import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbsct.SystemConstants;

/**
 * Shows a code kept in EP_SYS_CONSTANT by its name in the session's charset.
 */
public class SystemConstantRenderingConvertor implements RenderingConvertor {

    private final String tableName;
    private final String colName;

    public SystemConstantRenderingConvertor(String tableName, String colName) {
        this.tableName = tableName;
        this.colName = colName;
    }

    @Override
    public Object convert(Object value) {
        return SystemConstants.getValueName(tableName, colName, EpbSharedObjects.getCharset(), value);
    }
}
