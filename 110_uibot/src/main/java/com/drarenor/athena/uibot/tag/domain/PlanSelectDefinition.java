/*
 * Lombok data class that extends TagDefinition with option maps and a solve-plan name for
 * plan-selection tags.
 */
package com.drarenor.athena.uibot.tag.domain;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class PlanSelectDefinition extends TagDefinition {

	List<Map<String, Object>> options;
	String solvePlanName;
}
