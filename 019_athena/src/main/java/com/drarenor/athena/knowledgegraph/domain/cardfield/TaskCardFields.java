/*
 * Associates a code with one task card field layout.
 */
package com.drarenor.athena.knowledgegraph.domain.cardfield;

import lombok.Data;

@Data
public class TaskCardFields {

    private String code;

    private TaskCardField taskCardField;
}
