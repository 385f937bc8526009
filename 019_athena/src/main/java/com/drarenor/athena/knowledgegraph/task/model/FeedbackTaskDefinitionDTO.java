/*
 * Adds a data time distance to the task definition, generating only getters and setters.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FeedbackTaskDefinitionDTO extends TaskDefinitionDTO {
    private TimeDistanceDTO dataTimeDistance;

}
