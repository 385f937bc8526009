/*
 * Declares the PTM-side contract for task-engine panel data, backlog list queries, translating ids
 * into Task, workitem and activity objects, read counts and favourites, and overdue, reassign and
 * handover actions on backlogs and projects. The interface has no fields and imposes no call
 * order. Every result type and every side effect is left to the implementations.
 */
package com.drarenor.athena.atmc.ptm.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.backlog.model.QueryBacklogParam;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.route.Route;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.task.TaskExceptionDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.RoleDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogReassignRequestDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmBacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskCardItemBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.project.model.SubProjectRequestV2DTO;
import com.drarenor.athena.atmc.task.model.TaskDataSourcesRespDTO;
import com.drarenor.athena.atmc.task.model.TaskEngineSourcesDTO;
import com.drarenor.athena.atmc.task.model.TaskPanelDTO;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

public interface PtmTransformService {
    /**
     * 获取主处理子任务调用引擎需要的数据
     * @param projectId
     * @return
     */
    TaskPanelDTO getMainTaskEnginePanelInfo(Long projectId, AuthoredUser authoredUser);
    /**
     * 获取子任务调用引擎需要的数据
     * @param backlogId
     * @param workItemId
     * @return
     */
    TaskPanelDTO getTaskEnginePanelInfo(Long backlogId, Long workItemId, AuthoredUser authoredUser);
    /**
     * 通过主任务查询引用数据源对应的任务列表
     * @param projectId
     * @return
     */
    Map<Long, TaskEngineSourcesDTO> getSourcesByMainTaskId(Long projectId);
    /**
     * 通过主任务查询引用数据源对应的任务列表(新)
     * @param param
     * @return
     */
    TaskDataSourcesRespDTO getSourcesByMainTaskIdV2(SubProjectRequestV2DTO param);

    /**
     * 获取项目作者
     * @param projectId
     * @return
     */
    List<Map> getProjectDebugger(Long projectId);

    /**
     * 获取任务作者
     * @param backlogId
     * @return
     */
    List<Map> getBacklogDebugger(Long backlogId);

    /**
     * 通过任务卡获取项目列表
     * @param taskId
     * @return
     */
    List<Map<String, Object>> getRouteByProjectCardId(String taskId);

    /**
     * 通过项目 ID 获取 Route 对象
     * @param projectId
     * @return
     */
    Route getRouteByProjectId(Long projectId);

    /**
     * 通过人员ID获取任务列表
     * @param taskId
     * @param name
     * @return
     */
    List<BacklogBO> queryBacklogList(String taskId,String name);

    /**
     * Four overloads share the name queryBacklogList, and the one-argument forms take
     * QueryBacklogParam or List<Long>, so a bare null argument will not compile without a cast.
     */
    List<BacklogBO> queryBacklogList(QueryBacklogParam queryBacklogParam);

    /**
     * Its signature matches the overload above, so a caller can switch between the two by changing
     * only the method name.
     */
    List<BacklogBO> queryBacklogListAsync(QueryBacklogParam queryBacklogParam);

    List<BacklogBO> queryPinningBacklogList(String taskId, List<Long> pinningTaskList);

    List<BacklogBO> queryBacklogList(List<Long> taskIdList);

    /**
     * The ownerId and userId parameters are adjacent Strings, so swapping them still compiles. The
     * closed parameter is a boxed Boolean, so a caller can pass null as a third value.
     */
    List<BacklogBO> queryBacklogList(String tenantId, List<String> projectCodeList, String ownerId, String userId,List<Long> taskIdList,Boolean closed);

    Task translateProjectOrProjectCard(Long id);

    /**
     * The raw Map return carries no key typing, so callers depend on the keys the implementation
     * fills.
     */
    Map getBacklogDetailV2(Long taskId, boolean onlyPublicBacklog);

    BpmActivityWorkitem translateWorkitemByBacklogId(Long taskId);

    BpmActivityWorkitem translateWorkitemByWorkItemId(Long workItemId);

    BpmActivity getBpmActivityByBacklogId(Long taskId);

    BpmActivity translateBpmActivityByTaskId(Long taskId);

    boolean isMerge(Long taskId);

    /**
     * This overload takes work-item and task records the caller already holds, while the one below
     * takes only the id.
     */
    Map getBusinessUnitByWorkItemId(Long workItemId, PtmWorkItemRecordBO workItemRecord, PtmTaskRecordBO taskRecord);

    Map getBusinessUnitByWorkItemId(Long workItemId);

    /**
     * Despite the method name, the first parameter is named taskId.
     */
    Map getBpmDataByWorkItemId(Long taskId, PtmWorkItemRecordBO workItemRecord, PtmTaskRecordBO taskRecord);

    Map getBpmDataByWorkItemId(Long taskId);

    PtmWorkItemRecordBO getPtmWorkItemRecord(Long taskId);

    boolean assistBacklog(Long backlogId, String assitantId);

    TaskCardDTO translateBacklogForMQTT(PtmBacklog ptmBacklog);

    /**
     * 增加项目阅读次数
     *
     * @param projectCardId 项目卡片ID
     */
    int increaseProjectCardReadCount(Long projectCardId);

    /**
     * 增加待办阅读次数
     *
     * @param backlogId  待办ID
     */
    int increaseBacklogReadCount(Long backlogId);

    /**
     * 设置项目卡片收藏
     */
    int updateProjectCardFavorite(Long projectCardId, Integer isFavorite);

    /**
     * 设置待办收藏
     */
    int updateBacklogFavorite(Long backlogId, Integer isFavorite);

    /**
     * Here tenantId comes first, while getBacklogLastModifyTime below takes it last. All of these
     * are Strings, so a swapped call still compiles.
     */
    LocalDateTime getProjectCardLastModifyTime(String tenantId, String projectCardId);

    /**
     * The backlogIds parameter is a single String, not a list.
     */
    LocalDateTime getBacklogLastModifyTime(String backlogIds, String tenantId);

    BpmActivityWorkitem getOverdueOriginalByBacklogId(Long backlogId);

    List<TmUserResponseDto> getAssistantList(Long backlogId);

    /**
     * The boxed Boolean result can be null as well as true or false, so unboxing it into a boolean
     * throws on null. The same holds for the other Boolean returns below.
     */
    Boolean reassignOverdueBacklog(Long backlogId, String sourceId, String targetId, String locale);

    Boolean setDefaultRoute(Long taskId);

    /**
     * The Long result is boxed, so a caller assigning it to a long must handle null.
     */
    Long getBacklogId(String projectCardCode, Long taskIndex);

    boolean enablePTM();

    Boolean submitBySuperAdmin(Long backlogId, AuthoredUser user);

    Boolean submitBySuperAdminWithRoleList(Long backlogId, AuthoredUser user, List<RoleDTO> roleDTOS);

    /**
     * The three deal methods take PtmBacklogBO or PtmTaskCardItemBO lists, but each returns a
     * BacklogBO list, so their results can feed the same consumers.
     */
    List<BacklogBO> dealOverdueBacklog(List<PtmBacklogBO> backlogList);

    List<BacklogBO> dealExceptionData(List<PtmBacklogBO> backlogList);

    List<BacklogBO> dealBacklogList(List<PtmTaskCardItemBO> bpmObjectItemList);

    /**
     * The projectId parameter is a primitive long, so passing a null Long throws
     * NullPointerException at unboxing, before the implementation runs.
     */
    List<TaskExceptionDTO> getTaskException(long projectId, String userId);

    void handoverPTMTask(String form, String to, List<Long> backlogIds);

    /**
     * Unlike handoverPTMTask, this takes an AuthoredUser and works on project ids, not backlog
     * ids.
     */
    void handoverPtmProject(AuthoredUser authoredUser, String from, String to, List<Long> projectIdList);

    void reassignBacklog(PtmBacklogReassignRequestDTO body);

    /**
     * The backlog ids here are Strings, whereas queryBacklogList(List<Long>) takes Long ids.
     */
    List<BacklogBO> queryBacklogListByBacklogId(String tenantId,List<String> backlogIdList);
}
