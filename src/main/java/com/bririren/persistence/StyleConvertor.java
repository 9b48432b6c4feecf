package com.bririren.persistence;

/**
 * Converts between the names of Java and of the database: property srcRecKey is column
 * SRC_REC_KEY, anaId1 is ANA_ID1, class EpDoctrace is table EP_DOCTRACE.
 */
public final class StyleConvertor {

    public static String toDatabaseStyle(String javaName) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < javaName.length(); i++) {
            char c = javaName.charAt(i);
            if (Character.isUpperCase(c) && i > 0) {
                builder.append('_');
            }
            builder.append(Character.toUpperCase(c));
        }
        return builder.toString();
    }

    public static String toJavaStyle(String databaseName) {
        StringBuilder builder = new StringBuilder();
        boolean upper = false;
        for (char c : databaseName.toLowerCase().toCharArray()) {
            if (c == '_') {
                upper = builder.length() > 0;
            } else {
                builder.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return builder.toString();
    }

    private StyleConvertor() {
    }
}
