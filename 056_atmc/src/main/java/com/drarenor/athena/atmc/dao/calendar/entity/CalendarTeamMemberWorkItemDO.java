package com.drarenor.athena.atmc.dao.calendar.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * athena.calendar_team_member_workitem PO
 *
 **/
@Data
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
@TableName(value = "calendar_team_member_workitem", autoResultMap = true)
public class CalendarTeamMemberWorkItemDO extends BaseEntity<CalendarTeamMemberWorkItemDO> implements Serializable {

    /**
     * id
     * athena.calendar_team_member_workitem.id
     */
    @TableId
    private Long id;

    /**
     * 日历小组主键
     * athena.calendar_team_member_workitem.team_id
     */
    private Long teamId;

    /**
     * 承租人id
     * athena.calendar_team_member_workitem.tenant_id
     */
    private String tenantId;

    /**
     * 事项主键
     * athena.calendar_team_member_workitem.workitem_id
     */
    private Long workitemId;

    /**
     * 事项负责人ID
     * athena.calendar_team_member_workitem.workitem_performer_id
     */
    private String workitemPerformerId;

    /**
     * 事项负责人名称
     */
    @TableField(exist = false)
    private String workitemPerformerName;


}
