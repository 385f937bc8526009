/*
 * Boolean assignAble flag plus an untyped action left to callers.
 */
package com.drarenor.athena.domain.definition;

import lombok.Data;

@Data
public class AssignConfig {

    private Boolean assignAble;

    private Object action;
}
