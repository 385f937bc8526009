/*
 * Request body for the path lookup. Lombok generates the accessors, and the collections start
 * empty rather than null.
 */
package com.drarenor.athena.kmservice.povo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class DataRequest {

	private String tenantId;
	private String dataMapId;
	private String projectCode;
	private String dataCode;
	private String fromStateCode;
	private String toStateCode;
	private Map<String, String> tags = new HashMap<>();
	private List<String> doneStates = new ArrayList<>();
	private Boolean checked;
	/**
	 * Codes checked against each task's data features when scoring; an empty list adds no feature
	 * weight.
	 */
	private List<String> dateFeatures = new ArrayList<>();
	private List<String> excludeStateCodes = new ArrayList<>();

	private Map<String, Object> eocInfo = new HashMap<>();
	private String code;
	private String eventId;

}
