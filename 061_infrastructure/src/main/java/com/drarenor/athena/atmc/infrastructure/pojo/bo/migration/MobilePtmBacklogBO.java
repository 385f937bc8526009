/*
 * Flat backlog record that combines task fields with its project's name and time span, with
 * Lombok-generated getters, setters and equality.
 */
package com.drarenor.athena.atmc.infrastructure.pojo.bo.migration;

import lombok.Data;

import java.time.LocalDateTime;

@Data
public class MobilePtmBacklogBO {
    /**
     * Every field is a boxed or object type, so each may be null.
     */
    private Long backlogId;
    /**
     * 任务名称
     */
    private String taskName;
    /**
     * 任务类型
     */
    private Integer type;
    /**
     * 执行者id
     */
    private String performerId;

    private LocalDateTime planEndTime;

    private String projectName;

    private LocalDateTime projectStartTime;

    private LocalDateTime projectEndTime;
}
