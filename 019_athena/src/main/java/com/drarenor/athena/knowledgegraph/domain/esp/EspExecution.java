/*
 * Holds an execution's code and description as two plain strings, nothing else.
 */
package com.drarenor.athena.knowledgegraph.domain.esp;

import lombok.Data;

@Data
public class EspExecution {

    private String code;

    private String description;
}
