/*
 * Carries plan end time settings as string fields plus a nested per-language string map; Lombok
 * @Data generates accessors, equals, hashCode and toString over every field.
 */
package com.drarenor.athena.domain.core.process;

import java.util.Map;

import lombok.Data;

@Data
public class PlanEndTimeDefinition {

    private String settingType;

    private String sourceType;

    private String dateType;

    private String dateValue;

    private String sourceValue;

    private String variableType;

    private String variableCode;

    private String variablePath;

    private String variableSuffix;

    private String variableName;

    /**
     * 语言
     */
    private Map<String, Map<String, String>> lang;

}
