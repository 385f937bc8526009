/*
 * Supplies a node's fields to IHistoryService.log, matching the WorkflowNodeDetailModel and
 * WorkflowNodeSummaryModel constructor arguments that follow wid and rid.
 */
package com.drarenor.athena.sccommon.service.history;

import java.time.LocalDateTime;
import java.util.Map;

public interface IWorkflowNodeInfoProvider {
    String getNodeId();
    String getGroupId();
    String getType();
    LocalDateTime getTimestamp();
    String getName();
    Map<String, Object> getLoopInfo();
    Map<String, Object> getSummary();
    Map<String, Object> getDetail();
}
