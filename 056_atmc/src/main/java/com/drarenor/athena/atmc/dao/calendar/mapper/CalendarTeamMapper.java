/*
 * MyBatis-Plus mapper for calendar teams, adding tenant-, team- and user-scoped lookups and two
 * single-field updates to BaseMapper's generic CRUD on CalendarTeamDO.
 */
package com.drarenor.athena.atmc.dao.calendar.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamDO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 团队信息 Mapper 接口
 * </p>
 *
 */
@Component
public interface CalendarTeamMapper extends BaseMapper<CalendarTeamDO> {

    /**
     * Single-object result: MyBatis returns null on no row and throws TooManyResultsException if
     * more than one row matches.
     */
    CalendarTeamDO selectTeamMemberByTenantIdAndTeamId(@Param("tenantId") String tenantId, @Param("teamId") Long teamId);

    CalendarTeamDO selectTeamByTeamId(@Param("teamId") Long teamId);

    List<CalendarTeamDO> selectTeamMemberByTenantIdAndUserId(@Param("tenantId") String tenantId, @Param("userId") String userId);

    /**
     * The two flags reach the statement as named parameters onlyOwnerTeam and excludePrivateTeam,
     * letting one query serve its filtered variants.
     */
    List<CalendarTeamDO> selectTeamByTenantIdAndUserId(@Param("tenantId") String tenantId, @Param("userId") String userId,
                                                      @Param("onlyOwnerTeam") boolean onlyOwnerTeam, @Param("excludePrivateTeam") boolean excludePrivateTeam);

    /**
     * The Integer is MyBatis's affected-row count, so 0 means no team with that id was changed.
     */
    Integer updateTeamName(@Param("teamId") Long teamId, @Param("teamName") String teamName);

    Integer updateTeamAdmin(@Param("teamId") Long teamId, @Param("userId") String userId,@Param("userName") String userName);

    List<CalendarTeamDO> selectUserTeam(@Param("tenantId")String tenantId, @Param("userId") String userId);

    CalendarTeamDO selectPrivateTeamByTenantIdAndUserId(@Param("tenantId") String tenantId, @Param("userId") String userId);
}
