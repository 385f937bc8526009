/*
 * Holds the outcome of one schema check as a mutable bean. The validator fills state and parsed
 * JSON on success, and fills state, error pointer path and message on a format failure, leaving
 * the other fields null.
 */
package com.drarenor.athena.itsys.validator;

import com.drarenor.athena.itsys.enums.ValidateStateEnum;
import com.fasterxml.jackson.databind.JsonNode;

public class ValidatorResult {
	private ValidateStateEnum state;
	private JsonNode jsonContent;
	private String errorNodePath;
	private String message;
	public ValidateStateEnum getState() {
		return state;
	}
	public void setState(ValidateStateEnum state) {
		this.state = state;
	}
	public JsonNode getJsonContent() {
		return jsonContent;
	}
	public void setJsonContent(JsonNode jsonContent) {
		this.jsonContent = jsonContent;
	}
	public String getErrorNodePath() {
		return errorNodePath;
	}
	public void setErrorNodePath(String errorNodePath) {
		this.errorNodePath = errorNodePath;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	
}
