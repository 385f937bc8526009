/*
 * Holds the fixed list of monitor-rule category names, CDC and MQTT, as a constant in a nested
 * class.
 */
package com.drarenor.athena.knowledgegraph.utils;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface MonitorRuleUtil {

    class Category {
        public static final List<String> CATEGORYS = Stream.of("CDC", "MQTT").collect(Collectors.toList());
    }
}
