/*
 * Lombok @Data holder grouping, for one action id, its show entries, show types, recast query
 * steps and incremental patches.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import com.drarenor.athena.agiledataquery.domain.secondCalculate.QueryStepDTO;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class DataFlowsDTO {
    private String actionId;
    private List<ReportShowDTO> show;
    private List<ReportShowTypeDTO> showType;
    private Map<String, List<QueryStepDTO>> recast;
    List<IncrementalPatch> incrementalPatch;
}
