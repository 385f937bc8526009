package com.drarenor.athena.atmc.http.restful.ptm;

import com.drarenor.athena.atmc.application.dto.response.backlog.PtmWorkItemDetailResp;
import com.drarenor.athena.atmc.http.domain.backlog.TerminateTaskDataDTO;
import com.drarenor.athena.atmc.http.domain.task.TaskExceptionDTO;
import com.drarenor.athena.atmc.http.domain.task.mobile.MobileBacklogGroupDTO;
import com.drarenor.athena.atmc.http.domain.task.mobile.MobileProjectGroupDTO;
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
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmLineBacklogDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmLineParamDTO;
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
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmSpecialBacklogDTO;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Client contract for the PTM domain covering project cards, task cards (backlogs), tasks,
 * activities and work items. Most queries take id or code lists and return lists. The shown
 * contract does not say whether an empty input list gives an empty result or a failed call, so
 * callers should not rely on either.
 */
public interface PtmService {

    /**
     * 根据项目卡专案企业id查询项目卡列表
     *
     * @param projectCardUids
     * @return
     */
    List<PtmProjectCardItemDTO> queryProjectCardList(List<String> projectCardUids);

    /**
     * 任务编号 获取项目卡追踪Id信息
     *
     * @param projectCardIds
     * @param uniqueId
     * @return
     */
    List<PtmProjectCardITraceDTO> queryProjectCardTrace(List<Long> projectCardIds, String uniqueId);

    /**
     * 任务编号 获取任务卡追踪Id信息
     *
     * @param taskCardCode
     * @param uniqueId
     * @return
     */
    List<PtmTaskCardITraceDTO> queryTaskCardTrace(List<Long> taskCardCode, String uniqueId);

    /**
     * 多项目编号查询
     *
     * @param projectCardCodes
     * @return
     */
    List<PtmProjectCardItemDTO> queryProjectCardListByCodes(List<String> projectCardCodes);

    /**
     * projectCardId 获取项目卡列表
     *
     * @param projectCardIds
     * @return
     */
    List<PtmProjectCardItemDTO> queryProjectCardListByProjectCardId(List<Long> projectCardIds, String appId);

    /**
     * projectCardId 获取项目卡列表
     *
     * @param projectCardIds
     * @return
     */
    List<PtmProjectCardItemDTO> queryProjectCardListByProjectCardIdWithTrace(List<Long> projectCardIds, String appId);

    /**
     * 查询项目简要信息
     *
     * @param projectCodes
     * @param projectCardIds
     * @param userId
     * @return
     */
    List<ProjectCardItemSimpleInfoDTO> queryProjectCardSimpleInfo(List<String> projectCodes, Collection<Long> projectCardIds, String userId);

    /**
     * 查询任务简要信息
     * 关注字段: id, backlogName
     *
     * @param taskCardCode
     * @param backlogIds
     * @param likeMap key: backlogName
     * @return
     */
    List<BacklogItemSimpleInfoDTO> queryBackCardSimpleInfo(
            List<String> taskCardCode, List<Long> backlogIds, Map<String, List<String>> likeMap);

    /**
     * 调用ptm获取任务卡列表
     *
     * @param taskCodes 任务卡code
     * @param searchMap 模糊条件
     * @return 任务卡列表
     */
    List<PtmTaskCardItemBO> queryTaskCardList(List<String> taskCodes, Map<String, List<String>> searchMap);

    /**
     * 通过任务卡code获取任务卡
     *
     * @param taskCodes 任务卡codes
     * @return 任务卡数据
     */
    List<PtmTaskCardItemBO> queryTaskCardListByCodes(List<String> taskCodes);

    /**
     * Same task card result type as queryTaskCardListByCodes, but the lookup is keyed by backlog
     * id rather than by task card code.
     */
    List<PtmTaskCardItemBO> queryTaskCardListByBacklogId(List<Long> backlogIds);

    /**
     * 通过项目卡id获取项目
     *
     * @param projectCardId
     * @return
     */
    PtmProjectCardDetailDTO getProjectCardDetail(Long projectCardId);

    /**
     * 通过项目卡id获取节点任务
     *
     * @param projectCardId
     * @return
     */
    List<PtmProjectCardTaskDetailDTO> getProjectCardDetail(Long projectCardId, String appId);

    /**
     * 通过项目卡id获取项目已选路线
     *
     * @param projectCardId
     * @return
     */
    List<PtmProjectCardRouteDTO> getProjectCardRoutes(Long projectCardId);


    /**
     * 通过路线id获取路线详情
     * @param routeId
     * @return
     */
    PtmProjectCardRouteDTO getProjectRoute(Long routeId);

    /**
     * 通过项目卡路线id获取任务节点
     *
     * @param routeId
     * @return
     */
    List<PtmProjectCardRouteTaskDTO> getProjectCardRouteTasks(List<Long> routeId, String appId);

    /**
     * 设置默认路线
     *
     * @param routeId
     * @return
     */
    Boolean setDefaultRoute(Long routeId);

    /**
     * 通过任务Id与项目Id，获取任务卡列表
     *
     * @param projectId
     * @param taskId
     * @return
     */
    List<PtmBacklogItemBO> getBacklogByProjectIdAndTaskCode(Long projectId, String taskId);

    /**
     * 通过任务Id与项目卡Id，获取任务卡列表
     *
     * @param projectCardId
     * @param taskId
     * @return
     */
    List<PtmBacklogItemBO> getBacklogByProjectCardIdAndTaskCode(Long projectCardId, String taskId);

    /**
     * 通过任务卡Id获取任务卡列表
     *
     * @param backlogId
     * @return
     */
    List<PtmBacklogItemBO> getBacklogByBacklogId(Long backlogId);

    /**
     * 通过任务Id列表获取任务卡
     *
     * @param backlogIdList
     * @return
     */
    List<PtmBacklogItemBO> getBacklogByBacklogIds(List<Long> backlogIdList);

    /**
     * 重分配项目卡
     *
     * @param projectCardReassignRequestDTO
     * @return
     */
    Boolean reassignProjectCard(PtmProjectCardReassignRequestDTO projectCardReassignRequestDTO);

    /**
     * 重分配任务卡
     *
     * @param projectCardReassignRequestDTO
     * @return
     */
    Boolean reassignBacklog(PtmBacklogReassignRequestDTO projectCardReassignRequestDTO);


    /**
     * 获取项目（清单）
     *
     * @param projectId
     * @return
     */
    PtmProjectCardRecordDTO getProjectCardRecord(Long projectId);

    /**
     * 获取项目列表
     *
     * @param projectCardIds
     * @return
     */
    List<PtmProjectCardRecordDTO> getProjectCardRecordByProjectCardIds(List<Long> projectCardIds);

    /**
     * 根据条件获取项目列表
     *
     * @param map
     * @return
     */
    List<PtmProjectCardRecordDTO> getProjectCardByCondition(Map map);

    /**
     * 获取项目卡最近的项目列表
     *
     * @param projectCardIds
     * @return
     */
    List<PtmProjectRecordBO> getLastProjectRecordByProjectCardIds(List<Long> projectCardIds);

    /**
     * 获取项目
     *
     * @param projectId
     * @return
     */
    PtmProjectRecordBO getProjectRecord(Long projectId);

    /**
     * 获取项目列表
     *
     * @param projectId
     * @return
     */
    List<PtmProjectRecordBO> getProjectRecordByProjectIds(List<Long> projectId);

    /**
     * Overload of getProjectRecordByProjectIds that adds the unLoadKeys switch. Its effect on the
     * returned records is not defined here, so pick the overload that matches the existing caller.
     */
    List<PtmProjectRecordBO> getProjectRecordByProjectIdsV2(List<Long> projectId, boolean unLoadKeys);

    /**
     * 获取任务
     *
     * @param taskId
     * @return
     */
    PtmTaskRecordBO getTaskRecord(Long taskId);

    /**
     * 获取任务列表
     *
     * @param taskIds
     * @return
     */
    List<PtmTaskRecordBO> getTaskRecordByTaskIds(List<Long> taskIds);


    /**
     * Overload of getTaskRecordByTaskIds with an extra boolean. The one-argument form does not
     * state which value it corresponds to, so the two should not be treated as interchangeable.
     */
    List<PtmTaskRecordBO> getTaskRecordByTaskIds(List<Long> taskIds,boolean flag);

    /**
     * 获取操作
     *
     * @param activityId
     * @return
     */
    PtmActivityRecordDTO getActivityRecord(Long activityId);

    /**
     * 获取操作列表
     *
     * @param activityIds
     * @return
     */
    List<PtmActivityRecordDTO> getActivityRecordByActivityIds(List<Long> activityIds);

    /**
     * 获取待办
     *
     * @param workItemId
     * @return
     */
    PtmWorkItemRecordBO getWorkItemRecord(Long workItemId);

    /**
     * 获取待办列表
     *
     * @param workItemIds
     * @return
     */
    List<PtmWorkItemRecordBO> getWorkItemRecordByWorkItemIds(List<Long> workItemIds);

    /**
     * 任务卡查询可重办最近一次待办
     *
     * @param reExecuteType
     * @param backlogId
     * @param memo
     * @return
     */
    PtmWorkItemRecordBO getReExecuteWorkItem(Integer reExecuteType, Long backlogId, String memo);


    /**
     * 通过任务ID获取可ReExecute的workItem
     *
     * @param reExecuteType
     * @param backlogId
     * @param memo
     * @return
     */
    Map<Long, TaskActivityItemVO> getReExecuteWorkItemByBacklogId(Integer reExecuteType, Long backlogId, String memo);

    /**
     * Looks up a single backlog record by its uid. This returns the DTO type, unlike
     * getBacklogByBacklogId, which returns a list of PtmBacklogItemBO.
     */
    PtmBacklogRecordDTO getBacklogRecord(Long backlogUid);

    /**
     * Batch form of getBacklogRecord. Matching results back to the input ids should use the ids in
     * the returned records, since the order is not specified.
     */
    List<PtmBacklogRecordDTO> getBacklogRecordByBacklogIds(List<Long> backlogId);

    /**
     * 查询挂在任务卡信息
     *
     * @param backlogUid
     * @param appId
     * @return
     */
    List<PtmTaskCardDataDTO> getTaskDataByBacklogId(Long backlogUid, String appId);

    /**
     * 选择执行方法列表
     *
     * @param projectCardTaskId
     * @param appId
     * @return
     */
    PtmTaskCardDataDTO getTaskDataByActivityId(Long projectCardTaskId, String appId);

    /**
     * 查询任务执行数据
     *
     * @param projectCardTaskId
     * @param appId
     * @return
     */
    PtmTaskCardDataDTO getTaskDataByTaskId(Long projectCardTaskId, String appId);

    /**
     * 保存暂存资料
     *
     * @param projectCardTaskId
     * @param taskData
     * @return
     */
    Boolean updateStateData(Long projectCardTaskId, Object taskData);


    /**
     * Companion to updateStateData, which is documented as saving staged data. This method takes
     * the same task id but a separate data argument, so the two writes should not be swapped.
     */
    Boolean updateData(Long projectCardTaskId, Object data);

    /**
     * 重置bpm服务器数据
     *
     * @param terminateTaskMap
     */
    void resetBpmDataForTerminateTaskData(Map terminateTaskMap);

    /**
     * 任务重分配清除bpm数据（微服务间接口）
     *
     * @param map
     */
    void resetBpmDataForReassignTaskData(Map map);


    /**
     * 获取项目卡最近更新时间
     *
     * @param appId
     * @return
     */
    LocalDateTime getProjectCardLastModifyTime(String appId);


    /**
     * 获取任务卡最近更新时间
     *
     * @param appId
     * @return
     */
    LocalDateTime getBacklogLastModifyTime(String appId);

    /**
     * 添加待办
     *
     * @param emailBacklogRequestDTO
     * @return
     */
    Boolean addCrossTenantBacklog(PtmEmailBacklogRequestDTO emailBacklogRequestDTO);

    /**
     * 添加协办待办
     *
     * @param assistBacklogRequestDTO
     * @return
     */
    Boolean addAssistBacklog(PtmAssistBacklogRequestDTO assistBacklogRequestDTO);

    /**
     * 更新项目卡
     *
     * @param ptmProjectCardUpdateRequestDTO
     * @return
     */
    Boolean batchUpdateProjectInfo(Map ptmProjectCardUpdateRequestDTO);

    /**
     * 更新任务卡
     *
     * @param filterMap
     * @return
     */
    Boolean batchUpdateBacklogInfo(Map filterMap);

    /**
     * 关闭项目卡
     *
     * @param map
     * @return
     */
    Boolean closeProjectCard(Map<String, Object> map);

    /**
     * 批量更新任务状态
     *
     * @param ptmStandardBaseRequestDTOS
     * @return
     */
    Boolean batchTerminateTask(Map ptmStandardBaseRequestDTOS);

    /**
     * 根据任务卡获取连接的项目卡与任务信息
     *
     * @param taskIds
     * @return
     */
    List<PtmBacklogPartialDTO> queryBacklogPartialByTaskIds(List<Long> taskIds);

    /**
     * ugcopenapi 获取项目卡报表数据
     *
     * @param jsonNodes
     * @return
     */
    List<PtmProjectReportItemDTO> queryProjectReport(Map<String, Object> jsonNodes);

    /**
     * ugcopenapi 获取任务卡报表数据
     *
     * @param map
     * @return
     */
    List<PtmTaskReportItemDTO> queryProjectTaskReport(Map<String, Object> map);

    /**
     * 根据workItem获取可控制的任务
     *
     * @param workItemIds workItemIds不能为空
     * @return 可控制的任务列表
     */
    List<Map> getSolveTaskList(List<Long> workItemIds);

    /**
     * 加签后更新加签的通知信息
     *
     * @param activityId 活动ID
     * @param param      加签人参数
     */
    void updateSignInformNotice(Long activityId, Map param);

    /**
     * 根据加签人ID 获取加签人通知信息
     *
     * @param activityId 活动ID
     * @return 加签通知人信息
     */
    List<PtmActivitySignInformerDTO> getSignInformer(List<String> activityId);

    /**
     * @param workItemId 待办实例id
     * @return 审核数据
     */
    List<PtmBacklogApprovalDTO> queryApproval(Long workItemId);


    /**
     * @param workItemId 待办实例id
     * @return 审核数据
     */
    List<PtmBacklogApprovalDTO> queryApprovalNew(Long workItemId);

    /**
     * @param workItemId 待办实例id
     * @return 审核数据
     */
    List<PtmBacklogApprovalDTO> queryApprovalByWorkItemId(Long workItemId);

    /**
     * @param data   ver 首次:“1.0”,之后:“2.0”
     *               id BPM 任务 “StartededProcess”:任务ID,“ProcessInstance”:“ProcessInstanceID” 或者 任务 ID
     *               taskUid 任务单 ID
     * @return 审核数据
     */
    List<PtmBacklogApprovalDTO> queryApprovalByData(ApprovalWorkItemByDataDTO data);

    /**
     * 获取todo的下层项目卡
     *
     * @param todoId
     * @param appIds
     * @return
     */
    List<PtmSubProjectResponseDTO> getSubProject(Long todoId, List<String> appIds);

    /**
     * 获取todo的下层项目卡V2
     *
     * @param todoId
     * @param appIds
     * @return
     */
    List<PtmSubProjectResponseDTO> getSubProjectV2(Long todoId, List<String> appIds);


    /**
     * 查询被指派完成协办任务
     *
     * @param operatorId
     * @return
     */
    List<Long> getCompleteAgentBacklog(String operatorId);

    /**
     * 获取排程看板
     *
     * @param todoId
     * @return
     */
    PtmProjectCardPanelDTO getProjectCardPanel(Long todoId);


    /**
     * 获取被转派操作是否支持打回，撤回，跨阶段打回，跨阶段撤回
     *
     * @param request
     */
    void checkTaskSupportWithdraw(PtmCheckSupportWithdrawReqDTO request);


    /**
     * 检查任务是否支持跨阶段撤回
     *
     * @param request
     * @return
     */
    PtmCheckSupportCrossBkWithdrawRespDTO checkTaskSupportCrossBkWithdraw(List<PtmCheckSupportCrossBkWithdrawReqDTO> request);


    /**
     * 获取项目卡数据
     *
     * @param map
     * @return
     */
    List<PtmProjectCardRecordDTO> getProjectDataByCondition(Map map);

    /**
     * 通过流程流水号获取项目卡数据
     *
     * @param mainSn
     * @return
     */
    List<PtmProjectCardRecordDTO> getProjectDataByProcessSerialNumber(String mainSn);

    /**
     * 通过项目卡id查询对应任务卡信息
     *
     * @param projectIds 项目卡id
     * @return 任务卡列表
     */
    List<PtmBacklogForProjectCardDTO> queryBacklogListForProjectCardId(Long projectIds);

    /**
     * 根据部门信息获取移动端代办中的项目卡分组信息
     *
     * @param departIds 部门id列表
     * @param isTopDepart 是否顶级部门
     * @return List<MobileProjectGroupDTO> 分组信息
     */
    List<MobileProjectGroupDTO> getMobileDepartProjectGroup(List<String> departIds, Integer isTopDepart);

    /**
     * 根据部门信息获取移动端代办中的任务卡分组信息
     *
     * @param departIds 部门id列表
     * @param isTopDepart 是否顶级部门
     * @return List<MobileBacklogGroupDTO> 分组信息
     */
    List<MobileBacklogGroupDTO> getMobileDepartBacklogGroup(List<String> departIds, Integer isTopDepart);

    /**
     * 根据userIds、keyword从projectCard中获取匹配的项目卡信息
     *
     * @param userIds 人员信息
     * @param keyword 关键字
     * @return List<PtmProjectCardItemDTO> 项目卡信息
     */
    List<PtmProjectCardItemDTO> findMobileProjectCardGroupList(List<String> userIds, String keyword);

    /**
     * 根据userIds、keyword从backlog中获取匹配的任务卡信息
     *
     * @param userIds 人员信息
     * @param keyword 关键字
     * @return List<PtmTaskCardItemBO> 任务卡信息
     */
    List<PtmTaskCardItemBO> findMobileBacklogCardGroupList(List<String> userIds, String keyword);

    /**
     * 根据关键字查询任务卡，仅查询扩展字段中视图相关数据
     * @param userId
     * @param keyword
     * @return
     */
    List<MobilePtmBacklogBO> searchBacklogByParam(String userId, List<String> keyword);

    /**
     * 根据条件查询任务卡，仅查询扩展字段中视图相关数据
     * @param userIds
     * @param backlogIds
     * @return
     */
    List<MobilePtmBacklogBO> searchBacklogByIdsAndUserIds(List<String> userIds, List<Long> backlogIds);

    /**
     * @description: 根据code等条件，取信息
     * @param backLogIds
     * @return: List<PtmAgentPerformerDTO>
     */
    List<PtmAgentPerformerDTO> queryAgentPerformerList(List<Long> backLogIds);

    /**
     * 批量查询待办
     * @param userIds
     * @param startTime
     * @param endTime
     * @return
     */
    List<PtmWorkItemV2DTO> queryUserWorkItemListByTimeRange(Set<String> userIds, String startTime, String endTime);

    /**
     * @description 取获取指定角色（资料录入或费用录入）的上一层级任务的资料；若任务不为录入类任务，则取任务自身的资料
     * @param activityId
     * @param taskId
     * @return
     */
    Map<String, Object> getBpmDataByActivityIdAndTaskId(Long activityId,Long taskId);


    /**
     * 从PTM域查询当前用户的任务卡和项目卡异常数据
     *
     * @param tenantSid 租戶ID
     * @param userId 用户ID
     * @return 返回任务异常信息列表
     */
    List<TaskExceptionDTO> getExceptionTaskInfo(long tenantSid, String userId);

    /**
     * 交接任务
     *
     * @param fromUserId 交接人Id
     * @param toUserId   承接人Id
     * @param taskIds    要交接的任务Id列表
     * @return 返回交接处理结果
     */
    Map<String, Object> handoverTask(String fromUserId, String toUserId, List<Long> taskIds);

    /**
     * 交接项目
     *
     * @param fromUserId 交接人Id
     * @param toUserId   承接人Id
     * @param projectIds 要交接的项目Id列表
     * @return 返回交接处理结果
     */
    Map<String, Object> handoverProject(String fromUserId, String toUserId, List<Long> projectIds);

    /**
     * 判断任务卡是否可发起重新分配
     *
     * @param backlogUid 任务卡实例
     * @return true 或false
     */
    Boolean reassignOrNot(Long backlogUid);

    /**
     * 获取任务卡重新分配追溯信息
     *
     * @param backlogUid 任务卡实例
     * @return 返回重新分配追溯信息
     */
    List<PtmRessignTrace> getReassignTrace(Long backlogUid);

    /**
     * 执行人任务卡查询
     *
     * @param taskIds
     * @param backlogNames
     * @param backlogIds
     * @param appIds
     * @param appIdFilter
     * @return
     */
    List<PtmTaskCardItemBO> queryAllTaskCardList(List<String> taskIds, String backlogNames, String backlogIds, List<Long> appIds, Boolean appIdFilter);

    /**
     * 查询解决任务绑定的任务单
     *
     * @param taskUId
     * @return
     */
    List<PtmSolveTask> getSolveTaskListV2(Long taskUId);

    /**
     * 查询任务关联的 workItem
     *
     * @param taskUId
     * @return
     */
    List<PtmTaskWorkItemDTO> getWorkItemByTaskId(Long taskUId);

    /**
     * 移除BPM数据值
     *
     * @param terminateTaskData
     * @return
     */
    Boolean removeBpmDataByTaskId(TerminateTaskDataDTO terminateTaskData);

    /**
     * 根据条件获取任务卡 ID 列表
     *
     * @param agentId
     * @param operatorId
     * @return
     */
    List<Long> getBacklogByCondotion(Long agentId, String operatorId);

    /**
     * 查询代理人审核信息
     *
     * @param bpmTaskApproveRequestDTO
     * @return
     */
    BpmTaskApprovelDTO queryApproveByTaskUid(BpmTaskApproveRequestDTO bpmTaskApproveRequestDTO);

    /**
     * 获取 bpm 的执行方法 getActivityByWorkItemId
     *
     * @param workItemId
     * @return
     */
    PtmActWithTaskAndProjectDTO getActivityByWorkItemId(Long workItemId);

    /**
     * feign 刷新优先级 - 待办 getProjectBusinessByProcessSerNum
     *
     * @param processSerNum
     * @return
     */
    PtmProjectBusinessDTO getProjectBusinessByProcessSerNum(String processSerNum);

    /**
     * 删除项目卡
     *
     * @param processSerNum
     */
    void deleteProjectByProcessSerNum(String processSerNum);

    /**
     * 查询任务卡看板线下模块看板待办
     *
     * @param ptmLineParamDTO
     * @return
     */
    List<PtmLineBacklogDTO.BacklogData> getLineBacklogs(PtmLineParamDTO ptmLineParamDTO);

    /**
     * 任务卡强制关闭
     *
     * @param params
     * @return
     */
    Map taskcardForceclose(Map<String,Object> params);

    /**
     * 项目卡强制关闭
     *
     * @param params
     * @return
     */
    Map projectcardForceclose(Map<String,Object> params);


    /**
     * 手机端校验任务
     *
     * @param requests
     */
    void checkTaskSupportReturn(List<PtmCheckSupportReturnReqDTO> requests);


    /**
     * 获取同BPM任务卡同SN下的所有任务卡数据
     *
     * @param backlogUids
     * @param userId
     * @param appId
     * @return
     */
    List<PtmTaskCardDataDTO> getTaskDataByBacklogIds(List<Map<String,Object>> backlogUids, String userId, String appId);
    /**
     * Takes backlog ids and returns special backlog entries. There is no documented guarantee of
     * one result per id.
     */
    List<PtmSpecialBacklogDTO> getSpecialBacklog(List<Long> backlogIds);

    /**
     * 查询任务卡被转交和重分配信息
     * @param uniqueId
     * @param type
     * @return
     */
    List<ReassignTrace> selectReassignOrHandoverTrace(String uniqueId, Integer type);

    /**
     * 查询当前待办
     * @param workItemId
     * @param bkId
     * @param signInform
     * @return
     */
    List<PtmWorkItemDetailResp> getWorkItemDetailList(Long workItemId,Long bkId, boolean signInform);

    /**
     * 根据项目卡id查询项目
     * @param map
     * @return
     */
    List<PtmProjectRecordBO> getProjectByCondition(Map map);

    /**
     * 根据任务卡id关闭任务卡
     *
     * @param backlogIds
     */
    void closeBacklogById(List<Long> backlogIds);
}
