/*
 * Lombok data class that pairs a list of JSON rule objects with the query-by-action object.
 */
package com.drarenor.athena.uibot.tag.domain;

import java.util.List;

import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class TagRuleDefinition {

	private List<JSONObject> rules;

	private QueryDataByActionVO queryDataByActionVO;

}
