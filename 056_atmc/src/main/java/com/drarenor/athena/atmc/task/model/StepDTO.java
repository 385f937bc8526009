/*
 * Lombok-generated data holder for one process step (its activity, performer, comment, and start
 * and end times), with builder, accessors and both constructors generated.
 */
package com.drarenor.athena.atmc.task.model;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StepDTO {
    private long stepId;

    private String bpmActivityId;

    private String bpmActivityName;

    private String performId;

    private String performName;

    private String comment;

    private LocalDateTime startTime;

    private LocalDateTime endTime;

    /**
     * A boxed Boolean, so it can be null as well as true or false.
     */
    private Boolean current;
}
