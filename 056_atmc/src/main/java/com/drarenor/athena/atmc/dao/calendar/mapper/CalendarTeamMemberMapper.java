/*
 * Mapper for team membership rows: batch insert, deletes by team with one user, several users or
 * none, member lookup by tenant and team, role change for one member, and three calls that take
 * tenant, user and team to reset or set a user's default team; only setTeamAsDefault returns a
 * value.
 */
package com.drarenor.athena.atmc.dao.calendar.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberDO;

import java.util.List;

/**
 * CalendarTeamMemberMapper
 */
public interface CalendarTeamMemberMapper extends BaseMapper<CalendarTeamMemberDO> {
    void deleteMemberByTeamIdAndUserIdList(Long teamId, List<String> toDeleteMemberUserIdList);
    void insertBatchSomeColumn(List<CalendarTeamMemberDO> bpmProcessesUpdateList);
    List<CalendarTeamMemberDO> selectTeamMemberByTenantIdAndTeamId(String tenantId, Long id);
    void updateTeamMemberRoleType(Long teamId, String userId, int intValue);
    void deleteMemberByTeamIdAndUserId(Long teamId, String memberUserId);
    void deleteMemberByTeamId(Long teamId);
    void resetTeamAsDefault(String tenantId, String userId, Long teamId);
    Integer setTeamAsDefault(String tenantId, String userId, Long teamId);
    void resetOtherTeamAsDefault(String tenantId, String userId, Long teamId);
}
