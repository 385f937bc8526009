/*
 * Adds a countItems value to the activity definition; since callSuper is false, equals, hashCode
 * and toString look only at countItems.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = false)
public class ReportActivityDefinitionDTO extends ActivityDefinitionDTO {

    private Object countItems;

}
