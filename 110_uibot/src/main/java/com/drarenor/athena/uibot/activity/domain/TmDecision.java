/*
 * Carries a single rule variable key as a Lombok data bean.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;

@Data
public class TmDecision {
    private String ruleVariableKey;

}
