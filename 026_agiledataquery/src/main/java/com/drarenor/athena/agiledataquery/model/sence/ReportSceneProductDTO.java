/*
 * Groups a product name with its list of data flows.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import lombok.Data;

import java.util.List;

@Data
public class ReportSceneProductDTO {
    List<DataFlowsDTO> dataFlows;
    String productName;
}
