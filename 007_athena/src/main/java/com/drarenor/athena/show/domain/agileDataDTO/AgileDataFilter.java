/*
 * Lombok @Data bean carrying one filter request: an action id, API metadata, a report rule, and
 * the rows and base field of the current aggregation.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import com.drarenor.athena.show.metadata.ApiMetadata;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class AgileDataFilter {

    private String actionId;
    private ApiMetadata apiMetadata;
    private AgileReportRuleDTO agileReportRule;
    private List<Map<String,Object>> pageData; //当前聚合内的数据
    private String correlationField; //当前聚合内的基准字段
}
