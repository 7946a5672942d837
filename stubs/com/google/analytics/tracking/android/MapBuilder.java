// Stand-in for Google Analytics v3 MapBuilder: builds the hit's field map (event hits only).
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public final class MapBuilder {
    private final Map<String, String> fields = new HashMap<>();

    private MapBuilder() {}

    /** Category and action are required; a null label or value is left out. */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder b = new MapBuilder();
        b.put("&t", "event").put("&ec", category).put("&ea", action).put("&el", label);
        return b.put("&ev", value == null ? null : value.toString());
    }

    private MapBuilder put(String key, String value) {
        if (value != null) fields.put(key, value);
        return this;
    }

    public Map<String, String> build() { return new HashMap<>(fields); }
}
