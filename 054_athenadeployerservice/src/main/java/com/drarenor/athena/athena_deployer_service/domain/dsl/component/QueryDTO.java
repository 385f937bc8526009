/*
 * Carries the inputs of a data query: page info, sort array, search conditions, target schema,
 * named parameters and the data source set.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.athena_deployer_service.domain.dsl.DataSourceSetDTO;
import com.drarenor.athena.athena_deployer_service.domain.dsl.PageInfo;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class QueryDTO {

    private PageInfo pageInfo;

    private JSONArray sortInfo;

    private List<Map> searchInfo;

    /**
     * With this underscore name, Lombok generates getTarget_schema and setTarget_schema.
     */
    private String target_schema;

    private Map<String, Object> parameter;

    private DataSourceSetDTO dataSourceSet;

}
