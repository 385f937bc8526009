/*
 * MyBatis-Plus mapper for task rows, where a row may point to a parent through main_task_id.
 * Beyond generic CRUD it offers bulk deletes, current-user panel and list queries filtered by
 * target, business unit and type, and mobile home-page aggregates. It also offers lookups through
 * backlog or work item ids and field updates for importance, emergency, read count, expiry and
 * names. Only increaseReadCount has inline SQL; the other methods map to statements named after
 * this interface and the method.
 */
package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.QueryTaskVO;
import com.drarenor.athena.atmc.common.domain.task.TaskExtendDTO;
import com.drarenor.athena.atmc.common.domain.task.TaskListReqDTO;
import com.drarenor.athena.atmc.common.domain.task.TaskListRespDTO;
import com.drarenor.athena.atmc.http.domain.Task;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;
import org.springframework.stereotype.Component;

/**
 * 任务 DAO
 */
@Component
public interface TaskMapper extends BaseMapper<Task> {
	/**
	 * 删除所有数据
	 */
	int clearAllData();

	/**
	 * 通过租户id删除数据
	 */
	int clearAllDataByTenantId(@Param("tenantId") String tenantId);

	/**
	 * The whole Task is bound as record, so the statement reads its fields as record.field.
	 */
	int updateImportance(@Param("record") Task record);

	/**
	 * This is one of three variants of the current user's target list: unfiltered, by type, or by
	 * business unit. Each returns raw column-to-value maps.
	 */
	List<Map<String, Object>> selectCurrentUserTarget(@Param("userId") String userId,
													  @Param("tenantId") String tenantId);
	List<Map<String, Object>> selectCurrentUserTargetByType(@Param("userId") String userId,
													  @Param("tenantId") String tenantId,@Param("type") String type);

	List<Map<String, Object>> selectCurrentUserTargetByBusinessUnit(@Param("userId") String userId,
														  @Param("tenantId") String tenantId,@Param("businessUnit") String businessUnit);

	List<TaskExtendDTO> selectCurrentUserByTargetAndBusinessUnit(@Param("userId") String userId, @Param("tenantId") String tenantId,
																 @Param("businessUnit") String businessUnit, @Param("targetIds") List<String> targetIds);

	List<TaskExtendDTO> selectCurrentUserByTargetAndBusinessUnitAndType(@Param("userId") String userId, @Param("tenantId") String tenantId,
																		@Param("businessUnit") String businessUnit,
																		@Param("targetIds") List<String> targetIds,
																		@Param("type") String Type);


	int updateSourceIdAndCount(@Param("record") Task record);

	/**
	 * Primitive long and int parameters cannot be null, so the caller must have a resolved task id
	 * and emergency value first.
	 */
	int updateEmergency(@Param("taskId") long taskId, @Param("emergency") int emergency);


	int updateModifyDate(@Param("taskId") long taskId);

	/**
	 * 查询异常任务数量
	 */
	int countExceptionTask(@Param("targetId") String targetId, @Param("personInCharge") String personInCharge, @Param("tenantId")String tenantId);

	List<TaskListRespDTO> getTaskListByParam(TaskListReqDTO param);
	TaskExtendDTO selectTaskPanelByPrimaryKey(Long id, String tenantId);
	/**
	 * 通过id更新
	 */
	int updateByProcess(Task record);

	List<TaskExtendDTO> selectSubTaskPanelByMainTaskId(long mainTaskId);

	int updateEmergencyByPrimaryKey(long projectId);

	int updateHideByPrimaryKey(long projectId);

	List<Task> getTasksByTenantId(String tenantId);

	/**
	 * The map is passed with no name, so the statement reads its keys directly, not through a
	 * prefix like the cm-bound work item queries.
	 */
	List<QueryTaskVO> queryTask(Map<String, Object> map);



	QueryTaskVO operatingCompletionRate(Map<String, Object> map);

	Map<String, Object> mobileHomePageCarousel(Map<String, Object> map);

	Map<String, Object> mobileHomePageProjectClassify(Map<String, Object> map);

	/**
	 * 移动端首页轮播页任务查询
	 *
	 * @param tenantId       具体租户id
	 * @param personInCharge 负责人id
	 * @return 该负责人相关的任务
	 */
	List<Map<String, Object>> mobileHomePageCarouselTask(@Param("tenantId") String tenantId,
														 @Param("personInCharge") String personInCharge);

	/**
	 * The four boxed Boolean flags are bound as exception, importance, emergency and other. Any of
	 * them may arrive as null, which the statement sees as null rather than false.
	 */
	List<Map<String, Object>> selectCurrentUserTargetForMobile(@Param("userId") String userId, @Param("tenantId") String tenantId,
															   @Param("targetIds") List<String> targetIds,
														 		@Param("exception") Boolean exceptionSelected,
														 		@Param("importance") Boolean importanceSelected,
														 		@Param("emergency") Boolean emergencySelected,
														 		@Param("other") Boolean otherSelected);

	Map<String,Object> getMainTaskProcess(@Param("mainTaskId")Long mainTaskId);

	/**
	 * Adds one to read_count on the task itself and on every task whose main_task_id equals it,
	 * all in one statement. For example, a main task with two subtasks returns 3, a task that no
	 * other task names as its main task returns 1, and an unknown id returns 0.
	 */
	@Update("update task set read_count = read_count + 1 where id = #{taskId} or main_task_id = #{taskId}")
	int increaseReadCount(@Param("taskId") Long taskId);

	/**
	 * 查询用户为项目人员的项目信息
	 * @param userIds 用户id
	 * @param tenantId 企业id
	 * @return 查询的项目列表信息
	 */
	List<TaskExtendDTO> selectProjectByUser(@Param("userIds") List<String> userIds, @Param("tenantId") String tenantId);

	/**
	 * 根据id查询项目卡片
	 * @param taskId 项目id
	 * @return 查询的项目详细信息
	 */
	TaskExtendDTO selectProjectById(@Param("taskId") Long taskId);


	LocalDateTime selectMainTaskLastModifyDate(@Param("userId") String userId, @Param("tenantId") String tenantId);

	Task selectByProcessSerialNumber(@Param("tenantId") String tenantId, @Param("processSerialNumber") String processSerialNumber);
	int batchUpdateEoc(@Param("toUpdateTaskList") List<Task> toUpdateTaskList);

	List<TaskExtendDTO> selectSubTaskPanelByBatchMainTaskId(@Param("mainTaskIds") List<Long> mainTaskIds);

	/**
	 * 查询某个项目的调试信息，以及任务详情列表信息
	 * @param projectId 项目id
	 * @return 查询的实例结果
	 */
	List<Map> getDebuggerByProjectSqlId(Long projectId);

	Task getTaskByBacklogId(@Param("backlogId") Long backlogId);
	List<Map> getChangedData(@Param("projectId") Long projectId);
	TaskExtendDTO getProjectByTaskId(@Param("taskId") Long taskId);
    /**
     * With a primitive int return, a null result raises a MyBatis binding error instead of giving
     * 0.
     */
    int selectUnreadCount(@Param("userId") String userId,
                          @Param("tenantId") String tenantId);
	Map getTaskInfoByWorkItemId(@Param("workItemId") Long workItemId);
	Map getTaskInfoById(@Param("taskId") Long taskId);

	Task getPartialMainProjectByBpmActivitySqlId(@Param("bpmActivitySqlId")Long bpmActivitySqlId);

	Task selectPartialById(@Param("taskId")Long taskId);
	Task selectPartialByWorkitemSqlId(@Param("workItemSqlId")Long workItemSqlId);
	int updateAllTaskNameAndTime(@Param("task") Task task);

	/**
	 * 批量插入chunk
	 * @param entityList 任务列表
	 * @return 影响的条数
	 */
	Integer insertBatchSomeColumn(Collection<Task> entityList);

	int closeProjectByProcessSerialNumber(String processSerialNumber, Collection<String> processSerialNumbers);
	List<TaskExtendDTO> selectProjectByTaskId(@Param("idArr") List<Long> idArr, @Param("tenantId") String tenantId);
	/**
	 * markTaskNoExpired below takes the same tenant and project code list but runs its own
	 * statement.
	 */
	int markTaskExpired(@Param("tenantId") String tenantId, @Param("projectCodeList") List<String> projectCodeList);
	int markTaskNoExpired(@Param("tenantId") String tenantId, @Param("projectCodeList") List<String> projectCodeList);
	Long queryById(@Param("id") Long id);

	List<Long> queryByIds(@Param("ids") List<Long> ids);
}
