/*
 * Extends the shared BPM activity step with calendar-specific team, member, source and item
 * identifiers.
 */
package com.drarenor.athena.atmc.bpm.domain;

import com.drarenor.athena.atmc.common.domain.bpm.BpmActivityStepDTO;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Generated equals/hashCode ignore inherited fields, and the all-args constructor takes only these
 * seven.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class CalendarBpmActivityStepDTO extends BpmActivityStepDTO {

    //团队ID
    private Long teamId;

    //成员账号
    private String memberUserId;

    //成员名称
    private String memberUserName;

    //日历任务来源
    private Integer sourceType;

    //任务ID
    private String actionId;

    //今日工作项ID
    private Long workItemId;

    //backlogId
    private Long backlogId;

}
