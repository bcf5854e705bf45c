/*
 * Reads field-to-column pairs per entity class from a properties resource and uses them in two
 * steps. appendEntitySelect writes the select list, labelling each column with the table alias.
 * fillDTO then reads those labels from the current row into a new object's fields by reflection.
 * Both steps must use the same alias. Parsed mappings are cached per class in resource order, so
 * the select list and the fill loop go over the columns in the same order.
 */
package com.ellavel.common.dao.db;

import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.shared.SharedUtils;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps entity fields to columns, as the mapping resource gives them: one line per entity class,
 * "full.ClassName=field:COLUMN, field:COLUMN". A column is selected as "ALIAS.COLUMN ALIAS_COLUMN".
 */
public class EntityManager {

    private static final String MAPPING = "entity-mapping.properties";

    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static EntityManager instance;

    private final Properties settings = SharedUtils.loadSettings(MAPPING);
    /**
     * Shared by all DAOs; each value is a LinkedHashMap of field name to column in the order the
     * resource lists them.
     */
    private final Map<Class<?>, Map<String, String>> mappings = new ConcurrentHashMap<Class<?>, Map<String, String>>();

    public static synchronized EntityManager getInstance() {
        if (instance == null) {
            instance = new EntityManager();
        }
        return instance;
    }

    /**
     * Example: mapping name:ROW_NAME, count:ROW_COUNT with alias R appends "R.ROW_NAME R_ROW_NAME,
     * R.ROW_COUNT R_ROW_COUNT", with no SELECT and no trailing comma.
     */
    public void appendEntitySelect(Class<?> entityClass, String tableAlias, StringBuilder sql) {
        String separator = "";
        for (String column : getMapping(entityClass).values()) {
            sql.append(separator).append(tableAlias).append('.').append(column)
                    .append(' ').append(tableAlias).append('_').append(column);
            separator = ", ";
        }
    }

    /**
     * Builds a dtoType from the current row.
     */
    public <T> T fillDTO(Class<T> dtoType, Class<?> entityClass, String tableAlias, ResultSet rs) throws SQLException {
        // The row is not advanced here; the caller positions the result set. Fields come from
        // dtoType and its superclasses, columns from entityClass's mapping. A mapped field missing
        // from dtoType ends in a ConfigException.
        try {
            T dto = dtoType.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, String> entry : getMapping(entityClass).entrySet()) {
                Field field = findField(dtoType, entry.getKey());
                // Lets the mapper set private and package-private fields.
                field.setAccessible(true);
                field.set(dto, read(rs, tableAlias + "_" + entry.getValue(), field.getType()));
            }
            return dto;
        } catch (ReflectiveOperationException e) {
            throw new ConfigException("Cannot fill " + dtoType.getName(), e);
        }
    }

    /**
     * Builds a dtoType from each remaining row.
     */
    public <T> List<T> fillDTOsList(Class<T> dtoType, Class<?> entityClass, String tableAlias, ResultSet rs) throws SQLException {
        List<T> list = new ArrayList<T>();
        while (rs.next()) {
            list.add(fillDTO(dtoType, entityClass, tableAlias, rs));
        }
        return list;
    }

    private Object read(ResultSet rs, String label, Class<?> type) throws SQLException {
        // getInt gives 0 for SQL NULL, so a primitive int field cannot tell NULL from zero.
        if (type == int.class) {
            return rs.getInt(label);
        }
        if (type == boolean.class) {
            return rs.getBoolean(label);
        }
        // Boxed Integer keeps NULL: wasNull turns a NULL column into null rather than 0.
        if (type == Integer.class) {
            int value = rs.getInt(label);
            return rs.wasNull() ? null : value;
        }
        // Other types rely on the driver's conversion of the column to the field's class.
        return rs.getObject(label, type);
    }

    private Field findField(Class<?> type, String name) throws NoSuchFieldException {
        // Walks up from the type itself, so a field declared in a subclass wins over one with the
        // same name higher up.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    private Map<String, String> getMapping(Class<?> entityClass) {
        // Not found means nothing is cached, so a later call looks again. Example: "name:ROW_NAME,
        // count:ROW_COUNT" splits on commas, then on the colon, and the trimmed parts give
        // {name=ROW_NAME, count=ROW_COUNT}.
        return mappings.computeIfAbsent(entityClass, c -> {
            String spec = settings.getProperty(c.getName());
            if (spec == null) {
                throw new ConfigException("No column mapping for " + c.getName());
            }
            Map<String, String> mapping = new LinkedHashMap<String, String>();
            for (String pair : spec.split(",")) {
                String[] fieldColumn = pair.split(":");
                mapping.put(fieldColumn[0].trim(), fieldColumn[1].trim());
            }
            return mapping;
        });
    }
}
