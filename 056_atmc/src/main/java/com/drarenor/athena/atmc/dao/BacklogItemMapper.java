/*
 * MyBatis-Plus mapper for backlog items: BaseMapper supplies generic CRUD on BacklogItem, and the
 * declared methods add lookups keyed by backlog id, BPM activity SQL id or activity step id.
 */
package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.domain.BacklogItem;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.ActivityDataBO;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Component;

@Component
public interface BacklogItemMapper extends BaseMapper<BacklogItem> {

    /**
     * Returns a list, so MyBatis gives an empty list rather than null when nothing matches.
     */
    List<ActivityDataBO> getActivityDataByBacklogId(Long backlogId);

    /**
     * Rows come back as raw untyped maps, so callers must know the column keys themselves.
     */
    List<Map> getDebuggerByBacklogId(Long backlogId);

    /**
     * 查询TM活动下最近的未关闭backlog
     * @param bpmActivitySqlId
     */
    BacklogItem selectFirstUnClosedByBpmActivitySqlId(@Param("bpmActivityId") long bpmActivitySqlId);

    /**
     * 根据bpmActivityStepId查询对应的backlog
     * @param bpmActivityStepId
     */
    @Select("select * from backlog where bpm_activity_step_id=#{bpmActivityStepId} limit 1")
    BacklogItem selectFirstByActivityStepId(@Param("bpmActivityStepId") Long bpmActivityStepId);
}
