/*
 * Holds fixed string lookup tables, filled once by the static block when the class loads and only
 * read afterwards by name. Three of them map a schema key such as filter or having to a bean name.
 * The other four map a filter operator to the name used in the query schema.
 */
package com.drarenor.athena.executionengine.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of the schema convertor and calculate builder beans per dynamic schema key, and the
 * operator names of filters translated for the query schema.
 */
public class CommonConstant {

    /**
     * Keys are filter, groupBy and having; get returns null for any other key.
     */
    public static final Map<String, String> CONVERTOR_MAP = new HashMap<>();

    /**
     * Unlike CONVERTOR_MAP, there is no groupBy entry here, so a groupBy lookup returns null.
     */
    public static final Map<String, String> DATA_CENTER_CONVERTOR_MAP = new HashMap<>();

    public static final Map<String, String> CALCULATE_BUILDER_MAP = new HashMap<>();

    public static final Map<String, String> FILTER_TYPE_COMPARISON_MAP = new HashMap<>();

    public static final Map<String, String> DATA_CENTER_FILTER_TYPE_COMPARISON_MAP = new HashMap<>();

    public static final Map<String, String> PERMISSION_FILTER_TYPE_COMPARISON_MAP = new HashMap<>();

    public static final Map<String, String> DATASET_PERMISSION_FILTER_TYPE_COMPARISON_MAP = new HashMap<>();

    static {
        CONVERTOR_MAP.put("filter", "filterConvertor");
        CONVERTOR_MAP.put("groupBy", "groupConvertor");
        CONVERTOR_MAP.put("having", "havingConvertor");
        DATA_CENTER_CONVERTOR_MAP.put("filter", "dataCenterFilterConvertor");
        DATA_CENTER_CONVERTOR_MAP.put("having", "dataCenterHavingConvertor");
        CALCULATE_BUILDER_MAP.put("having", "havingBuilder");

        // Each pair is the incoming operator followed by its mapped name; only ne changes, to
        // not_eq, while the others map to themselves, e.g. gte to gte.
        String[][] operators = {{"eq", "eq"}, {"ne", "not_eq"}, {"gt", "gt"}, {"gte", "gte"}, {"lt", "lt"}, {"lte", "lte"},
                {"like", "like"}};
        // All four comparison maps receive the same seven entries.
        for (String[] operator : operators) {
            FILTER_TYPE_COMPARISON_MAP.put(operator[0], operator[1]);
            DATA_CENTER_FILTER_TYPE_COMPARISON_MAP.put(operator[0], operator[1]);
            PERMISSION_FILTER_TYPE_COMPARISON_MAP.put(operator[0], operator[1]);
            DATASET_PERMISSION_FILTER_TYPE_COMPARISON_MAP.put(operator[0], operator[1]);
        }
    }
}
