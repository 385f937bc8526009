/*
 * Extends the task definition with a due-date time distance and two untyped name values; generated
 * equality ignores inherited fields.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper=false)
public class BusinessTaskDefinitionDTO extends TaskDefinitionDTO {
    private TimeDistanceDTO dueDateTimeDistance;
    private Object sourceName;
    private Object dueDateName;

}
