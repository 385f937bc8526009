/*
 * Query request bundle holding a query map, a BaseCondition tree, eocInfo and data maps, sort
 * fields, returned field names and Integer paging values; of builds one from a query map and an
 * eocInfo map.
 */
package com.drarenor.athena.dto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class BasicQuery {

    /**
     * Starts as an empty HashMap, so getQuery() returns a usable map unless a caller explicitly
     * sets null.
     */
    private Map<String, Object> query = new HashMap<>();

    private BaseCondition condition;

    private Map<String, Object> eocInfo;

    private Map<String, Object> data;

    private List<SortField> sortFields;

    private List<String> returnFields;

    private Integer page;

    private Integer pageSize;

    public static BasicQuery of(Map<String, Object> query, Map<String, Object> eocInfo) {
        BasicQuery basicQuery = new BasicQuery();
        // A null query keeps the default empty map instead of overwriting it, whereas eocInfo is
        // stored as given, including null.
        if (query != null) {
            basicQuery.setQuery(query);
        }
        basicQuery.setEocInfo(eocInfo);
        return basicQuery;
    }
}
