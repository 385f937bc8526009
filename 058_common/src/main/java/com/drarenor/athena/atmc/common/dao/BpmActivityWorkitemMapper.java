/*
 * MyBatis-Plus mapper for bpm_activity_workitem rows. BaseMapper supplies generic CRUD, and the
 * methods declared here add lookups by step, activity, backlog, group and tenant/user, plus
 * targeted updates of approval state, action id, importance and closing. A work item reaches its
 * step through activity_step_id, and the step reaches its activity through activity_id;
 * activity-level operations use that chain. Only two statements are inline, and MyBatis binds each
 * other method to the statement whose id is this interface's qualified name plus the method name.
 */
package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.ActivityDataBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogStateBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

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
 * Bpm活动任务项 DAO
 */
@Component
public interface BpmActivityWorkitemMapper extends BaseMapper<BpmActivityWorkitem> {

	/**
	 * Closes every still-open work item under one activity in one statement. The join runs from
	 * work item to step, keeps the steps whose activity_id matches, and stamps closed_time from
	 * the database clock with fixed state and sub_state values. Rows that already have a
	 * closed_time are skipped, so a repeat call leaves them alone. The return is the number of
	 * rows changed: 0 when all were already closed or the activity has no steps.
	 */
	@Update("update bpm_activity_workitem\ninner join bpm_activity_step on bpm_activity_workitem.activity_step_id=bpm_activity_step.id\nset bpm_activity_workitem.closed_time = now(), bpm_activity_workitem.state = 3, bpm_activity_workitem.sub_state = 10 \nwhere bpm_activity_workitem.closed_time is null and bpm_activity_step.activity_id= #{bpmActivitySqlId} ")
	public int completeByBpmActivitySqlId(@Param("bpmActivitySqlId") Long bpmActivitySqlId);

	List<BpmActivityWorkitem> selectApprovalByTmActivityId(@Param("tenantId") String tenantId,
														   @Param("processSerialNumber") String processSerialNumber,
														   @Param("tmActivityId") String tmActivityId);

	List<BpmActivityWorkitem> selectApprovalByBacklogId(@Param("backlogId") Long backlogId);

	/**
	 * Because the return is a single object, MyBatis gives null when no row matches and throws
	 * TooManyResultsException when more than one comes back.
	 */
	public BpmActivityWorkitem selectFirstByStepSqlId(@Param("stepSqlId") Long stepSqlId);

	public List<Map> selectByBacklogId(Long backlogId);

	/**
	 * There is no ORDER BY, so ids come back in the database's order, and a step with no work
	 * items gives an empty list.
	 */
	@Select("select id from bpm_activity_workitem where activity_step_id= #{bpmStepSqlId} ;")
	List<Long> selectWorkitemIdByStepSqlId(@Param("bpmStepSqlId") Long bpmStepSqlId);

	List<BacklogStateBO> selectWorkItemState(@Param("workItemIdList") List<Long> workItemIdList);

	List<BpmActivityWorkitem> selectByBpmActivitySqlId(@Param("bpmActivitySqlId") Long bpmActivitySqlId);

    /**
     * With a primitive int return, a null query result raises a MyBatis binding error instead of
     * reading as 0.
     */
    int selectUnreadCount(@Param("userId") String userId,
                          @Param("tenantId") String tenantId);

	LocalDateTime selectLastModifyDate(@Param("userId") String userId, @Param("tenantId") String tenantId);

	List<BpmActivityWorkitem> selectAllByStepSqlId(@Param("stepSqlId") Long stepSqlId);
	List<BpmActivityWorkitem> selectSpecialByStepSqlId(@Param("stepSqlId") Long stepSqlId);
	List<BpmActivityWorkitem> selectExcludeOverdueByStepSqlId(@Param("stepSqlId") Long stepSqlId);
	BpmActivityWorkitem selectLastSubmitWorkItem(@Param("taskUid") String taskUid);

	List<BacklogBO> selectWorkitemByTmActivityId(@Param("tmActivityIdList") List<String> tmActivityIdList,
												 @Param("tenantId") String tenantId,
												 @Param("performerId") String performerId);


	/**
	 * Approval state and action id are changed by separate statements, here per work item and
	 * below per backlog, so a caller that needs both must call each one.
	 */
	int updateApprovalStateById(@Param("workitemSqlId") long workitemSqlId, @Param("approvalState") String approvalState);
	int clearActionIdById(@Param("workitemSqlId") long workitemSqlId);


	int updateApprovalStateByBacklogId(@Param("backlogSqlId") long backlogSqlId, @Param("approvalState") String approvalState);
	int clearActionIdByBacklogId(@Param("backlogSqlId") long backlogSqlId);

	List<BpmActivityWorkitem> selectApprovalByBpmActivitySqlId(@Param("bpmActivitySqlId") Long bpmActivitySqlId);

	List<BpmActivityWorkitem> selectNormalByStepSqlId(@Param("stepSqlId") Long stepSqlId);

    BpmActivityWorkitem selectMainWorkitem(String tenantId, String processSerialNumber, String activityId, String userId, LocalDateTime receiptTime, String toBeDoneState);

	List<ActivityDataBO> getActivityDataByGroudId(Long groudId);

	List<Map> getDebuggerByGroupId(Long groudId);

	BpmActivityWorkitem selectOneActionIdIsEmptyByGroupId(Long groudId);

	int selectChildCount(Long mainId);

	List<BpmActivityWorkitem> selectPartialByProcessSqlId(Long processSqlId);

	int updateImportance(@Param("id") Long id, @Param("importance") Integer importance, @Param("importanceSource") String importanceSource);

	/**
	 * 批量插入chunk
	 * @param entityList 任务列表
	 * @return 影响的条数
	 */
	Integer insertBatchSomeColumn(Collection<BpmActivityWorkitem> entityList);
	BpmActivityWorkitem selectPartialById(Long id);

	/**
	 * The criteria map is bound as cm, so the statement reads its entries as cm.key, and an absent
	 * key reads as null.
	 */
	List<Map> queryTask(@Param("cm") Map<String, Object> cm);
	List<Map> queryApprovalTask(@Param("cm") Map<String, Object> cm);

	BpmActivityWorkitem selectReapprovalInfoById(Long id);


	List<Map<String,Object>> selectByProcessIds(@Param("bpmProcessIds") Set<Long> bpmProcessIds);

    List<Map<String, Object>> selectWorkitemByParam(@Param("cm") Map<String, Object> params);

    List<Map<String, Object>> selectDataByWorkitemIds(@Param("workitemIdList") Set<String> workitemIdList);

	List<Map<String, String>> queryNameById(@Param("idList") List<String> idList);

    Map selectMainProjectIdByWorkItemId(@Param("workItemId") Long workItemId);

	/**
	 * 查询活动下的主任务项id
	 * @param bpmActivitySqlId 活动主键id
	 * @return 任务项id列表
	 */
	List<Long> selectMainWorkitemByActivityId(@Param("bpmActivitySqlId") Long bpmActivitySqlId);


	Long queryById(@Param("id") Long id);

	List<Long> queryByIds(@Param("ids") List<Long> ids);
}
