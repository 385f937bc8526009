/*
 * Mutable data holder for an editor definition, with accessors generated by Lombok's @Data.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class EditorDefineDTO {

    private String type;
    private String interpreterServiceName;
    private String solvePlanName;
    /**
     * Each option is an untyped map keyed by string.
     */
    private List<Map<String, Object>> options;
    private String confirmTitle;
}
