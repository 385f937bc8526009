/*
 * Lombok @Data bean that bundles what an activity query carries: task definition, data source set
 * and source, size type, parameter map and execute context.
 */
package com.drarenor.athena.atdm.datasource.dto;

import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import lombok.Data;

import java.util.Map;

@Data
public class ActivityQueryConditionDTO {

    private TaskDefineDTO taskDefineDTO;
    private DataSourceSetDTO dataSourceSetDTO;
    private DataSourceDTO dataSourceDTO;

    private String sizeType;

    private Map<String,Object> parameter;

    private ExecuteContext executeContext;

}
