/*
 * Carries a query request tied to a TmQueryAction object, with business unit, BPM data, parameters
 * and paging, sort and search lists; Lombok @Data generates its accessors.
 */
package com.drarenor.athena.atdm.datasource.dto;

import com.drarenor.athena.atdm.activity.domain.TmQueryAction;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class QueryDataByActionDTO {
    private TmQueryAction tmAction;
    private Map<String, String> businessUnit;
    private Map<String, Object> bpmData;
    private Map<String, Object> paras;
    private PageInfo pageInfo;
    private List<Map> sortInfo;
    private List<Map> searchInfo;
}
