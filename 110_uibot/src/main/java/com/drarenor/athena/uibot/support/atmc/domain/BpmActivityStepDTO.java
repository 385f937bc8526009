/*
 * One step of a BPM activity, with ids, performer, comment, and start and end times. The current
 * flag is boxed, so it may be null. Lombok supplies the accessors, builder and constructors.
 */
package com.drarenor.athena.uibot.support.atmc.domain;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class BpmActivityStepDTO {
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
