/*
 * Carries an assistant intent's template texts with ordering and type fields; Lombok generates
 * accessors whose setters return the object, so calls can chain.
 */
package com.drarenor.athena.ania.dto;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

@Accessors(chain = true)
@Data
public class LanguageTemplateBO {

	private String assistantCode;
	private String intent;
	private String intentName;
	private Boolean top;
	private List<String> texts;
	private boolean hasMore = false;
	private Integer type;
	private Integer sort;
	/**
	 * Jackson leaves these two JSON objects out of serialized output.
	 */
	@JsonIgnore
	private JSONObject knowledgeBase;
	@JsonIgnore
	private JSONObject dataMetric;

}
