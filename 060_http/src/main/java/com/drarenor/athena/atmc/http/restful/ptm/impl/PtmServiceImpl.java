/*
 * Client for the PTM engine in which each public method maps to one endpoint. A method builds a
 * request body with body() or passes a DTO or map straight through, then calls get or post. Both
 * helpers funnel into exchange. exchange joins the PTM base from envProperties to the path with a
 * single slash and sends the request through RestTemplate. It then unwraps the BaseResultDTO
 * through getResponseWithException and gives null when no body comes back. This class adds no
 * headers to any request. The methods are grouped into project cards, task cards, data records,
 * sign-off, mobile views and work items.
 */
package com.drarenor.athena.atmc.http.restful.ptm.impl;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atmc.application.dto.response.backlog.PtmWorkItemDetailResp;
import com.drarenor.athena.atmc.core.meta.constants.ptm.PtmApiConstant;
import com.drarenor.athena.atmc.http.domain.backlog.TerminateTaskDataDTO;
import com.drarenor.athena.atmc.http.domain.task.TaskExceptionDTO;
import com.drarenor.athena.atmc.http.domain.task.mobile.MobileBacklogGroupDTO;
import com.drarenor.athena.atmc.http.domain.task.mobile.MobileProjectGroupDTO;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.bpm.model.BpmTaskApproveRequestDTO;
import com.drarenor.athena.atmc.http.restful.bpm.model.BpmTaskApprovelDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.ApprovalWorkItemByDataDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.BacklogItemSimpleInfoDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.ProjectCardItemSimpleInfoDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmActWithTaskAndProjectDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmActivityRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmActivitySignInformerDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmAgentPerformerDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmAssistBacklogRequestDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogApprovalDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogForProjectCardDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogPartialDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogReassignRequestDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmCheckSupportCrossBkWithdrawReqDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmCheckSupportCrossBkWithdrawRespDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmCheckSupportReturnReqDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmCheckSupportWithdrawReqDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmEmailBacklogRequestDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectBusinessDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardDetailDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardITraceDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardItemDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardPanelDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardReassignRequestDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRouteDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRouteTaskDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardTaskDetailDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectReportItemDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmRessignTrace;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmSolveTask;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmSubProjectResponseDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskCardDataDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskCardITraceDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskReportItemDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskWorkItemDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmWorkItemV2DTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.ReassignTrace;
import com.drarenor.athena.atmc.http.restful.ptm.model.TaskActivityItemVO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.MobilePtmBacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmBacklogItemBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskCardItemBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import static com.drarenor.athena.atmc.http.constant.PtmApiConstant.CLOSE_BACKLOG_BY_ID;
import static com.drarenor.athena.atmc.http.constant.PtmApiConstant.PROJECT_CARD_TRACE_LIST;
import static com.drarenor.athena.atmc.http.constant.PtmApiConstant.TASK_CARD_PREVIOUS_ITEM_BY_BACKLOG_ID;
import static com.drarenor.athena.atmc.http.constant.PtmApiConstant.Task_CARD_TRACE_LIST;

/**
 * PTM(项目任务管理)引擎的调用：PtmService中在PtmApiConstant有路径的方法（追踪、按待办取前一事项、结案只在http.constant的PtmApiConstant中），
 * 请求体字段取参数名，应答为BaseResultDTO的response
 */
@Service
public class PtmServiceImpl {

    /**
     * Supplies the PTM base URL, read anew inside every exchange call.
     */
    @Autowired
    private EnvProperties envProperties;

    /**
     * Shared RestTemplate bean that performs every PTM request in this class.
     */
    @Autowired
    private RestTemplate restTemplate;

    /********************************************** 项目卡 **********************************************************/

    public List<PtmProjectCardItemDTO> queryProjectCardList(List<String> projectCardUids) {
        // Shares the PROCESSING_LIST endpoint with the next two methods, which differ only in the
        // body key; a null list here posts an empty body {}.
        return post(PtmApiConstant.PROJECT_CARD_PROCESSING_LIST, body("projectCardUids", projectCardUids), new ParameterizedTypeReference<BaseResultDTO<List<PtmProjectCardItemDTO>>>() {
        });
    }

    public List<PtmProjectCardItemDTO> queryProjectCardListByCodes(List<String> projectCardCodes) {
        // Same endpoint, keyed by projectCardCodes instead of uids.
        return post(PtmApiConstant.PROJECT_CARD_PROCESSING_LIST, body("projectCardCodes", projectCardCodes), new ParameterizedTypeReference<BaseResultDTO<List<PtmProjectCardItemDTO>>>() {
        });
    }

    public List<PtmProjectCardItemDTO> queryProjectCardListByProjectCardId(List<Long> projectCardIds, String appId) {
        // Adds appId beside the ids, and a null appId is left out; e.g. ids [1, 2] with a null
        // appId post {"projectCardIds": [1, 2]}.
        return post(PtmApiConstant.PROJECT_CARD_PROCESSING_LIST, body("projectCardIds", projectCardIds, "appId", appId), new ParameterizedTypeReference<BaseResultDTO<List<PtmProjectCardItemDTO>>>() {
        });
    }

    public List<PtmProjectCardItemDTO> queryProjectCardListByProjectCardIdWithTrace(List<Long> projectCardIds, String appId) {
        // Same body as queryProjectCardListByProjectCardId, sent to the V_2 processing-list path
        // instead.
        return post(PtmApiConstant.V_2_PROJECT_CARD_PROCESSING_LIST, body("projectCardIds", projectCardIds, "appId", appId), new ParameterizedTypeReference<BaseResultDTO<List<PtmProjectCardItemDTO>>>() {
        });
    }

    public List<PtmProjectCardITraceDTO> queryProjectCardTrace(List<Long> projectCardIds, String uniqueId) {
        // Both keys are optional, so a null uniqueId posts only the projectCardIds list.
        return post(PROJECT_CARD_TRACE_LIST, body("projectCardIds", projectCardIds, "uniqueId", uniqueId), new ParameterizedTypeReference<BaseResultDTO<List<PtmProjectCardITraceDTO>>>() {
        });
    }

    public List<ProjectCardItemSimpleInfoDTO> queryProjectCardSimpleInfo(List<String> projectCodes, Collection<Long> projectCardIds, String userId) {
        // Each of the three filters may be null and is then omitted, so a call with all three null
        // posts {}; projectCardIds accepts any Collection.
        return post(PtmApiConstant.PROJECT_CARD_PROCESSING_SIMPLIFY_LIST, body("projectCodes", projectCodes, "projectCardIds", projectCardIds, "userId", userId),
                new ParameterizedTypeReference<BaseResultDTO<List<ProjectCardItemSimpleInfoDTO>>>() {
                });
    }

    public PtmProjectCardDetailDTO getProjectCardDetail(Long projectCardId) {
        // GET with projectCardId as the single URI variable; the overload below with the same name
        // POSTs instead and returns a list of task details.
        return get(PtmApiConstant.PROJECT_CARD_DETAIL_ID_PROJECT_CARD_ID, new ParameterizedTypeReference<BaseResultDTO<PtmProjectCardDetailDTO>>() {
        }, projectCardId);
    }

    public List<PtmProjectCardTaskDetailDTO> getProjectCardDetail(Long projectCardId, String appId) {
        // POST overload: projectCardId and an optional appId go in the body rather than the path.
        return post(PtmApiConstant.PROJECT_CARD_DETAIL, body("projectCardId", projectCardId, "appId", appId), new ParameterizedTypeReference<BaseResultDTO<List<PtmProjectCardTaskDetailDTO>>>() {
        });
    }

    public List<PtmProjectCardRouteDTO> getProjectCardRoutes(Long projectCardId) {
        // projectCardId fills the route path's URI variable, and the whole route list comes back
        // in one response.
        return get(PtmApiConstant.PROJECT_CARD_ROUTES_PROJECT_CARD_ID_PROJECT_CARD_ID, new ParameterizedTypeReference<BaseResultDTO<List<PtmProjectCardRouteDTO>>>() {
        }, projectCardId);
    }

    public PtmProjectCardRouteDTO getProjectRoute(Long routeId) {
        // GET that returns a single route for the given id, which fills the path's URI variable.
        return get(PtmApiConstant.PROJECT_ROUTES_ID_PROJECT_ID, new ParameterizedTypeReference<BaseResultDTO<PtmProjectCardRouteDTO>>() {
        }, routeId);
    }

    public List<PtmProjectCardRouteTaskDTO> getProjectCardRouteTasks(List<Long> routeId, String appId) {
        // The list parameter named routeId is sent under the plural key routeIds.
        return post(PtmApiConstant.PROJECT_CARD_ROUTE_TASKS, body("routeIds", routeId, "appId", appId), new ParameterizedTypeReference<BaseResultDTO<List<PtmProjectCardRouteTaskDTO>>>() {
        });
    }

    public Boolean setDefaultRoute(Long routeId) {
        // Setting the default route is done with a GET that carries routeId as a URI variable, and
        // the Boolean comes from the unwrapped response.
        return get(PtmApiConstant.PROJECT_CARD_ROUTE_SELECTED_ID_DEFAULT_ROUTE_ID, new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
        }, routeId);
    }

    public Boolean reassignProjectCard(PtmProjectCardReassignRequestDTO projectCardReassignRequestDTO) {
        // The request DTO is posted as the whole body without going through body(), so its null
        // fields are written however the JSON mapper is configured.
        return post(PtmApiConstant.PROJECT_CARD_REASSIGN, projectCardReassignRequestDTO, new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
        });
    }

    public LocalDateTime getProjectCardLastModifyTime(String appId) {
        // appId fills the path's single URI variable.
        return get(PtmApiConstant.PROJECT_CARD_PROCESSING_LATEST_TIME_USER_ID_USER_ID, new ParameterizedTypeReference<BaseResultDTO<LocalDateTime>>() {
        }, appId);
    }

    public Boolean closeProjectCard(Map<String, Object> map) {
        // The caller's map is posted unchanged as the body.
        return post(PtmApiConstant.PROJECT_CARD_CLOSE, map, new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
        });
    }

    public PtmProjectCardPanelDTO getProjectCardPanel(Long todoId) {
        return get(PtmApiConstant.PROJECT_CARD_PANEL_ID_PROJECT_CARD_ID, new ParameterizedTypeReference<BaseResultDTO<PtmProjectCardPanelDTO>>() {
        }, todoId);
    }

    public Map projectcardForceclose(Map<String, Object> params) {
        // A raw Map goes in and an untyped Map comes back as the force-close result.
        return post(PtmApiConstant.PROJECT_CARD_FORCECLOSE, params, new ParameterizedTypeReference<BaseResultDTO<Map>>() {
        });
    }

    public Map<String, Object> handoverProject(String fromUserId, String toUserId, List<Long> projectIds) {
        // Moves projects between users; e.g. a null projectIds leaves only fromUserId and toUserId
        // in the body.
        return post(PtmApiConstant.V_2_PROJECT_CARD_HANDOVER, body("fromUserId", fromUserId, "toUserId", toUserId, "projectIds", projectIds),
                new ParameterizedTypeReference<BaseResultDTO<Map<String, Object>>>() {
                });
    }

    /********************************************** 任务卡 **********************************************************/

    public List<BacklogItemSimpleInfoDTO> queryBackCardSimpleInfo(List<String> taskCardCode, List<Long> backlogIds, Map<String, List<String>> likeMap) {
        // likeMap is nested as a JSON object under its own key next to the two id lists.
        return post(PtmApiConstant.TASK_CARD_PROCESSING_SIMPLIFY_LIST, body("taskCardCodes", taskCardCode, "backlogIds", backlogIds, "likeMap", likeMap),
                new ParameterizedTypeReference<BaseResultDTO<List<BacklogItemSimpleInfoDTO>>>() {
                });
    }

    public List<PtmTaskCardITraceDTO> queryTaskCardTrace(List<Long> taskCardCode, String uniqueId) {
        // The list parameter named taskCardCode holds backlog ids and is sent as backlogIds.
        return post(Task_CARD_TRACE_LIST, body("backlogIds", taskCardCode, "uniqueId", uniqueId), new ParameterizedTypeReference<BaseResultDTO<List<PtmTaskCardITraceDTO>>>() {
        });
    }

    public void closeBacklogById(List<Long> backlogIds) {
        // The result is discarded, but the call still passes through getResponseWithException, so
        // that method's handling of a failed result applies here too.
        post(CLOSE_BACKLOG_BY_ID, body("backlogIds", backlogIds), new ParameterizedTypeReference<BaseResultDTO<Object>>() {
        });
    }

    public List<PtmTaskCardItemBO> queryTaskCardList(List<String> taskCodes, Map<String, List<String>> searchMap) {
        // Both filters are optional; queryTaskCardListByCodes depends on searchMap being dropped
        // when null.
        return post(PtmApiConstant.TASK_CARD_PROCESSING_LIST, body("taskCodes", taskCodes, "searchMap", searchMap), new ParameterizedTypeReference<BaseResultDTO<List<PtmTaskCardItemBO>>>() {
        });
    }

    public List<PtmTaskCardItemBO> queryTaskCardListByCodes(List<String> taskCodes) {
        // With a null searchMap, body() omits that key and posts only {"taskCodes": [...]}.
        return queryTaskCardList(taskCodes, null);
    }

    public List<PtmTaskCardItemBO> queryTaskCardListByBacklogId(List<Long> backlogIds) {
        // Same processing-list path as queryTaskCardList, filtered by backlogIds instead of task
        // codes.
        return post(PtmApiConstant.TASK_CARD_PROCESSING_LIST, body("backlogIds", backlogIds), new ParameterizedTypeReference<BaseResultDTO<List<PtmTaskCardItemBO>>>() {
        });
    }

    public List<PtmTaskCardItemBO> queryAllTaskCardList(List<String> taskIds, String backlogNames, String backlogIds, List<Long> appIds, Boolean appIdFilter) {
        // Posts five optional filters to the V_2 path. backlogIds here is a single String, unlike
        // the Long lists elsewhere, and a null appIdFilter is omitted rather than sent as false.
        return post(PtmApiConstant.V_2_API_TASK_CARD_PROCESSING_LIST, body("taskIds", taskIds, "backlogNames", backlogNames, "backlogIds", backlogIds, "appIds", appIds, "appIdFilter", appIdFilter),
                new ParameterizedTypeReference<BaseResultDTO<List<PtmTaskCardItemBO>>>() {
                });
    }

    public List<PtmBacklogItemBO> getBacklogByProjectIdAndTaskCode(Long projectId, String taskId) {
        // taskId is sent under taskDefCode; the next method differs only in sending projectCardId
        // instead of projectId.
        return post(PtmApiConstant.TASK_CARD_TASK_BY_CONDITION_LIST, body("projectId", projectId, "taskDefCode", taskId), new ParameterizedTypeReference<BaseResultDTO<List<PtmBacklogItemBO>>>() {
        });
    }

    public List<PtmBacklogItemBO> getBacklogByProjectCardIdAndTaskCode(Long projectCardId, String taskId) {
        return post(PtmApiConstant.TASK_CARD_TASK_BY_CONDITION_LIST, body("projectCardId", projectCardId, "taskDefCode", taskId), new ParameterizedTypeReference<BaseResultDTO<List<PtmBacklogItemBO>>>() {
        });
    }

    public List<PtmBacklogItemBO> getBacklogByBacklogId(Long backlogId) {
        // GET form for one backlog id; getBacklogByBacklogIds is the batch POST to a separate
        // path.
        return get(PtmApiConstant.TASK_CARD_TASK_LIST_BACKLOG_ID_BACKLOG_ID, new ParameterizedTypeReference<BaseResultDTO<List<PtmBacklogItemBO>>>() {
        }, backlogId);
    }

    public List<PtmBacklogItemBO> getBacklogByBacklogIds(List<Long> backlogIdList) {
        // The list is posted under backlogIds, and a null list posts an empty body.
        return post(PtmApiConstant.TASK_CARD_TASK_LIST_BATCH, body("backlogIds", backlogIdList), new ParameterizedTypeReference<BaseResultDTO<List<PtmBacklogItemBO>>>() {
        });
    }

    public Boolean reassignBacklog(PtmBacklogReassignRequestDTO projectCardReassignRequestDTO) {
        return post(PtmApiConstant.TASK_CARD_REASSIGN, projectCardReassignRequestDTO, new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
        });
    }

    public LocalDateTime getBacklogLastModifyTime(String appId) {
        // Task-card twin of getProjectCardLastModifyTime, with appId filling the URI variable.
        return get(PtmApiConstant.TASK_CARD_PROCESSING_LATEST_TIME_USER_ID_USER_ID, new ParameterizedTypeReference<BaseResultDTO<LocalDateTime>>() {
        }, appId);
    }

    public Boolean addCrossTenantBacklog(PtmEmailBacklogRequestDTO emailBacklogRequestDTO) {
        // The whole request DTO is the body.
        return post(PtmApiConstant.TASK_CARD_CROSS_TENANT_ADD, emailBacklogRequestDTO, new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
        });
    }

    public Boolean addAssistBacklog(PtmAssistBacklogRequestDTO assistBacklogRequestDTO) {
        return post(PtmApiConstant.TASK_CARD_ASSIST_ADD, assistBacklogRequestDTO, new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
        });
    }

    public Boolean batchTerminateTask(Map ptmStandardBaseRequestDTOS) {
        // The raw map is forwarded unchanged as the terminate request body.
        return post(PtmApiConstant.TASK_CARD_TERMINATE, ptmStandardBaseRequestDTOS, new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
        });
    }

    public List<PtmBacklogPartialDTO> queryBacklogPartialByTaskIds(List<Long> taskIds) {
        // taskIds goes under its own name, and the reply holds partial backlog records.
        return post(PtmApiConstant.TASK_BACKLOG_LIST, body("taskIds", taskIds), new ParameterizedTypeReference<BaseResultDTO<List<PtmBacklogPartialDTO>>>() {
        });
    }

    public List<PtmProjectReportItemDTO> queryProjectReport(Map<String, Object> jsonNodes) {
        // The caller's map is the full report query.
        return post(PtmApiConstant.TASK_CARD_PROJECT_REPORT, jsonNodes, new ParameterizedTypeReference<BaseResultDTO<List<PtmProjectReportItemDTO>>>() {
        });
    }

    public List<PtmTaskReportItemDTO> queryProjectTaskReport(Map<String, Object> map) {
        return post(PtmApiConstant.TASK_CARD_ITEM_REPORT, map, new ParameterizedTypeReference<BaseResultDTO<List<PtmTaskReportItemDTO>>>() {
        });
    }

    public List<Map> getSolveTaskList(List<Long> workItemIds) {
        // Returns raw maps per solved task; getSolveTaskListV2 near the end is a GET variant keyed
        // by a single id.
        return post(PtmApiConstant.TASK_CARD_SOLVE_TASK_LIST, body("workItemIds", workItemIds), new ParameterizedTypeReference<BaseResultDTO<List<Map>>>() {
        });
    }

    public void updateSignInformNotice(Long activityId, Map param) {
        // param is nested under the informer key, and a null activityId is omitted while the
        // request is still sent.
        post(PtmApiConstant.TASK_CARD_APPROVE_INFORMER_UPDATE, body("activityId", activityId, "informer", param), new ParameterizedTypeReference<BaseResultDTO<Object>>() {
        });
    }

    public List<PtmActivitySignInformerDTO> getSignInformer(List<String> activityId) {
        // The list named activityId is posted as activityIds.
        return post(PtmApiConstant.TASK_CARD_APPROVE_INFORMER, body("activityIds", activityId), new ParameterizedTypeReference<BaseResultDTO<List<PtmActivitySignInformerDTO>>>() {
        });
    }

    public List<Long> getCompleteAgentBacklog(String operatorId) {
        // operatorId fills the agent-perform-id URI variable, and the reply is a list of backlog
        // ids.
        return get(PtmApiConstant.TASK_CARD_AGENT_BACKLOG_AGENT_PERFORM_ID_AGENT_PERFORM_ID, new ParameterizedTypeReference<BaseResultDTO<List<Long>>>() {
        }, operatorId);
    }

    public void checkTaskSupportWithdraw(PtmCheckSupportWithdrawReqDTO request) {
        // As in closeBacklogById, the value is discarded and only getResponseWithException's
        // handling of the result has any effect.
        post(PtmApiConstant.TASK_CARD_IS_TASK_WITHDRAW, request, new ParameterizedTypeReference<BaseResultDTO<Object>>() {
        });
    }

    public PtmCheckSupportCrossBkWithdrawRespDTO checkTaskSupportCrossBkWithdraw(List<PtmCheckSupportCrossBkWithdrawReqDTO> request) {
        // A list of requests becomes a JSON array body, answered by a single response DTO.
        return post(PtmApiConstant.TASK_CARD_IS_TASK_WITHDRAW_CROSS_BK, request, new ParameterizedTypeReference<BaseResultDTO<PtmCheckSupportCrossBkWithdrawRespDTO>>() {
        });
    }

    public void checkTaskSupportReturn(List<PtmCheckSupportReturnReqDTO> requests) {
        // Array body whose result is discarded, as in checkTaskSupportWithdraw.
        post(PtmApiConstant.TASK_IS_TASK_RETURN, requests, new ParameterizedTypeReference<BaseResultDTO<Object>>() {
        });
    }

    public Map taskcardForceclose(Map<String, Object> params) {
        // Task-card counterpart of projectcardForceclose, with a raw map in and out.
        return post(PtmApiConstant.TASK_CARD_FORCECLOSE, params, new ParameterizedTypeReference<BaseResultDTO<Map>>() {
        });
    }

    public List<PtmBacklogForProjectCardDTO> queryBacklogListForProjectCardId(Long projectIds) {
        // The Long named projectIds fills the project-card-id URI variable of the V_2 path.
        return get(PtmApiConstant.V_2_TASK_BY_PROJECT_CARD_PROJECT_CARD_ID_PROJECT_CARD_ID, new ParameterizedTypeReference<BaseResultDTO<List<PtmBacklogForProjectCardDTO>>>() {
        }, projectIds);
    }

    public Map<String, Object> handoverTask(String fromUserId, String toUserId, List<Long> taskIds) {
        // Same body shape as handoverProject, with taskIds in place of projectIds.
        return post(PtmApiConstant.V_2_TASK_HANDOVER, body("fromUserId", fromUserId, "toUserId", toUserId, "taskIds", taskIds),
                new ParameterizedTypeReference<BaseResultDTO<Map<String, Object>>>() {
                });
    }

    public List<TaskExceptionDTO> getExceptionTaskInfo(long tenantSid, String userId) {
        // tenantSid is a primitive long, so it is boxed and always present in the body; only
        // userId can drop out.
        return post(PtmApiConstant.V_2_TASK_EXCEPTION_ACTIVITY_LIST, body("tenantSid", tenantSid, "userId", userId), new ParameterizedTypeReference<BaseResultDTO<List<TaskExceptionDTO>>>() {
        });
    }

    public BpmTaskApprovelDTO queryApproveByTaskUid(BpmTaskApproveRequestDTO bpmTaskApproveRequestDTO) {
        // The approval request DTO is posted as is to the V_2 approve-process path.
        return post(PtmApiConstant.V_2_TASK_APPROVE_PROCESS, bpmTaskApproveRequestDTO, new ParameterizedTypeReference<BaseResultDTO<BpmTaskApprovelDTO>>() {
        });
    }

    public Boolean removeBpmDataByTaskId(TerminateTaskDataDTO terminateTaskData) {
        // The termination DTO is the body, and the Boolean comes from the unwrapped response.
        return post(PtmApiConstant.V_2_TASK_ACTIVITY_REMOVE_DATA, terminateTaskData, new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
        });
    }

    /********************************************** 数据 **********************************************************/

    public PtmProjectCardRecordDTO getProjectCardRecord(Long projectId) {
        // projectId fills the project-card-id URI variable for a single record.
        return get(PtmApiConstant.DATA_PROJECT_CARD_ID_PROJECT_CARD_ID, new ParameterizedTypeReference<BaseResultDTO<PtmProjectCardRecordDTO>>() {
        }, projectId);
    }

    public List<PtmProjectCardRecordDTO> getProjectCardRecordByProjectCardIds(List<Long> projectCardIds) {
        // The batch form posts the ids under the generic key ids.
        return post(PtmApiConstant.DATA_PROJECT_CARD_LIST, body("ids", projectCardIds), new ParameterizedTypeReference<BaseResultDTO<List<PtmProjectCardRecordDTO>>>() {
        });
    }

    public List<PtmProjectCardRecordDTO> getProjectCardByCondition(Map map) {
        // The caller builds the full condition map.
        return post(PtmApiConstant.DATA_PROJECT_CARD_LIST_BY_CONDITION, map, new ParameterizedTypeReference<BaseResultDTO<List<PtmProjectCardRecordDTO>>>() {
        });
    }

    /**
     * 调用方传项目卡id与任务编码
     */
    public List<PtmSubProjectResponseDTO> getSubProjectV2(Long todoId, List<String> appIds) {
        // Same body shape as getSubProject except that the id goes under projectCardId, and it
        // uses the V_2 data path.
        return post(PtmApiConstant.V_2_DATA_SUB_PROJECT_CARD_LIST_BY_CONDITION, body("projectCardId", todoId, "taskCodes", appIds), new ParameterizedTypeReference<BaseResultDTO<List<PtmSubProjectResponseDTO>>>() {
        });
    }

    /**
     * 调用方传项目id与任务编码
     */
    public List<PtmSubProjectResponseDTO> getSubProject(Long todoId, List<String> appIds) {
        return post(PtmApiConstant.BUSINESS_EXECUTE_QUERY_SUB_PROJECT_BY_PROJECT_CARD_ID_TASK_CODE, body("projectId", todoId, "taskCodes", appIds),
                new ParameterizedTypeReference<BaseResultDTO<List<PtmSubProjectResponseDTO>>>() {
                });
    }

    public List<PtmProjectRecordBO> getLastProjectRecordByProjectCardIds(List<Long> projectCardIds) {
        // Batch call returning the latest project record for each given project card id.
        return post(PtmApiConstant.PROJECT_CARD_PROCESSING_LATEST_PROJECT_BATCH, body("projectCardIds", projectCardIds), new ParameterizedTypeReference<BaseResultDTO<List<PtmProjectRecordBO>>>() {
        });
    }

    public PtmProjectRecordBO getProjectRecord(Long projectId) {
        // projectId fills the project-id URI variable.
        return get(PtmApiConstant.DATA_PROJECT_ID_PROJECT_ID, new ParameterizedTypeReference<BaseResultDTO<PtmProjectRecordBO>>() {
        }, projectId);
    }

    public List<PtmProjectRecordBO> getProjectRecordByProjectIds(List<Long> projectId) {
        // Chains to the V2 overload with unLoadKeys false, which reaches getProjectByCondition
        // with {"ids": [...], "unLoadKeys": false}.
        return getProjectRecordByProjectIdsV2(projectId, false);
    }

    public List<PtmProjectRecordBO> getProjectRecordByProjectIdsV2(List<Long> projectId, boolean unLoadKeys) {
        // unLoadKeys is a primitive boolean, so it is always sent, even when false; only a null id
        // list drops out.
        return getProjectByCondition(body("ids", projectId, "unLoadKeys", unLoadKeys));
    }

    public List<PtmProjectRecordBO> getProjectByCondition(Map map) {
        // Shared sink for project record queries, posting whatever condition map it is given.
        return post(PtmApiConstant.DATA_PROJECT_LIST, map, new ParameterizedTypeReference<BaseResultDTO<List<PtmProjectRecordBO>>>() {
        });
    }

    public List<PtmProjectCardRecordDTO> getProjectDataByCondition(Map map) {
        // Like getProjectByCondition but on a separate path, returning project-card record DTOs.
        return post(PtmApiConstant.DATA_PROJECT_LIST_BY_CONDITION, map, new ParameterizedTypeReference<BaseResultDTO<List<PtmProjectCardRecordDTO>>>() {
        });
    }

    public List<PtmProjectCardRecordDTO> getProjectDataByProcessSerialNumber(String mainSn) {
        // Builds {"processSerialNumber": mainSn} and reuses getProjectDataByCondition; a null
        // mainSn posts {}.
        return getProjectDataByCondition(body("processSerialNumber", mainSn));
    }

    public PtmProjectBusinessDTO getProjectBusinessByProcessSerNum(String processSerNum) {
        // Returns one business DTO for the serial number rather than a list.
        return post(PtmApiConstant.V_2_API_PROJECT_BY_SERIAL_NUMBER, body("processSerialNumber", processSerNum), new ParameterizedTypeReference<BaseResultDTO<PtmProjectBusinessDTO>>() {
        });
    }

    public void deleteProjectByProcessSerNum(String processSerNum) {
        // Deletion by serial number, with the result discarded after unwrapping.
        post(PtmApiConstant.V_2_API_PROJECT_DELETE_BY_SERIAL_NUMBER, body("processSerialNumber", processSerNum), new ParameterizedTypeReference<BaseResultDTO<Object>>() {
        });
    }

    public PtmTaskRecordBO getTaskRecord(Long taskId) {
        return get(PtmApiConstant.DATA_TASK_ID_TASK_ID, new ParameterizedTypeReference<BaseResultDTO<PtmTaskRecordBO>>() {
        }, taskId);
    }

    public List<PtmTaskRecordBO> getTaskRecordByTaskIds(List<Long> taskIds) {
        // Defaults flag to false; the two-argument form always sends it as unLoadKeys.
        return getTaskRecordByTaskIds(taskIds, false);
    }

    public List<PtmTaskRecordBO> getTaskRecordByTaskIds(List<Long> taskIds, boolean flag) {
        // flag is boxed and always present under unLoadKeys, while a null id list is omitted.
        return post(PtmApiConstant.DATA_TASK_LIST, body("ids", taskIds, "unLoadKeys", flag), new ParameterizedTypeReference<BaseResultDTO<List<PtmTaskRecordBO>>>() {
        });
    }

    public PtmActivityRecordDTO getActivityRecord(Long activityId) {
        // Single-id GET; the next method is its batch POST, which sends the ids under ids.
        return get(PtmApiConstant.DATA_TASK_ACTIVITY_ID_ACTIVITY_ID, new ParameterizedTypeReference<BaseResultDTO<PtmActivityRecordDTO>>() {
        }, activityId);
    }

    public List<PtmActivityRecordDTO> getActivityRecordByActivityIds(List<Long> activityIds) {
        return post(PtmApiConstant.DATA_TASK_ACTIVITY_LIST, body("ids", activityIds), new ParameterizedTypeReference<BaseResultDTO<List<PtmActivityRecordDTO>>>() {
        });
    }

    public PtmWorkItemRecordBO getWorkItemRecord(Long workItemId) {
        // Single work item by URI variable; getWorkItemRecordByWorkItemIds below is the batch
        // form.
        return get(PtmApiConstant.DATA_TASK_ACTIVITY_ITEM_ID_WORK_ITEM_ID, new ParameterizedTypeReference<BaseResultDTO<PtmWorkItemRecordBO>>() {
        }, workItemId);
    }

    public List<PtmWorkItemRecordBO> getWorkItemRecordByWorkItemIds(List<Long> workItemIds) {
        return post(PtmApiConstant.DATA_TASK_ACTIVITY_ITEM_LIST, body("ids", workItemIds), new ParameterizedTypeReference<BaseResultDTO<List<PtmWorkItemRecordBO>>>() {
        });
    }

    public PtmWorkItemRecordBO getReExecuteWorkItem(Integer reExecuteType, Long backlogId, String memo) {
        // Each of the three values is omitted when null; e.g. with only backlogId set, the body is
        // {"backlogId": id}.
        return post(PtmApiConstant.TASK_CARD_PREVIOUS_ITEM, body("reExecuteType", reExecuteType, "backlogId", backlogId, "memo", memo),
                new ParameterizedTypeReference<BaseResultDTO<PtmWorkItemRecordBO>>() {
                });
    }

    public Map<Long, TaskActivityItemVO> getReExecuteWorkItemByBacklogId(Integer reExecuteType, Long backlogId, String memo) {
        // Same body as getReExecuteWorkItem, sent to the by-backlog path and returning activity
        // items keyed by Long.
        return post(TASK_CARD_PREVIOUS_ITEM_BY_BACKLOG_ID, body("reExecuteType", reExecuteType, "backlogId", backlogId, "memo", memo),
                new ParameterizedTypeReference<BaseResultDTO<Map<Long, TaskActivityItemVO>>>() {
                });
    }

    public PtmBacklogRecordDTO getBacklogRecord(Long backlogUid) {
        // backlogUid fills the backlog-id URI variable.
        return get(PtmApiConstant.DATA_TASK_ACTIVITY_ITEM_BACKLOG_ID_BACKLOG_ID, new ParameterizedTypeReference<BaseResultDTO<PtmBacklogRecordDTO>>() {
        }, backlogUid);
    }

    public List<PtmBacklogRecordDTO> getBacklogRecordByBacklogIds(List<Long> backlogId) {
        // The batch form posts the ids under the generic key ids.
        return post(PtmApiConstant.DATA_TASK_ACTIVITY_ITEM_BACKLOG_LIST, body("ids", backlogId), new ParameterizedTypeReference<BaseResultDTO<List<PtmBacklogRecordDTO>>>() {
        });
    }

    public List<PtmTaskCardDataDTO> getTaskDataByBacklogId(Long backlogUid, String appId) {
        // Returns every task-card data entry for the backlog; the next two methods post activityId
        // or taskId to the same path and keep only the first entry.
        return post(PtmApiConstant.TASK_CARD_DATA, body("backlogId", backlogUid, "appId", appId), new ParameterizedTypeReference<BaseResultDTO<List<PtmTaskCardDataDTO>>>() {
        });
    }

    public PtmTaskCardDataDTO getTaskDataByActivityId(Long projectCardTaskId, String appId) {
        // firstOf turns a null or empty list into null and otherwise returns the entry at index 0,
        // dropping any further entries.
        return firstOf(post(PtmApiConstant.TASK_CARD_DATA, body("activityId", projectCardTaskId, "appId", appId),
                new ParameterizedTypeReference<BaseResultDTO<List<PtmTaskCardDataDTO>>>() {
                }));
    }

    public PtmTaskCardDataDTO getTaskDataByTaskId(Long projectCardTaskId, String appId) {
        // Same as getTaskDataByActivityId but keyed by taskId.
        return firstOf(post(PtmApiConstant.TASK_CARD_DATA, body("taskId", projectCardTaskId, "appId", appId),
                new ParameterizedTypeReference<BaseResultDTO<List<PtmTaskCardDataDTO>>>() {
                }));
    }

    public List<PtmTaskCardDataDTO> getTaskDataByBacklogIds(List<Map<String, Object>> backlogUids, String userId, String appId) {
        // backlogIds here is a list of maps rather than ids, posted to the batch path with
        // optional userId and appId.
        return post(PtmApiConstant.TASK_CARD_DATA_BATCH, body("backlogIds", backlogUids, "userId", userId, "appId", appId), new ParameterizedTypeReference<BaseResultDTO<List<PtmTaskCardDataDTO>>>() {
        });
    }

    public Boolean updateStateData(Long projectCardTaskId, Object taskData) {
        // projectCardTaskId is sent as backlogId, and a null taskData is omitted from the body.
        return post(PtmApiConstant.TASK_CARD_DATA_STATE_UPDATE, body("backlogId", projectCardTaskId, "data", taskData), new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
        });
    }

    public Boolean updateData(Long projectCardTaskId, Object data) {
        // Same body shape as updateStateData, sent to the general data-update path.
        return post(PtmApiConstant.TASK_CARD_DATA_UPDATE, body("backlogId", projectCardTaskId, "data", data), new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
        });
    }

    public Boolean batchUpdateProjectInfo(Map ptmProjectCardUpdateRequestDTO) {
        // The raw update map is posted unchanged.
        return post(PtmApiConstant.DATA_PROJECT_UPDATE, ptmProjectCardUpdateRequestDTO, new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
        });
    }

    public Boolean batchUpdateBacklogInfo(Map filterMap) {
        return post(PtmApiConstant.DATA_TASK_UPDATE, filterMap, new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
        });
    }

    public Map<String, Object> getBpmDataByActivityIdAndTaskId(Long activityId, Long taskId) {
        // Either id may be null and is then left out of the body.
        return post(PtmApiConstant.DATA_TASK_VARIABLES, body("activityId", activityId, "taskId", taskId), new ParameterizedTypeReference<BaseResultDTO<Map<String, Object>>>() {
        });
    }

    public List<PtmWorkItemDetailResp> getWorkItemDetailList(Long workItemId, Long bkId, boolean signInform) {
        // signInform is a primitive boolean and always sent; workItemId and bkId drop out when
        // null.
        return post(PtmApiConstant.DATA_TASK_ACTIVITY_ITEM_DETAIL_LIST, body("workItemId", workItemId, "bkId", bkId, "signInform", signInform),
                new ParameterizedTypeReference<BaseResultDTO<List<PtmWorkItemDetailResp>>>() {
                });
    }

    /********************************************** 签核 **********************************************************/

    public List<PtmBacklogApprovalDTO> queryApproval(Long workItemId) {
        // GET with workItemId filling the backlog-id variable of the sign-process path; the next
        // two methods use the V_2 backlog path and the work-item path.
        return get(PtmApiConstant.TASK_CARD_SIGN_PROCESS_BACKLOG_ID_BACKLOG_ID, new ParameterizedTypeReference<BaseResultDTO<List<PtmBacklogApprovalDTO>>>() {
        }, workItemId);
    }

    public List<PtmBacklogApprovalDTO> queryApprovalNew(Long workItemId) {
        return get(PtmApiConstant.V_2_BACKLOG_SIGN_PROCESS_BACKLOG_ID_BACKLOG_ID, new ParameterizedTypeReference<BaseResultDTO<List<PtmBacklogApprovalDTO>>>() {
        }, workItemId);
    }

    public List<PtmBacklogApprovalDTO> queryApprovalByWorkItemId(Long workItemId) {
        return get(PtmApiConstant.V_2_WORK_ITEM_SIGN_PROCESS_WORK_ITEM_ID, new ParameterizedTypeReference<BaseResultDTO<List<PtmBacklogApprovalDTO>>>() {
        }, workItemId);
    }

    public List<PtmBacklogApprovalDTO> queryApprovalByData(ApprovalWorkItemByDataDTO data) {
        // Posts the data DTO to look up approvals by business data.
        return post(PtmApiConstant.V_2_WORK_ITEM_SIGN_PROCESS_DATA, data, new ParameterizedTypeReference<BaseResultDTO<List<PtmBacklogApprovalDTO>>>() {
        });
    }

    /********************************************** 移动端 **********************************************************/

    public List<MobileProjectGroupDTO> getMobileDepartProjectGroup(List<String> departIds, Integer isTopDepart) {
        // isTopDepart is an Integer, so a null value is omitted rather than sent as 0.
        return post(PtmApiConstant.V_2_MOBILE_PROJECT_CARD_GROUP, body("departIds", departIds, "isTopDepart", isTopDepart), new ParameterizedTypeReference<BaseResultDTO<List<MobileProjectGroupDTO>>>() {
        });
    }

    public List<MobileBacklogGroupDTO> getMobileDepartBacklogGroup(List<String> departIds, Integer isTopDepart) {
        // Same body as the project group call, sent to the task-card group path.
        return post(PtmApiConstant.V_2_MOBILE_TASK_CARD_GROUP, body("departIds", departIds, "isTopDepart", isTopDepart), new ParameterizedTypeReference<BaseResultDTO<List<MobileBacklogGroupDTO>>>() {
        });
    }

    public List<PtmProjectCardItemDTO> findMobileProjectCardGroupList(List<String> userIds, String keyword) {
        // keyword is optional, and userIds selects whose project cards are listed.
        return post(PtmApiConstant.V_2_MOBILE_PROJECT_CARD_GROUP_LIST, body("userIds", userIds, "keyword", keyword), new ParameterizedTypeReference<BaseResultDTO<List<PtmProjectCardItemDTO>>>() {
        });
    }

    public List<PtmTaskCardItemBO> findMobileBacklogCardGroupList(List<String> userIds, String keyword) {
        // Task-card counterpart of findMobileProjectCardGroupList, with the same body keys.
        return post(PtmApiConstant.V_2_MOBILE_TASK_CARD_GROUP_LIST, body("userIds", userIds, "keyword", keyword), new ParameterizedTypeReference<BaseResultDTO<List<PtmTaskCardItemBO>>>() {
        });
    }

    public List<MobilePtmBacklogBO> searchBacklogByParam(String userId, List<String> keyword) {
        // keyword here is a list of strings rather than one string.
        return post(PtmApiConstant.V_2_MOBILE_PROCESSING_TASK_BY_CONDITION, body("userId", userId, "keyword", keyword), new ParameterizedTypeReference<BaseResultDTO<List<MobilePtmBacklogBO>>>() {
        });
    }

    public List<MobilePtmBacklogBO> searchBacklogByIdsAndUserIds(List<String> userIds, List<Long> backlogIds) {
        // Both lists are optional filters sent under their own names.
        return post(PtmApiConstant.V_2_MOBILE_PROCESSING_TASK_BY_ID, body("userIds", userIds, "backlogIds", backlogIds), new ParameterizedTypeReference<BaseResultDTO<List<MobilePtmBacklogBO>>>() {
        });
    }

    /********************************************** 事项 **********************************************************/

    public List<PtmAgentPerformerDTO> queryAgentPerformerList(List<Long> backLogIds) {
        // The parameter backLogIds is sent under the key backlogIds.
        return post(PtmApiConstant.V_2_WORKITEM_PERFORMER_INFO_BY_BACKLOG_IDS, body("backlogIds", backLogIds), new ParameterizedTypeReference<BaseResultDTO<List<PtmAgentPerformerDTO>>>() {
        });
    }

    public List<PtmWorkItemV2DTO> queryUserWorkItemListByTimeRange(Set<String> userIds, String startTime, String endTime) {
        // The Set of user ids is posted as performerIds, and the time bounds are strings passed
        // through unparsed.
        return post(PtmApiConstant.V_2_WORKITEM_LIST_BY_PERFORMER, body("performerIds", userIds, "startTime", startTime, "endTime", endTime),
                new ParameterizedTypeReference<BaseResultDTO<List<PtmWorkItemV2DTO>>>() {
                });
    }

    public Boolean reassignOrNot(Long backlogUid) {
        // GET keyed by backlogUid that returns a Boolean.
        return get(PtmApiConstant.V_2_WORKITEM_REASSIGN_OR_NOT_BACKLOG_ID_BACKLOG_ID, new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
        }, backlogUid);
    }

    public List<PtmRessignTrace> getReassignTrace(Long backlogUid) {
        // backlogUid fills the reassign-trace URI variable.
        return get(PtmApiConstant.V_2_WORKITEM_REASSIGN_TRACE_BACKLOG_ID_BACKLOG_ID, new ParameterizedTypeReference<BaseResultDTO<List<PtmRessignTrace>>>() {
        }, backlogUid);
    }

    public List<ReassignTrace> selectReassignOrHandoverTrace(String uniqueId, Integer type) {
        // Two URI variables, filled in order: uniqueId first, then type.
        return get(PtmApiConstant.V_2_WORK_ITEM_REASSIGN_HANDOVER_TRACE, new ParameterizedTypeReference<BaseResultDTO<List<ReassignTrace>>>() {
        }, uniqueId, type);
    }

    public List<PtmTaskWorkItemDTO> getWorkItemByTaskId(Long taskUId) {
        // taskUId fills the task-id URI variable.
        return get(PtmApiConstant.V_2_WORKITEM_BY_TASK_ID_TASK_ID_TASK_ID, new ParameterizedTypeReference<BaseResultDTO<List<PtmTaskWorkItemDTO>>>() {
        }, taskUId);
    }

    public List<Long> getBacklogByCondotion(Long agentId, String operatorId) {
        // Either id may be null and is then omitted; the reply is a list of backlog ids.
        return post(PtmApiConstant.V_2_BACKLOG_IDS_BY_CONDITION, body("agentId", agentId, "operatorId", operatorId), new ParameterizedTypeReference<BaseResultDTO<List<Long>>>() {
        });
    }

    public PtmActWithTaskAndProjectDTO getActivityByWorkItemId(Long workItemId) {
        // workItemId fills the path's URI variable, and the reply combines activity, task and
        // project.
        return get(PtmApiConstant.V_2_PROJECT_TASK_ACTIVITY_BY_WORK_ITEM_ID_WORK_ITEM_ID_WORK_ITEM_ID, new ParameterizedTypeReference<BaseResultDTO<PtmActWithTaskAndProjectDTO>>() {
        }, workItemId);
    }

    public List<PtmSolveTask> getSolveTaskListV2(Long taskUId) {
        // GET keyed by taskUId through the backlog-id variable, returning typed solve tasks
        // instead of the raw maps of getSolveTaskList.
        return get(PtmApiConstant.V_2_BACKLOG_SOLVE_TASK_LIST_BACKLOG_ID_BACKLOG_ID, new ParameterizedTypeReference<BaseResultDTO<List<PtmSolveTask>>>() {
        }, taskUId);
    }

    /**
     * 参数名与值交替给出，值为null的不放入请求体
     */
    private static Map<String, Object> body(Object... namesAndValues) {
        Map<String, Object> body = new HashMap<>();
        // Walks the arguments in pairs, with names at even indexes and values at odd ones; e.g.
        // ("a", 1, "b", null) yields {"a": 1}.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                // Names are cast to String, and a later pair with the same name overwrites the
                // earlier one.
                body.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        }
        // A new HashMap is built on each call, so callers get their own mutable map.
        return body;
    }

    private static <T> T firstOf(List<T> list) {
        // A null or empty list gives null; otherwise the first element is returned.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    private <T> T get(String path, ParameterizedTypeReference<BaseResultDTO<T>> type, Object... uriVariables) {
        // GET sends a null entity, which means no body and no headers.
        return exchange(HttpMethod.GET, path, null, type, uriVariables);
    }

    private <T> T post(String path, Object body, ParameterizedTypeReference<BaseResultDTO<T>> type) {
        // The body is wrapped without headers, and POSTs pass no URI variables on to exchange.
        return exchange(HttpMethod.POST, path, new HttpEntity<>(body), type);
    }

    /**
     * PtmApiConstant的路径有的以/开头，有的没有，与ptm.uri拼接时只留一个/
     */
    private <T> T exchange(HttpMethod method, String path, HttpEntity<?> entity, ParameterizedTypeReference<BaseResultDTO<T>> type, Object... uriVariables) {
        // Example: base x with path /a gives x/a, and base x/ with path a also gives x/a.
        String url = StringUtils.appendIfMissing(envProperties.getPtmUri(), "/") + StringUtils.removeStart(path, "/");
        // uriVariables are handed positionally to RestTemplate's template expansion; getBody is
        // the deserialised BaseResultDTO or null.
        BaseResultDTO<T> result = restTemplate.exchange(url, method, entity, type, uriVariables).getBody();
        // The message built here names the raw path, not the expanded URL, so a GET's variable
        // values do not appear in it.
        return result == null ? null : result.getResponseWithException("调用ptm异常:" + path);
    }

}
