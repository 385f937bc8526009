/*
 * Maps the calendar_team table through MyBatis-Plus: a named team with an owner, an admin, a
 * tenant, a type and a target shared calendar. Fields marked exist = false are not columns, so
 * they are never written to or read back from the table.
 */
package com.drarenor.athena.atmc.dao.calendar.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;

/**
@see CalendarTeamMember
@see CalendarTeamMemberStateEnum
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Accessors(chain = true)
@TableName(value = "calendar_team", autoResultMap = true)
public class CalendarTeamDO extends BaseEntity<CalendarTeamDO> implements Serializable {

    @TableId
    private Long id;

    private String name;
    private String ownerUserId;
    private String ownerUserName;

    private String adminUserId;
    private String adminUserName;
    private String tenantId;
    /**
     * 日程团队类型
     *
     * @see CalendarTeamTypeEnum
     */
    private Integer type;

    /**
     * This is not a column, so the mapper leaves it null; it must be filled separately.
     */
    @TableField(exist = false)
    private List<CalendarTeamMemberDO> members;

    /**
     * 共享日历Id 目标日历
     */
    private Long calendarId;

    private String description;

    /**
     * Not a column, so setting it does not change the stored team row.
     */
    @TableField(exist = false)
    private Boolean asDefault;

    @TableField(exist = false)
    private LocalDateTime asDefaultTime;

}
