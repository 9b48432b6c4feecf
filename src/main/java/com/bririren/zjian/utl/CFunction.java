package com.bririren.zjian.utl;

class CFunction {

    /**
     * Null-safe text: null gives "".
     */
    static String getString(String value) {
        return value == null ? "" : value;
    }

    /**
     * Maps the service's gender code to the ERP's: "1" is male ("M"), "2" is female ("F"), and
     * any other code is unknown ("").
     */
    static String getGender(String code) {
        if ("1".equals(code)) {
            return "M";
        }
        if ("2".equals(code)) {
            return "F";
        }
        return "";
    }
}
