// Stand-in for the outside SDK's ValueObject: a list of rows, each a HashMap<String,Object>, with
// typed getters that read row 0 unless a row is given.
package com.tnkfactory.framework.vo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows are plain HashMaps so they can travel as Serializable intent extras. The typed getters
 * convert between numbers and text: a number read with getString gives its text, and "123" read
 * with getInt gives 123. A missing row or key, or a value that cannot be converted, gives 0, null
 * or the given default.
 */
public class ValueObject extends ArrayList<HashMap<String, Object>> {

    private static final long serialVersionUID = 1L;

    public ValueObject() {
        super();
    }

    /**
     * Row 0's raw value for the key, for example a byte[] image.
     */
    public Object get(String key) {
        return value(0, key);
    }

    public String getString(String key) {
        return getString(0, key);
    }

    public String getString(String key, String defaultValue) {
        String value = getString(0, key);
        return value == null ? defaultValue : value;
    }

    public int getInt(String key) {
        return getInt(0, key);
    }

    public long getLong(String key) {
        return getLong(0, key);
    }

    public String getString(int row, String key) {
        Object value = value(row, key);
        if (value == null) {
            return null;
        }
        return String.valueOf(value);
    }

    public int getInt(int row, String key) {
        Object value = value(row, key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        Double parsed = parse(value);
        return parsed == null ? 0 : parsed.intValue();
    }

    public long getLong(int row, String key) {
        Object value = value(row, key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                // falls back to the decimal parse below
            }
        }
        Double parsed = parse(value);
        return parsed == null ? 0L : parsed.longValue();
    }

    public double getDouble(int row, String key) {
        Object value = value(row, key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        Double parsed = parse(value);
        return parsed == null ? 0d : parsed.doubleValue();
    }

    /**
     * A new ValueObject holding only the given row (the same map, not a copy); empty when the row
     * does not exist.
     */
    public ValueObject getRowAsVo(int row) {
        ValueObject vo = new ValueObject();
        if (row >= 0 && row < size()) {
            vo.add(get(row));
        }
        return vo;
    }

    private Object value(int row, String key) {
        if (row < 0 || row >= size()) {
            return null;
        }
        HashMap<String, Object> map = get(row);
        if (map == null) {
            return null;
        }
        return map.get(key);
    }

    private static Double parse(Object value) {
        if (!(value instanceof String)) {
            return null;
        }
        try {
            return Double.valueOf(((String) value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
