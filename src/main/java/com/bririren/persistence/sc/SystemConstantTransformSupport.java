/*
 * Replaces a code in a row's field with its display text from EP_SYS_CONSTANT, looked up by table,
 * by a column name derived from the field, and by the value as text.
 */
package com.bririren.persistence.sc;

import com.bririren.framework.TransformSupport;
import com.bririren.framework.ValueContext;
import com.bririren.persistence.EntityMapper;
import com.bririren.persistence.LocalPersistence;

import java.util.List;

import com.bririren.pst.entity.EpSysConstant;

/**
 * Shows the text of a code kept in EP_SYS_CONSTANT for a table and column; table "*" holds the
 * codes every table shares.
 */
public class SystemConstantTransformSupport extends TransformSupport {

    private final String tableName;

    public SystemConstantTransformSupport(String name, String tableName, String sourceFieldName) {
        super(sourceFieldName, name);
        this.tableName = tableName;
    }

    @Override
    public Object transform(Object rowObject, ValueContext[] valueContexts) {
        Object value = EntityMapper.getValue(rowObject, getSourceFieldName());
        if (value == null) {
            return null;
        }
        // The value is compared through toString, so a Character flag 'Y' and the string "Y" match
        // the same VALUE row.
        List<Object> constants = LocalPersistence.getResultList(EpSysConstant.class,
                "SELECT * FROM EP_SYS_CONSTANT WHERE TABLE_NAME = ? AND COL_NAME = ? AND VALUE = ?",
                tableName, EntityMapper.getColumnName(getSourceFieldName()), value.toString());
        // With no matching constant the raw value is shown instead of null; when several rows
        // match, the first in the list wins.
        return constants.isEmpty() ? value : ((EpSysConstant) constants.get(0)).getValueName();
    }
}
