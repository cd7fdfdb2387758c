package com.lanlaza.nexeditorsdk;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for an export request: the values set through nexExportFormatBuilder, by name. */
public class nexExportFormat {
    final Map<String, Object> mValues = new HashMap<>();

    String getString(String key) {
        Object v = mValues.get(key);
        return v == null ? null : v.toString();
    }

    int getInt(String key, int def) {
        Object v = mValues.get(key);
        return v instanceof Number ? ((Number) v).intValue() : def;
    }
}
