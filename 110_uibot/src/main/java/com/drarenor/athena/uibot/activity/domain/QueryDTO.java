/*
 * Query request holding paging, sorting, search entries, common conditions, parameters, target
 * schema and data source set, with Lombok accessors.
 */
package com.drarenor.athena.uibot.activity.domain;

import java.util.List;
import java.util.Map;

import lombok.Data;
import net.sf.json.JSONArray;

@Data
public class QueryDTO {

    private PageInfo pageInfo;
    private JSONArray sortInfo;
    /**
     * The raw Map entries carry no key or value types.
     */
    private List<Map> searchInfo;
    private String target_schema;
    private Map<String, Object> parameter;
    private DataSourceSetDTO dataSourceSet;
    private List<CommonSearchCondition> commonSearchConditions;
}
