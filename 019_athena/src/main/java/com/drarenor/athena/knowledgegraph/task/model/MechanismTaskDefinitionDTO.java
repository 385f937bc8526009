/*
 * Adds an untyped due-date name to the task definition; equality ignores inherited fields.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper=false)
public class MechanismTaskDefinitionDTO extends TaskDefinitionDTO {
    private Object dueDateName;

}
