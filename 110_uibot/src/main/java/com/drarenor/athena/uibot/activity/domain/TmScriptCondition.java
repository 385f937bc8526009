/*
 * Declares no properties; Lombok @Data supplies only equals, hashCode and toString.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;

@Data
public class TmScriptCondition {
}
