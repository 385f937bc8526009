/*
 * Wraps a condition that is expressed as a single script string.
 */
package com.drarenor.athena.atdm.activity.domain;

import lombok.Data;

@Data
public class TmScriptCondition {

    private String script;
}
