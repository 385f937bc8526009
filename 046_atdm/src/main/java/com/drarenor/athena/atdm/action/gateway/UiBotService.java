/*
 * Gateway contract for UIBot page definitions and task-page data, looked up by project and task
 * definition codes and backlog ids.
 */
package com.drarenor.athena.atdm.action.gateway;

import com.drarenor.athena.atdm.action.dto.ptm.PtmWorkItemDTO;
import com.drarenor.athena.atdm.action.dto.uibot.UiBotTaskWithdrawReqDTO;
import com.drarenor.athena.atdm.datasource.domain.StatementConfig;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;

import java.util.List;
import java.util.Map;

/***
 * UIBot Service Interface Class
 */
public interface UiBotService {
    Map queryTerminateDataPageDefine(String projectDefCode, String taskDefCode, Long backlogId, List bpmInstaceIds);
    List<Map> queryDataUniformityPageDefine(String backlogId, String taskDefCode, String projectDefCode);
    List<Map<String, Object>> getUnfinishedData(String backlogId, String taskDefCode, String projectDefCode);
    Map<String,Object> getAFCData();
    /**
     * Takes withdraw requests and returns page definitions grouped under Long keys; the
     * cross-backlog variant below does the same starting from PTM work items.
     */
    Map<Long, List<Map>> queryTaskWithdrawPageDefine(List<UiBotTaskWithdrawReqDTO> viewRequestInfos);

    Map<Long, List<Map>> queryTaskCrossBkWithdrawPageDefine(List<PtmWorkItemDTO> viewRequestInfos);

    /**
     * AsaCallbackService submits only the first action returned and treats an empty list as an
     * error.
     */
    List<SubmitAction> getTaskPageSubmitActions(String projectDefCode, String taskDefCode, Map<String, Object> taskData);

    StatementConfig getStatementConfig(String statementCode);
}
