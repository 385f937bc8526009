/*
 * Declares a Lombok @Data type without fields and with no state.
 */
package com.drarenor.athena.knowledgegraph.domain.task;

import lombok.Data;

@Data
public class TaskInputData {
}
