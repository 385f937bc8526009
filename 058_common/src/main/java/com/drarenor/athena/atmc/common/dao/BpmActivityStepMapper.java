/*
 * MyBatis-Plus mapper for bpm_activity_step rows, the approval steps under one process node
 * (activity_id). It reads steps by work item, backlog or node, and counts, completes or closes
 * them. completeByBpmActivitySqlId sets closed_time to now(), state 3 and sub_state 10 only where
 * closed_time is null, so a second call on the same node updates 0 rows.
 * selectForecastStepIdByBpmActivityId returns the ids of steps in state -1. Single-object queries
 * return null when nothing matches.
 */
package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.springframework.stereotype.Component;

@Component
public interface BpmActivityStepMapper extends BaseMapper<BpmActivityStep> {


    /**
     * 根据任务唯一id查询step
     *
     * @param workitemId 任务唯一id
     * @return
     */
    BpmActivityStep selectByWorkitemId(Long workitemId);

    void updateDataByPrimaryKey(@Param("id") Long id, @Param("data") String recentWorkitem);

    /**
     * 流程节点详情接口
     */
    BpmActivityStep selectByBpmActivityId(Long bpmActivityId, String id);

    /**
     * 根据流程节点查询流程记录
     *
     * @param bpmActivityId
     * @return
     */
    List<BpmActivityStep> listByActivityId(Long bpmActivityId);

    BpmActivityStep selectByBpmActivityOID(Long id, String id1);


    /**
     * 关闭流程节点所有相关审批记录
     *
     * @param bpmActivitySqlId
     * @return
     */
    @Update("update bpm_activity_step\n" +
            "set closed_time = now(), state = 3, sub_state = 10 \n" +
            "where closed_time is null and activity_id = #{bpmActivitySqlId}  ")
    int completeByBpmActivitySqlId(@Param("bpmActivitySqlId") Long bpmActivitySqlId);

    /**
     * Ordering by id descending with limit 1 returns the step with the highest id for the node, or
     * null if the node has no steps.
     */
    @Select("select * from bpm_activity_step where activity_id = #{bpmActivitySqlId} order by id desc limit 1")
    BpmActivityStep selectLastByBpmActivitySqlId(@Param("bpmActivitySqlId") Long bpmActivitySqlId);

    /**
     * 首次的step id:
     * @param bpmActivitySqlId
     * @param bpmActivityId
     * @return
     */
    @Select("select * from bpm_activity_step where activity_id = #{bpmActivitySqlId} AND bpm_activity_id= #{bpmActivityId} order by id limit 1")
    BpmActivityStep selectFirstByBpmActivityId(@Param("bpmActivitySqlId") Long bpmActivitySqlId, @Param("bpmActivityId") String bpmActivityId);


    /**
     * 根据activity id 获取审批节点的状态
     *
     * @param tenantId
     * @param processSerialNumber
     * @param tmActivityId
     * @return
     */
    List<BpmActivityStep> selectApprovalByTmActivityId(@Param("tenantId") String tenantId, @Param("processSerialNumber") String processSerialNumber,
                                                       @Param("tmActivityId") String tmActivityId);

    /**
     * 根据backlogId查询，获取审批节点的状态
     *
     * @param backlogId
     * @return
     */
    List<BpmActivityStep> selectApprovalByBacklogId(@Param("backlogId") Long backlogId);

    BpmActivityStep selectFirstByActivitySqlId(@Param("activitySqlId") Long activitySqlId);

    /**
     * 根据myActivityId 查询任务节点是否存在
     *
     * @param id
     * @param id1
     * @return
     */
    BpmActivityStep selectAnyByBpmActivityOID(Long id, String id1);


    /**
     * 根据流程节点查询，最新未完成的step
     *
     * @param bpmActivitySqlId
     * @return
     */
    BpmActivityStep selectNoCompletedByBpmActivitySqlId(@Param("bpmActivitySqlId") Long bpmActivitySqlId);

    /**
     * 用意：查询待做计划节点id
     *
     * @param bpmActivitySqlId
     * @return
     */
    @Select("select id from bpm_activity_step where state=-1 AND activity_id= #{bpmActivitySqlId} ; ")
    List<Long> selectForecastStepIdByBpmActivityId(@Param("bpmActivitySqlId") Long bpmActivitySqlId);

    /**
     * 根据backlogId查询step数据
     *
     * @param backlogId
     * @return
     */
    BpmActivityStep selectByBacklogId(@Param("backlogId") Long backlogId);

    /**
     * 查询同流程节点下，所有审批步骤
     *
     * @param bpmActivitySqlId
     * @return
     */
    List<BpmActivityStep> selectApprovalByBpmActivitySqlId(@Param("bpmActivitySqlId") Long bpmActivitySqlId);

    /**
     * 通过bpm_activity_id查询step数目
     *
     * @param id
     * @return
     */
    int countByActivityId(Long id);


    /**
     * 通过bpmWorkitemGroupId查询未完成的step数目
     *
     * @param id
     * @return
     */
    int countNoFinishedByBpmWorkitemGroupId(Long id);


    /**
     * 关闭流程关联的step
     *
     * @param bpmProcessSqlId
     * @return
     */
    int closeByBpmProcessSqlId(@Param("bpmProcessSqlId") long bpmProcessSqlId);

    /**
     * The Integer result carries the affected row count for the batch insert of the given steps.
     */
    Integer insertBatchSomeColumn(Collection<BpmActivityStep> bpmActivitySteps);

    /**
     * Returns one Long: null when no row matches, and TooManyResultsException when several do.
     */
    Long queryById(@Param("id") Long id);

    /**
     * The ids list is bound as ids; the result is the list of Long values the SQL selects.
     */
    List<Long> queryByIds(@Param("ids") List<Long> ids);
}
