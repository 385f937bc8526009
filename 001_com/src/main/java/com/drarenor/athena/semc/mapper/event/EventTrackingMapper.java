/*
 * Persists event tracking records, adding a batch insert to the generic BaseMapper operations.
 */
package com.drarenor.athena.semc.mapper.event;

import org.apache.ibatis.annotations.Insert;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.event.EventTracking;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 事件追踪表 Mapper 接口
 * </p>
 */
public interface EventTrackingMapper extends BaseMapper<EventTracking> {
    /**
     * Writes all records in one multi-row INSERT. Unlike the bench batch insert, create_time comes
     * from each entity rather than now(), so callers must set it. The list needs at least one
     * element for the VALUES clause to have rows.
     */
    @Insert("<script>insert into t_event_tracking (tenant_id, user_id, tenant_name, user_name, source, content, event_time, create_time, event_id) values <foreach collection='req' item='e' separator=','>(#{e.tenantId}, #{e.userId}, #{e.tenantName}, #{e.userName}, #{e.source}, #{e.content}, #{e.eventTime}, #{e.createTime}, #{e.eventId})</foreach></script>")
    Integer batchInsert(@Param(value = "req") List<EventTracking> reqList);
}
