/*
 * Lombok data bean pairing an expression with an action type, action config and exception policy.
 */
package com.drarenor.athena.domain.core.process;

import lombok.Data;

@Data
public class ActionMapping {
    private String expression;

    private String actionType;

    private String adpType;

    private ActionConfig actionCfg;

    private String exceptionPolicy;
}
