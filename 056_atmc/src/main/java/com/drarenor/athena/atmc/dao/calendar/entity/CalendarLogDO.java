/*
 * Maps one row of the calendar_log table through MyBatis-Plus, recording an operation on a backlog
 * item: who acted, for which tenant, and the action id with its category. Lombok generates
 * getters, chained setters, a builder and both constructors.
 */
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

/**
 * 日程操作轨迹
 * @see CalendarLogAction
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Accessors(chain = true)
@TableName(value = "calendar_log",autoResultMap = true)
public class CalendarLogDO extends BaseEntity<CalendarLogDO> implements Serializable {

    @TableId
    private Long id;

    private Long backlogId;

    private String operatorUserId;
    private String operatorUserName;

    /**
     * 操作者的希望生效租户id或希望展示fry租户id
     */
    private String operatorTenantId;

    /**
     * @see CalendarLogAction
     * @see #actionType
     */
    private String actionId;
    /**
     * 操作分类
     * @see CalendarLogActionTypeEnum
     */
    private Short actionType;
}
