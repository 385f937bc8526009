/*
 * Empty Lombok @Data class with no fields.
 */
package com.drarenor.athena.knowledgegraph.vo;

import lombok.Data;

@Data
public class TaskCardFieldVO {
}
