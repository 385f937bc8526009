/*
 * Adds a dueDateName value to the task definition; with callSuper false, two instances with equal
 * dueDateName are equal even when inherited fields differ.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = false)
public class ReportTaskDefinitionDTO extends TaskDefinitionDTO {

    private Object dueDateName;

}
