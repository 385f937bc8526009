/*
 * Lombok @Data payload pairing a rule id and tenant id with one EocMapDTO and a list of new ones.
 */
package com.drarenor.athena.knowledgegraph.vo;

import com.drarenor.athena.domain.monitorRule.EocMapDTO;

import java.util.List;

import lombok.Data;

@Data
public class MonitorEocChangeVO {
    private String ruleId;
    private String tenantId;

    private EocMapDTO eocMap;
    private List<EocMapDTO> newEocList;
}
