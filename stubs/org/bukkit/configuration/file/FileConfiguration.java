// Stands in for Bukkit's FileConfiguration: values under dotted paths in nested maps.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class FileConfiguration {
    protected Map<Object, Object> root = new LinkedHashMap<>();

    public abstract void save(File file) throws IOException;

    public abstract void load(File file) throws IOException;

    // A plain value on the way to the path gives way to a section.
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<Object, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.get(keys[i]) instanceof Map)) {
                section.put(keys[i], new LinkedHashMap<>());
            }
            section = (Map<Object, Object>) section.get(keys[i]);
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            // Keys that YAML read as numbers are not found here, while Bukkit stores every key as
            // a string.
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public double getDouble(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public String getString(String path) {
        Object value = get(path);
        // A non-string value gives null here, while Bukkit returns its toString.
        return value instanceof String ? (String) value : null;
    }
}
