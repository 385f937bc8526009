/*
 * MyBatis-Plus mapper for Activity rows, adding queries keyed by task, project or process ids and
 * updates that close activities or rewrite their data. Aggregate queries return raw
 * column-to-value maps, while panel queries map rows onto TaskPanelActivityDTO. Every added method
 * lacks a SQL annotation here, so MyBatis must find a bound statement for each one by name.
 * Parameters are exposed to that SQL under their @Param names.
 */
package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.TaskPanelActivityDTO;
import com.drarenor.athena.atmc.http.domain.Activity;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface ActivityMapper extends BaseMapper<Activity>{

    /**
     * Each row comes back as a Map keyed by column name, so callers depend on the SQL's column
     * aliases rather than on a typed result.
     */
    List<Map<String, Object>> getTaskSlowestActivity(@Param("taskIds") List<Long> taskIds);

    /**
     * Same list-of-task-ids input as getTaskSlowestActivity, with an extra type value bound as
     * type.
     */
    List<Map<String, Object>> getTaskSlowestActivityByType(@Param("taskIds") List<Long> taskIds, @Param("type") String type);

    List<Map<String, Object>> getTaskExceptionActivity(@Param("taskIds") List<Long> taskIds);

    /**
     * Takes one task id, not a list, and returns every matching row as a DTO.
     */
    List<TaskPanelActivityDTO> getAllTaskActivity(@Param("taskId") Long taskId);

    List<Map<String, Object>> getAllActivityForCarousel(@Param("taskIds") List<Long> taskIds);
    /**
     * Keyed by project ids rather than task ids, unlike its neighbours.
     */
    List<Map<String, Object>> getExceptionAndOverdueTask(@Param("projectIds") List<Long> projectIds);

    /**
     * 根据bpmProcessId和activityDefineSqlId更新data数据
     * @param bpmProcessId
     * @param activityDefineSqlId
     * @param data
     */
    void updateDataByProcessIdAndTmActivityId(@Param("processId") Long bpmProcessId, @Param("activityDefineId") Long activityDefineSqlId, @Param("data") String data);

    /**
     * 关闭流程关联的activity
     * @param bpmProcessSqlId
     * @return
     */
    int closeByBpmProcessSqlId(@Param("bpmProcessSqlId") long bpmProcessSqlId);

    /**
     * 查询当前活动的前置活动
     * @param bpmProcessSqlId
     * @param currentActivitySql
     * @return
     */
    List<Long> getPreActivityId(@Param("bpmProcessSqlId") long bpmProcessSqlId, @Param("currentActivitySql") long currentActivitySql);

    /**
     * 关闭活动
     * @param currentActivitySql
     */
    void closeActivity(@Param("currentActivitySql") long currentActivitySql);

    /**
     * root process startNode 创建的根process下的stat_node是不存在的，采用activity_defind_id  为 0 一个int最大数当结束节点
     * @param bpmProcessSqlId
     * @param activityDefineSqlId
     * @return
     */
    Activity getByProcessIdAndActivityDefineId(@Param("bpmProcessSqlId") long bpmProcessSqlId,
                                               @Param("activityDefineSqlId") long activityDefineSqlId);

    /**
     * 根据activity id 、 task id、 composition id 获取activity 与 task
     * @param tmActivityId
     * @param tmTaskId
     * @param tmCompositionId
     * @param taskId
     * @return
     */
    List<TaskPanelActivityDTO> selectByTmActivityId(@Param("tmActivityId") String tmActivityId,
                                     @Param("tmTaskId") String tmTaskId,
                                     @Param("compositionId") String tmCompositionId,
                                     @Param("taskId") Long taskId);


    /**
     * The Integer result carries the affected row count reported by the driver for the batch
     * insert.
     */
    Integer insertBatchSomeColumn(Collection<Activity> activities);

    List<TaskPanelActivityDTO> selectActivityAndTaskByBpmActivityId(@Param("bpmActivityId") String activityId,
                                                                    @Param("tmTaskId") String taskId, @Param("taskId") Long taskSqlId);

    /**
     * Returns one Long, so the statement must yield at most one row; MyBatis returns null for none
     * and throws TooManyResultsException for more.
     */
    Long queryById(@Param("id") Long id);

    /**
     * The ids list is bound as ids, and results come back as a plain list of ids in whatever order
     * the SQL gives.
     */
    List<Long> queryByIds(@Param("ids") List<Long> ids);
}
