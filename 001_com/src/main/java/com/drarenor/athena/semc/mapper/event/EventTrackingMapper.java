package com.drarenor.athena.semc.mapper.event;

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
     * The list is bound as "req", and the count returned is an Integer.
     */
    Integer batchInsert(@Param(value = "req") List<EventTracking> reqList);
}
