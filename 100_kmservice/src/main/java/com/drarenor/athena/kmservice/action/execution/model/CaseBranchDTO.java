/*
 * Lombok data holder pairing a when map with a then map, both keyed by string.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import java.util.Map;
import lombok.Data;

@Data
public class CaseBranchDTO {

    private Map<String,Object> then;

    private Map<String,Object> when;
}
