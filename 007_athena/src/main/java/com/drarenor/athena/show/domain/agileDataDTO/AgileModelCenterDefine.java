/*
 * Lombok @Data supplies the accessors for a model id, a distinct flag, fixed fields, dimensions,
 * measures, one filter, sort fields, computed fields, parameters and a chart type.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import lombok.Data;

import java.util.List;

@Data
public class AgileModelCenterDefine {

    private String modelId;
    private Boolean distinct;
    private List<String> fixedFields;
    private List<AgileModelCenterDimension> dimensions;
    private List<AgileModelCenterMeasure> measures;
    private AgileModelCenterFilter filter;
    private List<AgileModelCenterSortField> sortFields;
    private List<AgieModelCenterComputedField> computedFields;
    private List<AgileModelCenterParam> params;
    private String chartType;


}
