/*
 * Declares MyBatis-Plus data access for Backlog rows: BaseMapper<Backlog> supplies generic CRUD,
 * and each added method runs one SQL statement. Rows come back as Backlog entities, BO
 * projections, raw maps or single scalars. Three methods carry their SQL inline in annotations.
 * Every other method needs a mapped statement registered under its own name, which MyBatis
 * resolves when the method is first called. The methods share no state and need no call order, and
 * each @Param name is the exact name its statement must use.
 */
package com.drarenor.athena.atmc.infrastructure.mapper.biz.migration;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.ActivityDataBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogPerformerBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogStateBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.MobilePtmBacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.CalendarQueryParamDTO;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.springframework.stereotype.Component;

/**
 * <p>
 *  Mapper 接口
 * </p>
 *
 */
@Component
public interface BacklogMapper extends BaseMapper<Backlog> {

    /**
     * Times arrive as strings rather than date types, so callers must format them the way the
     * statement compares them. completed is a Boolean wrapper and may reach the statement as null.
     */
    List<BacklogBO> selectAllNotCalendarBacklogByAndUserIdList(@Param("userIdList") List<String> userIdList,
                                                               @Param("tenantId") String tenantId, @Param("nowTime") String nowTime,
                                                               @Param("startTime") String startTime, @Param("endTime") String endTime,
                                                               @Param("completed") Boolean completed);

    List<BacklogBO> selectUnDeleteByWorkItemList(@Param("workItemList") List<Long> workItemList, @Param("tenantId")String tenantId, @Param("nowTime")String nowTime);

    /**
     * 通过user_id, process_serial_number, workItemList（id）, 根据order by modify_date desc 拿到第一条数据, 查询条件relation_model != 'activity_design'
     */
    List<BacklogBO> selectUnDeleteByIdAndProcessSerialNumber(@Param("tenantId")String tenantId, @Param("mainProjectId") Long mainProjectId, @Param("workItemList")List<Long> workItemList, @Param("nowTime")String nowTime);

    List<BacklogBO> selectAllBacklogByAndUserIdList(@Param("userIdList") List<String> userIdList,
                                                    @Param("tenantId") String tenantId, @Param("nowTime") String nowTime);

    List<BacklogBO> selectByNotClosedAndUserId(@Param("userIds") List<String> userIds,
                                               @Param("tenantId") String tenantId,
                                               @Param("nowTime") String nowTime);

    /**
     * Returns null when no row matches; if the statement yields more than one row, MyBatis throws
     * TooManyResultsException instead of picking one.
     */
    BacklogBO selectByWorkItemId(@Param("workItemId") Long workItemId, @Param("nowTime") String nowTime);

    Backlog selectByIdAndNotClosed(@Param("id") Long id);

    int updateClosedByBpmActivityId(Backlog backlog);
    //查询变更任务的历史记录，依据backlogId获取到activity_step和对应的bpm_activity_id。

    ActivityDataBO getActivityDataByBacklogId(Long backlogId);
    /**
     * List form of the lookup above on the same backlogId, so several matching rows come back
     * together instead of making the single-object variant throw.
     */
    List<ActivityDataBO> getActivityDatasByBacklogId(Long backlogId);

    /**
     * 查询变更任务的历史记录，依据 backlog.workitem_id 获取到activity_step和对应的bpm_activity_id。<br/>
     * 只查询 backlog.process_design_activity_id = active_step
     * @param backlogWorkitemId backlog.workitem_id
     */
    ActivityDataBO getActivityDataBy4BacklogId(Long backlogWorkitemId);

    /**
     * A raw Map holds one entry per selected column, keyed by column label; it is null when no row
     * matches.
     */
    Map getBacklogDetail(@Param("workItemId") Long workItemId, @Param("nowTime") String nowTime);

    Map getBacklogDetailForReport(@Param("workItemId") Long workItemId, @Param("nowTime") String nowTime);

    Map getBacklogDetail4BacklogId(Long backlogId, Boolean isCustom);

    //待办分组查询->按照流程名称分组。
    List<Map<String, Object>> getGroupByActivityName(@Param("userId") String userId, @Param("tenantId") String tenantId);

	List<BacklogPerformerBO> selectByTmActivityIdAndNotClosed(@Param("tmActivityId") String tmActivityId, @Param("mainTaskId") Long mainTaskId);

    List<BacklogPerformerBO> selectByActivityIdAndNotClosed(@Param("activityId") Long activityId, @Param("taskId") Long taskId);

    /**
     * MySQL multi-table update: it joins bpm_activity to the backlog row with this id and nulls
     * that activity's data, leaving the backlog row unchanged. A missing backlog or an unmatched
     * bpm_activity_id updates nothing. The id is a primitive long, so null cannot be passed.
     */
    @Update("update bpm_activity \n" +
            "inner join backlog on bpm_activity.id=backlog.bpm_activity_id\n" +
            "set bpm_activity.data = null\n" +
            "where backlog.id=#{backlogId} ")
    int clearBpmActivityDataByBacklogId(@Param("backlogId")long backlogId);

    /**
     * LIMIT 1 keeps the single-object return from throwing when several rows share the step id;
     * with no ORDER BY, the database chooses which row comes back.
     */
    @Select("select * from backlog where bpm_activity_step_id=#{bpmActivityStepId} limit 1")
    Backlog selectFirstByActivityStepId(@Param("bpmActivityStepId") Long bpmActivityStepId);

    BacklogBO selectBacklogForCard(@Param("workItemId") long workItemId);

    List<BacklogBO> selectBacklogListForCard(@Param("workitemIdList") List<Long> workitemIdList);

    int updateClosedByBpmActivityIdList(@Param("bpmActivityIdList") List<Long> bpmActivityIdList);

    List<BacklogStateBO> selectBacklogState(@Param("backlogIdList") List<Long> backlogIdList);

    /**
     * Sets closed=1 on every backlog whose step row matches both activity_id and bpm_activity_id.
     * A null argument compares as = NULL, matches nothing and closes nothing.
     */
    @Update("update backlog \n" +
            "inner join bpm_activity_step on backlog.bpm_activity_step_id = bpm_activity_step.id \n" +
            "set backlog.closed=1 \n" +
            "where bpm_activity_step.activity_id= #{activityId} and bpm_activity_step.bpm_activity_id= #{bpmActivityId} ")
    int closeByBpmActivityId(@Param("activityId") Long activityId, @Param("bpmActivityId") String bpmActivityId);

    List<Backlog> selectByOriginalBacklogId(@Param("originalBacklogId") long originalBacklogId);

    int closeByBpmProcessSqlId(@Param("bpmProcessSqlId") long bpmProcessSqlId);

    /**
     * Single-row lookup keyed on both ids; unlike the other work-item lookups here, workitemId is
     * bound as a String.
     */
    Backlog selectIdByWorkitemId(@Param("bpmProcessSqlId") long bpmProcessSqlId, @Param("workitemId") String workitemId);

    int updateApprovalState(@Param("backlogId") long backlogId, @Param("approvalState") String approvalState);

    List<Map> getDebuggerByWorkItemId(Long workItemId);

    /**
     * First-row and all-rows variants on the same bpmActivityId; the single-row form returns null
     * on no match.
     */
    Backlog selectFirstUnClosedByBpmActivityId(@Param("bpmActivityId") long bpmActivityId);
    List<Backlog> selectUnClosedByBpmActivityId(@Param("bpmActivityId") long bpmActivityId);

    /**
     * Boxed Long result, so a missing row gives null rather than zero.
     */
    Long getTaskId(@Param("backlogId") Long backlogId);

    List<Map> getChangeTaskDataSource(@Param("projectSqlId") Long projectSqlId, @Param("closed") Integer closed);

    Map getProjectSummaryLayout(@Param("projectSqlId") Long projectSqlId, @Param("tmActivityId") String tmActivityId);

    /**
     * The bind names are firstday, with a lower-case d, and lastDay, so the statement must use
     * exactly those. Unlike the string-time queries, these bounds are LocalDateTime values.
     */
    List<Map> getDesktopBacklogReport(@Param("tenantId") String tenantId, @Param("firstday") LocalDateTime firstDay, @Param("lastDay") LocalDateTime lastDay, @Param("userIdList") List<String> userIdList);

    /**
     * Declared void, so the caller cannot see how many rows changed.
     */
    void updateUnclosedAndOverdueBacklogIdById(@Param("id") Long id, @Param("overdueBacklogId") Long overdueBacklogId);

    List<String> selectByBpmProcessSqlId(@Param("bpmProcessSqlId") long bpmProcessSqlId);

    List<BacklogBO> selectInternalErrorByUserId(@Param("userId") String userId,
                                                @Param("tenantId") String tenantId);
    List<BacklogBO> selectInternalErrorByUserIdList(@Param("userIdList") List<String> userIdList,
                                                @Param("tenantId") String tenantId);

    Map getInternalErrorBacklogDetail(long backlogId);

    ActivityDataBO getInternalErrorActivityDataByBacklogId(long backlogId);

    List<Map> selectProcessingTaskByProjectId(@Param("projectSqlId") long projectSqlId);

    List<Map> getApiExecuteErrorBacklogDebuggerInfo(@Param("workItemId") long workItemId);

    Backlog selectOneByWorkItemId(@Param("workItemId") long workItemId);

    /**
     * The statement iterates the batch under the name dataList; the int is the update count for
     * the whole batch.
     */
    int batchCloseBacklog(@Param("dataList") List<Backlog> dataList);

    Integer insertBatchSomeColumn(Collection<Backlog> backlogList);


    List<Backlog> queryByProjectCardId(@Param("projectCardId")  long projectCardId, @Param("tenantId") String tenantId);

    List<Map> groupCalendarByTmActivityId(@Param("tenantId") String tenantId,
                                          @Param("userIds") List<String> userIds);

    List<Map> groupCalendarByPerformerId(@Param("tenantId") String tenantId,
            @Param("userIds") List<String> userIds);

    List<BacklogBO> selectCalendarByGroup(@Param("userIds") List<String> userIds,
                                          @Param("tenantId") String tenantId,
                                          @Param("nowTime") String nowTime,
                                          @Param("taskDefCode") String taskDefCode);

    List<MobilePtmBacklogBO> selectCalendarByParam(@Param("tenantId") String tenantId,
                                          @Param("userIds") List<String> userIds,
                                          @Param("queryParam") String queryParam);

    /**
     * userIds is a Set, so duplicate ids are gone before the statement sees them.
     */
    List<BacklogBO> selectUserCalendarByTimeRange(@Param("tenantId") String tenantId,
                                                  @Param("userIds") Set<String> userIds,
                                                  @Param("beginTime") String beginTime,
                                                  @Param("endTime") String endTime);

    List<BacklogBO> selectCalendarBacklogByTime(@Param("userIdList") List<String> userIdList,
                                                @Param("tenantId") String tenantId, @Param("nowTime") String nowTime,
                                                @Param("startTime") String startTime, @Param("endTime") String endTime,
                                                @Param("completed") Boolean completed);

    List<BacklogBO> selectNormalBacklogByTime(@Param("userIdList") List<String> userIdList,
                                                  @Param("tenantId") String tenantId, @Param("nowTime") String nowTime,
                                                  @Param("startTime") String startTime, @Param("endTime") String endTime,
                                                  @Param("completed") Boolean completed);

    /**
     * Takes the same user, time and completed parameters as selectCalendarBacklogByTime, plus
     * teamId.
     */
    List<BacklogBO> selectTeamCalendarBacklog(@Param("userIdList") List<String> userIdList, @Param("tenantId") String tenantId, @Param("teamId") Long teamId,
                                              @Param("nowTime") String nowTime, @Param("startTime") String startTime, @Param("endTime") String endTime,
                                              @Param("completed") Boolean completed);

    List<BacklogBO> selectTeamNormalCalendarBacklog(@Param("userIdList") List<String> userIdList, @Param("tenantId") String tenantId, @Param("teamId") Long teamId,
                                              @Param("nowTime") String nowTime, @Param("startTime") String startTime, @Param("endTime") String endTime,
                                              @Param("completed") Boolean completed);

    Long queryById(@Param("id") Long id);

	List<Long> queryByIds(@Param("ids")List<Long> ids);

	/**
	 * When the MyBatis-Plus pagination interceptor is registered, passing the Page first makes it
	 * add the count query and row limit. The records fill that same Page, which is then returned,
	 * and the statement reads its filters through req.
	 */
	Page<BacklogBO> selectCalendarBacklogByParam(Page<BacklogBO> page, @Param("req") CalendarQueryParamDTO req);
}
