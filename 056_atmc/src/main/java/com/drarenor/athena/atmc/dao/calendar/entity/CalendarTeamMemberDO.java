package com.drarenor.athena.atmc.dao.calendar.entity;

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

/**
 * athena.calendar_team_member PO
 *
 **/
@Data
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
@Builder
@TableName(value = "calendar_team_member", autoResultMap = true)
public class CalendarTeamMemberDO extends BaseEntity<CalendarTeamMemberDO> implements Serializable {

    /**
     * 日历小组成员主键
     * athena.calendar_team_member.id
     */
    @TableId
    private Long id;

    /**
     * 日历小组主键
     * athena.calendar_team_member.team_id
     */
    private Long teamId;

    /**
     * 承租人id
     * athena.calendar_team_member.tenant_id
     */
    private String tenantId;

    /**
     * 成员用户ID
     * athena.calendar_team_member.member_user_id
     */
    private String memberUserId;

    /**
     * 成员用户名称
     * athena.calendar_team_member.member_user_name
     */
    private String memberUserName;

    /**
     * 成员角色类型
     * athena.calendar_team_member.role_type
     */
    private Integer roleType;

    /**
     * 是否已设为默认日历小组
     * athena.calendar_team_member.as_default
     */
    private Boolean asDefault;

    /**
     * 日历小组设为默认的时间
     * athena.calendar_team_member.as_default_time
     */
    private LocalDateTime asDefaultTime;


}
