/*
 * Groups tenant, action, requestor, request time and locale strings with loosely typed map
 * payloads and one SceneDTO; Lombok's @Data generates accessors, equality and toString.
 */
package com.drarenor.athena.adt.domain.dto;

import com.drarenor.athena.adt.domain.dto.agileReport.SceneDTO;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class SDScencDTO {

    private String tenantId;
    private String actionId;
    private List<Map<String,Object>> eocMaps;
    private String requestor;
    private String requestTime;
    private String locale;
    private Map<String,Object> data;
    private Map<String,Object> querySchema;
    private SceneDTO scenc;
}
