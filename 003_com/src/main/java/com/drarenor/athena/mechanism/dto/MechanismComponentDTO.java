/*
 * Mechanism component descriptor with free-form parameter, extension and variable maps; Lombok
 * @Data generates accessors.
 */
package com.drarenor.athena.mechanism.dto;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

@Data
public class MechanismComponentDTO {
    private String type;

    private String pluginId;

    private Object ability;

    private String mechanismCode;
    private String mechanismVersion;
    private String dataViewCode;

    /**
     * These maps start empty, not null, so entries can be added directly unless a setter passes
     * null.
     */
    private Map<String, Object> param = new HashMap<>();

    private Map<String, Object> ext = new HashMap<>();

    private Map<String, Object> mechanismVariables = new HashMap<>();
}
