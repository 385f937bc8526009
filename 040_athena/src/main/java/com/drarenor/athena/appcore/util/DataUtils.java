package com.drarenor.athena.appcore.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class DataUtils {

    private DataUtils() {
    }

    /**
     * One map with the entries of all given maps, later maps winning; empty when all are null.
     */
    @SafeVarargs
    public static Optional<Map<String, Object>> mergeMap(Map<String, Object>... maps) {
        // Stays null until a non-null map is seen, so no arguments or only nulls give
        // Optional.empty().
        Map<String, Object> merged = null;
        for (Map<String, Object> map : maps) {
            if (map != null) {
                if (merged == null) {
                    merged = new HashMap<>();
                }
                // Later maps overwrite earlier keys: {a=1} then {a=2, b=3} give {a=2, b=3}. The
                // input maps are not changed.
                merged.putAll(map);
            }
        }
        return Optional.ofNullable(merged);
    }
}
