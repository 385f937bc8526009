/*
 * One BPM activity step: a numeric step id, the activity id and name, the performer id and name, a
 * comment, and start and end times, buildable through Lombok.
 */
package com.drarenor.athena.atdm.datasource.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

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
}
