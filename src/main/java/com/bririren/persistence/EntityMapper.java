/*
 * Maps between JavaBeans and database rows by naming rule alone, with StyleConvertor turning class
 * and property names into table and column names. Bean properties are introspected once per class,
 * and table columns are read from JDBC metadata once per table; both are held in static concurrent
 * caches shared by all callers. Reads go through toBeans, which matches result-set column labels
 * against the property cache and converts each value with convert. Writes go through
 * toColumnValues, which keeps only the properties the table really has, before insert, update and
 * merge build their SQL; bind passes every parameter through toJdbc.
 */
package com.bririren.persistence;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one mapper between beans and tables: class EpApp is table EP_APP, property srcRecKey is
 * column SRC_REC_KEY. Columns that match no property are ignored.
 */
public final class EntityMapper {

    /**
     * Cache from each bean class to its read-write properties, keyed by column name; filled lazily
     * by getProperties and never cleared.
     */
    private static final Map<Class<?>, Map<String, PropertyDescriptor>> PROPERTIES = new ConcurrentHashMap<>();
    /**
     * Cache from table name to its column names; only non-empty results are stored, so a table
     * missing on the first call is looked up again on the next one.
     */
    private static final Map<String, Set<String>> TABLE_COLUMNS = new ConcurrentHashMap<>();

    public static String getTableName(Class<?> beanClass) {
        // Example: EpApp becomes EP_APP, with an underscore before each upper-case letter after
        // the first and everything upper-cased.
        return StyleConvertor.toDatabaseStyle(beanClass.getSimpleName());
    }

    public static String getColumnName(String propertyName) {
        // Example: srcRecKey becomes SRC_REC_KEY and anaId1 becomes ANA_ID1; digits get no
        // underscore.
        return StyleConvertor.toDatabaseStyle(propertyName);
    }

    /**
     * Readable and writable properties of the bean class, keyed by their column name.
     */
    public static Map<String, PropertyDescriptor> getProperties(Class<?> beanClass) {
        // The first call for a class introspects it and later calls return the cached map, so one
        // map instance is shared by all callers and must not be modified by them.
        Map<String, PropertyDescriptor> properties = PROPERTIES.get(beanClass);
        if (properties == null) {
            properties = new LinkedHashMap<>();
            try {
                // Stopping at Object leaves out getClass, so "class" never becomes a column.
                BeanInfo beanInfo = Introspector.getBeanInfo(beanClass, Object.class);
                for (PropertyDescriptor descriptor : beanInfo.getPropertyDescriptors()) {
                    // Properties that lack either a getter or a setter are dropped, so such a
                    // property is never read from or written to a column.
                    if (descriptor.getReadMethod() != null && descriptor.getWriteMethod() != null) {
                        // Keying by column name lets toBeans find a property straight from a
                        // result-set label.
                        properties.put(getColumnName(descriptor.getName()), descriptor);
                    }
                }
            } catch (Exception ex) {
                // Introspection failures surface unchecked, with the original exception as the
                // cause.
                throw new IllegalStateException(ex);
            }
            PROPERTIES.put(beanClass, properties);
        }
        return properties;
    }

    public static PropertyDescriptor getProperty(Class<?> beanClass, String propertyName) {
        // The property name is converted first, so recKey finds the descriptor stored under
        // REC_KEY.
        return getProperties(beanClass).get(getColumnName(propertyName));
    }

    public static Object getValue(Object bean, String propertyName) {
        PropertyDescriptor descriptor = getProperty(bean.getClass(), propertyName);
        if (descriptor == null) {
            // Null here means the bean has no such read-write property; a property holding null
            // also gives null, so callers cannot tell the two apart.
            return null;
        }
        try {
            return descriptor.getReadMethod().invoke(bean);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static void setValue(Object bean, String propertyName, Object value) {
        PropertyDescriptor descriptor = getProperty(bean.getClass(), propertyName);
        if (descriptor == null) {
            // An unknown property is skipped without error.
            return;
        }
        try {
            // The value is converted to the property type first, so an Integer setter can take
            // "42" or a BigDecimal.
            descriptor.getWriteMethod().invoke(bean, convert(value, descriptor.getPropertyType()));
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Converts a value read from a database, a text field or another bean to the property type.
     */
    public static Object convert(Object value, Class<?> type) {
        // For a primitive type isInstance is always false, so an Integer bound for an int property
        // still goes through the conversions below.
        if (value == null || type.isInstance(value)) {
            return value;
        }
        String text = value.toString();
        if (type == String.class) {
            return text;
        }
        // Empty text becomes null for every type but String, so a blank field clears a numeric or
        // date property instead of failing to parse.
        if (text.length() == 0) {
            return null;
        }
        if (type == Character.class || type == char.class) {
            // Only the first character is kept: "AB" becomes 'A'.
            return text.charAt(0);
        }
        if (type == BigDecimal.class) {
            return new BigDecimal(text.trim());
        }
        if (type == Integer.class || type == int.class) {
            // Numbers are narrowed, not parsed, so a BigDecimal 3.7 becomes 3; text is trimmed
            // first, so " 42 " becomes 42.
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text.trim());
        }
        if (type == Long.class || type == long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text.trim());
        }
        if (type == Short.class || type == short.class) {
            return value instanceof Number ? ((Number) value).shortValue() : Short.valueOf(text.trim());
        }
        if (type == Double.class || type == double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(text.trim());
        }
        if (type == BigInteger.class) {
            // Going through BigDecimal lets decimal text convert by dropping the fraction: "12.9"
            // becomes 12.
            return new BigDecimal(text.trim()).toBigInteger();
        }
        if (type == Boolean.class || type == boolean.class) {
            // Y or true in any case, or exactly 1, give true; any other non-empty text, such as N
            // or 0, gives false.
            return "Y".equalsIgnoreCase(text) || "true".equalsIgnoreCase(text) || "1".equals(text);
        }
        if (java.util.Date.class.isAssignableFrom(type)) {
            if (value instanceof java.util.Date) {
                // A java.util.Date value is copied as java.sql.Date when that is the target type,
                // and as a plain java.util.Date otherwise.
                return type == java.sql.Date.class ? new java.sql.Date(((java.util.Date) value).getTime())
                        : new java.util.Date(((java.util.Date) value).getTime());
            }
            if (value instanceof java.time.LocalDate) {
                return java.sql.Date.valueOf((java.time.LocalDate) value);
            }
            if (value instanceof java.time.LocalDateTime) {
                return java.sql.Timestamp.valueOf((java.time.LocalDateTime) value);
            }
            String trimmed = text.trim();
            // Text of up to ten characters is parsed as a yyyy-mm-dd date; longer text must follow
            // the yyyy-mm-dd hh:mm:ss form with an optional fraction, or valueOf throws
            // IllegalArgumentException.
            return trimmed.length() <= 10 ? java.sql.Date.valueOf(trimmed) : java.sql.Timestamp.valueOf(trimmed);
        }
        // Types not handled above get the value unchanged, so the setter receives the original
        // object.
        return value;
    }

    /**
     * A value ready to be bound to a statement.
     */
    public static Object toJdbc(Object value) {
        if (value instanceof Character) {
            // A Character is sent as a one-character String.
            return value.toString();
        }
        if (value instanceof java.util.Date && !(value instanceof java.sql.Date) && !(value instanceof java.sql.Timestamp)) {
            // A plain java.util.Date becomes a Timestamp so its time of day is kept; java.sql.Date
            // and Timestamp pass through unchanged.
            return new java.sql.Timestamp(((java.util.Date) value).getTime());
        }
        return value;
    }

    public static void bind(PreparedStatement statement, Object[] parameters) throws SQLException {
        if (parameters == null) {
            return;
        }
        for (int i = 0; i < parameters.length; i++) {
            // JDBC parameter indexes start at 1, so array element 0 binds the first "?".
            statement.setObject(i + 1, toJdbc(parameters[i]));
        }
    }

    public static <T> List<T> toBeans(Class<T> beanClass, ResultSet resultSet) throws SQLException {
        List<T> beans = new ArrayList<>();
        ResultSetMetaData metaData = resultSet.getMetaData();
        Map<String, PropertyDescriptor> properties = getProperties(beanClass);
        while (resultSet.next()) {
            T bean;
            try {
                // The bean class needs an accessible no-argument constructor, and each row gets a
                // new instance.
                bean = beanClass.newInstance();
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                // Labels are upper-cased to match the upper-case column keys of the property map;
                // a label with no matching property is skipped.
                PropertyDescriptor descriptor = properties.get(metaData.getColumnLabel(i).toUpperCase());
                if (descriptor != null) {
                    Object value = resultSet.getObject(i);
                    if (value instanceof java.sql.Clob) {
                        // A Clob is read again as a String, so text properties receive the content
                        // rather than the Clob object.
                        value = resultSet.getString(i);
                    }
                    try {
                        Method writeMethod = descriptor.getWriteMethod();
                        writeMethod.invoke(bean, convert(value, descriptor.getPropertyType()));
                    } catch (Exception ex) {
                        // The message carries the property name, so a failed conversion or setter
                        // can be traced to its column.
                        throw new IllegalStateException(descriptor.getName(), ex);
                    }
                }
            }
            beans.add(bean);
        }
        return beans;
    }

    /**
     * Column names of a table, as the database has them.
     */
    public static Set<String> getTableColumns(Connection connection, String tableName) throws SQLException {
        Set<String> columns = TABLE_COLUMNS.get(tableName);
        if (columns == null) {
            columns = new LinkedHashSet<>();
            DatabaseMetaData metaData = connection.getMetaData();
            // Null catalog and schema search all of them; the table name is passed as given, so
            // its case must match how the database stores it.
            try (ResultSet resultSet = metaData.getColumns(null, null, tableName, null)) {
                while (resultSet.next()) {
                    columns.add(resultSet.getString("COLUMN_NAME"));
                }
            }
            if (!columns.isEmpty()) {
                TABLE_COLUMNS.put(tableName, columns);
            }
        }
        return columns;
    }

    /**
     * Values of the bean's properties that are columns of its table, keyed by column.
     */
    public static Map<String, Object> toColumnValues(Connection connection, Object bean) throws SQLException {
        // The table name comes from the bean's class name, so the bean class must be named after
        // its table.
        Set<String> columns = getTableColumns(connection, getTableName(bean.getClass()));
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, PropertyDescriptor> entry : getProperties(bean.getClass()).entrySet()) {
            // Only properties whose column the table really has are kept, so extra bean properties
            // do not reach the SQL; the order follows the property map.
            if (columns.contains(entry.getKey())) {
                try {
                    // Null values are kept, so insert writes NULL and update clears the column.
                    values.put(entry.getKey(), entry.getValue().getReadMethod().invoke(bean));
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
        return values;
    }

    /**
     * Updates the row with the bean's REC_KEY, or inserts it when there is none.
     */
    public static void merge(Connection connection, Object bean) throws SQLException {
        // update returns 0 both when the bean has no REC_KEY value and when no row has that key;
        // in either case a new row is inserted.
        if (update(connection, bean) == 0) {
            insert(connection, bean);
        }
    }

    public static void insert(Connection connection, Object bean) throws SQLException {
        Map<String, Object> values = toColumnValues(connection, bean);
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            // One mark per column: three columns give "?, ?, ?".
            marks.append(i == 0 ? "?" : ", ?");
        }
        String sql = "INSERT INTO " + getTableName(bean.getClass()) + " (" + String.join(", ", values.keySet()) + ") VALUES (" + marks + ")";
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            // values() iterates in the same order as keySet(), so each mark lines up with its
            // column.
            bind(statement, values.values().toArray());
            statement.executeUpdate();
        }
    }

    public static int update(Connection connection, Object bean) throws SQLException {
        Map<String, Object> values = toColumnValues(connection, bean);
        // REC_KEY is taken out of the SET list and bound last for the WHERE; a bean with no recKey
        // property, or a null key, updates nothing.
        Object recKey = values.remove("REC_KEY");
        if (recKey == null) {
            return 0;
        }
        List<String> sets = new ArrayList<>();
        for (String column : values.keySet()) {
            sets.add(column + " = ?");
        }
        List<Object> parameters = new ArrayList<>(values.values());
        parameters.add(recKey);
        // Example: columns REC_KEY, NAME and ORG_ID of EP_APP give UPDATE EP_APP SET NAME = ?,
        // ORG_ID = ? WHERE REC_KEY = ?, with the key bound third.
        String sql = "UPDATE " + getTableName(bean.getClass()) + " SET " + String.join(", ", sets) + " WHERE REC_KEY = ?";
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            bind(statement, parameters.toArray());
            // merge tests this row count to decide whether to insert.
            return statement.executeUpdate();
        }
    }

    public static int delete(Connection connection, Object bean) throws SQLException {
        String sql = "DELETE FROM " + getTableName(bean.getClass()) + " WHERE REC_KEY = ?";
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            // The key is read through the property name recKey; a null key compares as unknown in
            // SQL, so no row is deleted.
            bind(statement, new Object[]{getValue(bean, "recKey")});
            return statement.executeUpdate();
        }
    }

    /**
     * A copy of the bean with the same property values.
     */
    @SuppressWarnings("unchecked")
    public static <T> T copy(T bean) {
        try {
            T copy = (T) bean.getClass().newInstance();
            for (PropertyDescriptor descriptor : getProperties(bean.getClass()).values()) {
                // Only read-write properties are copied, and values are copied by reference, so a
                // mutable value such as a Date is shared between the bean and its copy.
                descriptor.getWriteMethod().invoke(copy, descriptor.getReadMethod().invoke(bean));
            }
            return copy;
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static Map<String, Object> describe(Object bean) {
        Map<String, Object> values = new HashMap<>();
        for (PropertyDescriptor descriptor : getProperties(bean.getClass()).values()) {
            try {
                // Keys here are property names such as srcRecKey, unlike the column-name keys of
                // toColumnValues, and the HashMap keeps no order.
                values.put(descriptor.getName(), descriptor.getReadMethod().invoke(bean));
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }
        return values;
    }

    private EntityMapper() {
    }
}
