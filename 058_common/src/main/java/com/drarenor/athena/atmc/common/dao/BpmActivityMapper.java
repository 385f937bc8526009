/*
 * MyBatis-Plus mapper for bpm_activity rows, the per-process node records. It adds lookups by
 * task, process, serial number, backlog, work item and virtual-node ids, plus updates to state and
 * data. The annotated queries rely on id order: getLastActivityByProcessId takes the highest id
 * within a process, and getFirstActivityByTmActivityId the lowest id for one activity id.
 * Single-object methods return null when nothing matches and throw when several rows match. List
 * methods return an empty list instead.
 */
package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.ActivityDataBO;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Component;

@Component
public interface BpmActivityMapper extends BaseMapper<BpmActivity> {


    /**
     * 根据任务id与活动id查找相关节点id
     *
     * @param taskId
     * @param activityId
     * @return
     */
    List<ActivityDataBO> selectActivityDataByTaskId(@Param("taskId") long taskId, @Param("tmActivityId") String activityId);

    /**
     * 根据 activityId 来，如果 workflow 设计来判断 activityId 是唯一的才能用
     * select data from bpm_activity where id = 'xxxActivityId';
     */
    ActivityDataBO selectActivityDataByBpmyActivityId(@Param("bpmActivityId") long bpmActivityId);

    BpmActivity selectByTmActivity(String activityId, String taskId);

    /**
     * 根据唯一id更新状态数据
     *
     * @param id     唯一id
     * @param result 状态数据
     */
    void updateStateDataByPrimaryKey(Long id, String result);

    /**
     * Returns only the state column for each matching node, so one activity id can yield several
     * states when it ran more than once in a process.
     */
    List<Integer> selectStateByProcessIdAndTmActivityId(@Param("processSerialNumber") String processSerialNumber, @Param("tmActivityId") String tmActivityId);


    /**
     * Returns just the primary keys of the rows for one process serial number.
     */
    List<Long> selectIdByProcessSerialNumber(@Param("processSerialNumber") String processSerialNumber);

    /**
     * 查询流程下最后一个节点
     *
     * @param processId
     * @return
     */
    @Select("select * from bpm_activity where bpm_process_id= #{processId} order by id desc limit 1")
    BpmActivity getLastActivityByProcessId(@Param("processId") Long processId);

    /**
     * 查询流程下该tmActivityId的第一条记录
     * @param processId
     * @param tmActivityId
     * @return
     */
    @Select("select * from bpm_activity where bpm_process_id= #{processId} AND activity_id = #{tmActivityId} order by id limit 1")
    BpmActivity getFirstActivityByTmActivityId(@Param("processId") Long processId, @Param("tmActivityId") String tmActivityId);

    /**
     * 查询流程下该tmActivityId的最后一条记录
     *
     * @param processId
     * @param tmActivityId
     * @return
     */
    BpmActivity getLastByTmActivityId(@Param("processId") Long processId, @Param("tmActivityId") String tmActivityId);


    BpmActivity getLastByTaskUid(@Param("processId") Long processId, @Param("tmActivityId") String tmActivityId,
                                 @Param("taskUid") String taskUid);
    /**
     * 根据backlogId查询，获取审批节点的状态
     *
     * @param backlogId backlogId
     * @return
     */
    List<BpmActivity> selectApprovalByBacklogId(@Param("backlogId") Long backlogId);

    /**
     * tmActivityIds is a list for the SQL to iterate, and rows come back as untyped maps keyed by
     * column name.
     */
    List<Map> selectActivityDataByTaskIdAndTmActivityId(@Param("taskId") Long taskId, @Param("tmActivityIds") List<String> tmActivityIds);

    /**
     * 根据唯一id更新状态数据
     * @param id  唯一id
     * @param result 状态数据
     */
    void updateDataById(@Param("id") Long id, @Param("data")  String result);

    /**
     * A single result, so a backlog id linked to more than one node throws TooManyResultsException
     * rather than picking one.
     */
    BpmActivity selectByBacklogId(@Param("backlogId") Long backlogId);

    /**
     * As with selectByBacklogId, more than one matching row throws, and no row yields null.
     */
    BpmActivity selectByWorkItemId(@Param("workItemId") Long workItemId);

    /**
     * 获取第一个被执行的节点数据
     *
     * @param tenantId
     * @param processSerialNumber
     * @return
     */
    BpmActivity selectFirstByProcessSerialNumber(@Param("tenantId") String tenantId, @Param("processSerialNumber") String processSerialNumber);

    /**
     * 根据流水号查询所有未关闭的流程节点记录
     *
     * @param processSerialNumber
     * @return
     */
    List<BpmActivity> selectUnclosedByProcSerialNum(@Param("processSerialNumber") String processSerialNumber);

    /**
     * 根据原始代办id查询虚拟节点(虚拟节点属于虚拟子任务)
     *
     * @param originalBacklogId
     * @return
     */
    List<BpmActivity> selectVirtualByOriginalBacklogId(@Param("originalBacklogId") Long originalBacklogId);


    /**
     * 根据流程节点(虚拟流程节点)关闭所有的子流程节点
     *
     * @param bpmActivitySqlId
     */
    int closeVirtualByBpmActivitySqlId(@Param("bpmActivitySqlId") Long bpmActivitySqlId);


    /**
     * 根据bpmActivityOID获取最后一个任务节点
     *
     * @param bpmProcessSqlId
     * @param bpmActivityOID
     * @return
     */
    BpmActivity selectLastByBpmActivityOID(@Param("bpmProcessSqlId") Long bpmProcessSqlId,
                                           @Param("bpmActivityOID") String bpmActivityOID);

    /**
     * Returns raw maps, so callers read the values by the column names the SQL emits.
     */
    List<Map> selectNoFinishedListByOriginBacklogId(@Param("originalBacklogId") Long originalBacklogId);

    /**
     * 根据流水号和activityId查询第一个未关闭的节点
     *
     * @param processSerialNumber
     * @param activityId
     * @return
     */
    BpmActivity selectFirstUnClosedByProcessSerialNumberAndActivityId(@Param("processSerialNumber") String processSerialNumber,
                                                                      @Param("activityId") String activityId);

    /**
     * 更新activity状态
     *
     * @param sqlId
     * @param state
     * @param closedTime
     * @param exception
     * @return
     */
    int updateBpmActivityState(@Param("bpmActivitySqlId")Long sqlId, @Param("state")Integer state,
                               @Param("closedTime")LocalDateTime closedTime, @Param("exception")boolean exception);

    /**
     * 虚拟数据相关方法
     *
     * @param bpmProcessId
     * @param taskUid
     * @return
     */
    BpmActivity getByProcessSqlIdAndTaskUid(@Param("processSqlId") Long bpmProcessId, @Param("taskUid") String taskUid);

    /**
     * 任务引擎节点信息查询
     * @param tmActivityId
     * @param processList
     * @param activityList
     * @return
     */
    List<ActivityDataBO> selectTaskEngineTaskActivityData(@Param("tmActivityId") String tmActivityId,
                                                          @Param("taskIdList") String[] processList,
                                                          @Param("bpmActivityIdList") List activityList);

    /**
     * 根据workItemId查询相关的BpmActivity
     * @param workItemSqlId
     * @return
     */
    public BpmActivity getPartialByWorkitemSqlId(@Param("workItemSqlId") Long workItemSqlId);

    /**
     * The Integer result carries the affected row count for the batch insert of the given nodes.
     */
    Integer insertBatchSomeColumn(Collection<BpmActivity> bpmActivities);

    /**
     * Single Long result: null when no row matches, and an exception when several do.
     */
    Long queryById(@Param("id") Long id);

    /**
     * The ids list is bound as ids, and the result is a plain list of Long values.
     */
    List<Long> queryByIds(@Param("ids") List<Long> ids);
}
