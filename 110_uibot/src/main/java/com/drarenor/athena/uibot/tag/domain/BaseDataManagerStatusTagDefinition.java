/*
 * Tag definition that adds state and state-transfer configuration as lists of key/value maps.
 */
package com.drarenor.athena.uibot.tag.domain;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class BaseDataManagerStatusTagDefinition extends TagDefinition {
	private List<Map<String, Object>> stateConfig;
	private List<Map<String, Object>> stateTransferConfig;
}
