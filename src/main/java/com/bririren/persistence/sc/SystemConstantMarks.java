package com.bririren.persistence.sc;

import com.bririren.framework.TransformSupport;

/**
 * The texts shown for codes: (Table)_(Field) for the codes of one table, _(Field) for codes every
 * table shares.
 */
public final class SystemConstantMarks {

    private static TransformSupport sc(String name, String tableName, String fieldName) {
        return new SystemConstantTransformSupport(name, tableName, fieldName);
    }

    public static TransformSupport Optmas_OptType() {
        return sc("Optmas_OptType", "OPTMAS", "optType");
    }

    private SystemConstantMarks() {
    }
}
