/*
 * Bundles the inputs of a data query into one Lombok @Data bean with generated getters, setters,
 * equals, hashCode and toString, so DataQueryService methods such as size(DataQueryDTO) can take a
 * single argument.
 */
package com.drarenor.athena.atdm.datasource.dto;

import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;

import java.util.List;
import java.util.Map;

import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class DataQueryDTO {
    private DataSourceSetDTO dataSourceSetDTO;
    private DataSourceDTO dataSourceDTO;
    private DataSourceDTO dataSource;
    private DataSourceSetDTO dataSourceSet;
    private PageInfo pageInfo;
    private List<Map> sortInfo;
    private List<Map> searchInfo;
    private String rowSizeType;
    private Map<String, Object> parameter;
    private ExecuteContext executeContext;
    /**
     * A net.sf.json JSONObject, so these settings are untyped key-value data.
     */
    private JSONObject settings;
    private List<String> conditionFeildId;
    private String dataStateCode;
}
