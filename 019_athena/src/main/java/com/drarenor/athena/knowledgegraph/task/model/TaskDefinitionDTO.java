/*
 * Empty Lombok @Data class; it declares no fields.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import lombok.Data;

@Data
public class TaskDefinitionDTO {
}
