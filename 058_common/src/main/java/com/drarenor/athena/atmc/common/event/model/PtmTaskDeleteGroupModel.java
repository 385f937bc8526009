/*
 * Carries the data of a ptm-task-delete event as a Lombok bean on EventBaseModel, with chained
 * setters, a builder and both constructors generated.
 */
package com.drarenor.athena.atmc.common.event.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.time.LocalDateTime;

/**
 * ptm-task-delete 通用资料模型
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
@Accessors(chain = true)
public class PtmTaskDeleteGroupModel extends EventBaseModel {
    /**
     * The task id is a String, while the project and card ids below are Long.
     */
    private String id;
    private Long projectId;
    private Long projectCardId;
    private Integer state;
    private LocalDateTime planEndTime;
    private String taskDefName;
    private String taskName;
    private String taskDefCode;
    private LocalDateTime createTime;
    private LocalDateTime closedTime;
}
