/*
 * Lombok data holder pairing an EspExecution with an untyped parameter map.
 */
package com.drarenor.athena.knowledgegraph.domain.esp;

import java.util.Map;

import lombok.Data;

@Data
public class StdData {

    private EspExecution execution;

    private Map<String, Object> parameter;

}
