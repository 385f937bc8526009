/*
 * Plan with a name, where enableApprove and planId are untyped Object values.
 */
package com.drarenor.athena.uibot.support.thememap.domain;

import lombok.Data;

@Data
public class SolvePlan {
    private Object enableApprove;
    private String name;
    private Object planId;
}
