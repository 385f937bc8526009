/*
 * Lombok data holder pairing an execution object with a parameter map.
 */
package com.drarenor.athena.kmservice.povo;

import lombok.Data;

import java.util.Map;

@Data
public class EspStdData {

    private EspExecution execution;

    private Map<String, Object> parameter;

}
