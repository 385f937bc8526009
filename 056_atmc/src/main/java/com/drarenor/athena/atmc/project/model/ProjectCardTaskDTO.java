/*
 * Carries one task's data for a project card, including its sequence, process id and how far it is
 * overdue.
 */
package com.drarenor.athena.atmc.project.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ProjectCardTaskDTO {
    private String tmTaskId;
    private String tmActivityId;
    private int tmSequence;
    private boolean exception;
    private long bpmProcessId;
    private boolean executeType;
    //任务超时信息
    private boolean overdue;
    /**
     * Primitive fields, so a builder that leaves them unset gives zero.
     */
    private int overdueDays;
    private int overdueHours;
    private int overdueMinutes;
    //任务名称
    private String name;
    private String subName;
    private long projectId;


}
