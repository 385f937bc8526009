/*
 * Lombok data class that extends TagDefinition with a list of option maps and a confirmation
 * title.
 */
package com.drarenor.athena.uibot.tag.domain;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class SelectDefinition extends TagDefinition {

	List<Map<String, Object>> options;
	private String confirmTitle;
}
