/*
 * Mapper for ActivityDefine with lookups by task and activity id within a composition, by work
 * item, backlog or BPM activity SQL id, and by project, plus the highest sequence for a task.
 */
package com.drarenor.athena.atmc.dao;

import java.util.List;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;

/**
 * ActivityDefineMapper
 */
public interface ActivityDefineMapper extends BaseMapper<ActivityDefine> {
    ActivityDefine selectByTaskIdAndActivityId(String tmTaskId, String id, String compositionId);
    /**
     * Returns a boxed Integer, so the result can carry null.
     */
    Integer selectMaxSequenceByTmTaskId(String tmTaskId, String compositionId);
    ActivityDefine selectByWorkItemId(long workitemId);
    ActivityDefine getPartialByBpmActivitySqlId(Long id);
    List<ActivityDefine> selectByTmProjectId(String tmTaskId, String compositionId);
    ActivityDefine selectByBacklogId(Long backlogId);
}
