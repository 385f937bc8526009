/*
 * Mapper linking team members to work items: batch insert, a check whether a work item is in a
 * user's team within a tenant, two handovers of performer over a list of backlogs and a lookup of
 * each user's first work in a time window. One handover takes only the new performer id, the other
 * also the new performer name.
 */
package com.drarenor.athena.atmc.dao.calendar.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberWorkItemDO;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberWorkItemInTimeRangeDO;

/**
 * CalendarTeamMemberWorkItemMapper
 */
public interface CalendarTeamMemberWorkItemMapper extends BaseMapper<CalendarTeamMemberWorkItemDO> {
    void insertBatchSomeColumn(List<CalendarTeamMemberWorkItemDO> bpmProcessesUpdateList);
    Boolean workItemExistInTeam(String tenantId, String tmpUserId, Long workItemId);
    void handoverCalendarPerformer(List<Long> backlogIds, String newPerformerId);
    void handoverBacklogPerformer(List<Long> backlogIds, String newPerformerId, String newPerformerName);
    List<CalendarTeamMemberWorkItemInTimeRangeDO> selectUserFirstWorkInTimeRange(Long taskId, Set<String> userIds, LocalDateTime startTime, LocalDateTime endTime);
}
