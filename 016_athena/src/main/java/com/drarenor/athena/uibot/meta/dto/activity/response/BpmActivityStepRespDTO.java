/*
 * Holds one process-instance step as a Lombok bean with accessors, a builder and both
 * constructors.
 */
package com.drarenor.athena.uibot.meta.dto.activity.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.Date;

/**
 * 流程步骤实例对象
 */
@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class BpmActivityStepRespDTO {
    /**
     * stepId is a primitive long, so an unset step reads 0 rather than null.
     */
    private long stepId;
    private String bpmActivityId;
    private String bpmActivityName;
    private String performId;
    private String performName;
    private String comment;
    private Date startTime;
    private Date endTime;
    // 是否当前节点
    private Boolean current;

}
