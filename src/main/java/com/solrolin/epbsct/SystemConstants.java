package com.solrolin.epbsct;

import com.bririren.persistence.LocalPersistence;
import com.bririren.pst.entity.EpSysConstant;
import com.bririren.pst.entity.EpSysConstantLang;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The codes of a table column kept in EP_SYS_CONSTANT with their names, in the charset's language
 * where EP_SYS_CONSTANT_LANG has one. A one-letter code is a Character, as the entities hold it.
 */
public final class SystemConstants {

    public static Map<Object, String> getValueNames(String tableName, String colName, String charset) {
        Map<Object, String> valueNames = new LinkedHashMap<Object, String>();
        if (tableName == null || colName == null || tableName.length() == 0 || colName.length() == 0) {
            return valueNames;
        }
        List<Object> constants = LocalPersistence.getResultList(EpSysConstant.class,
                "SELECT * FROM EP_SYS_CONSTANT WHERE TABLE_NAME = ? AND COL_NAME = ? ORDER BY VALUE", tableName, colName);
        for (Object object : constants) {
            EpSysConstant constant = (EpSysConstant) object;
            valueNames.put(toCode(constant.getValue()), constant.getValueName());
        }
        if (charset != null) {
            List<Object> names = LocalPersistence.getResultList(EpSysConstantLang.class,
                    "SELECT * FROM EP_SYS_CONSTANT_LANG WHERE TABLE_NAME = ? AND COL_NAME = ? AND CHARSET = ?", tableName, colName, charset);
            for (Object object : names) {
                EpSysConstantLang name = (EpSysConstantLang) object;
                if (valueNames.containsKey(toCode(name.getValue()))) {
                    valueNames.put(toCode(name.getValue()), name.getValueName());
                }
            }
        }
        return valueNames;
    }

    /**
     * The name of a code, or the code itself as text when it has none.
     */
    public static String getValueName(String tableName, String colName, String charset, Object value) {
        if (value == null) {
            return null;
        }
        String name = getValueNames(tableName, colName, charset).get(toCode(value.toString()));
        return name == null ? value.toString() : name;
    }

    public static Object toCode(String value) {
        return value != null && value.length() == 1 ? Character.valueOf(value.charAt(0)) : value;
    }

    private SystemConstants() {
    }
}
