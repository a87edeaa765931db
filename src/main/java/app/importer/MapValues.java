package app.importer;

import java.util.Map;

public class MapValues {

    /** The value under key as text, or null when the key is absent or maps to null. */
    public static String getString(Map<String, Object> values, String key) {
        Object value = values.get(key);
        return value != null ? value.toString() : null;
    }
}
