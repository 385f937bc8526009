/*
 * Carries a query request keyed by an actionId string rather than an action object, with an
 * ExecuteContext, parameters and paging, sort and search lists; Lombok @Data generates its
 * accessors.
 */
package com.drarenor.athena.atdm.datasource.dto;

import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class QueryDataByActionIdDTO {
    private String actionId;
    private Map<String, String> businessUnit;
    private Map<String, Object> parameter;
    private ExecuteContext executeContext;
    private PageInfo pageInfo;
    private List<Map> sortInfo;
    private List<Map> searchInfo;
}
