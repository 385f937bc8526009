package com.drarenor.athena.atmc.dao.calendar.mapper;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberWorkItemDO;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

/**
 * CalendarTeamMemberWorkItemMapper
 */
public interface CalendarTeamMemberWorkItemMapper {
    void insertBatchSomeColumn(List<CalendarTeamMemberWorkItemDO> bpmProcessesUpdateList);
    Object delete(QueryWrapper<CalendarTeamMemberWorkItemDO> queryWrapper);
    List<CalendarTeamMemberWorkItemDO> selectList(QueryWrapper<CalendarTeamMemberWorkItemDO> queryWrapper);
    Boolean workItemExistInTeam(String tenantId, String tmpUserId, Long workItemId);
    void handoverCalendarPerformer(List<Long> backlogIds, String newPerformerId);
    void handoverBacklogPerformer(List<Long> backlogIds, String newPerformerId, String newPerformerName);
    Object selectCount(LambdaQueryWrapper<CalendarTeamMemberWorkItemDO> lambdaQueryWrapper);
    void selectUserFirstWorkInTimeRange(Long longValue, Set<Object> set, String string, LocalDateTime localDateTime);
}
