/*
 * Lombok @Data generates accessors, equals, hashCode and toString for these attachment settings;
 * the class holds no logic.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;

import java.util.List;

@Data
public class AttachDTO {

    private String target;

    private String mode;

    private Boolean afterFilter;

    private String applyToField;

    private String comparisonField;

    private String ruleScript;

    private String ruleMessage;

    private List<String> exportExcludeFields;

}
