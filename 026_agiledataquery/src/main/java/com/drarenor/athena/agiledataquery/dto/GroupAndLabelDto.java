/*
 * Lombok holder collecting card groups, labels, columns, a relation map and a business message
 * source map.
 */
package com.drarenor.athena.agiledataquery.dto;

import com.drarenor.athena.agiledataquery.domain.app.ApplicationRelation;
import com.drarenor.athena.agiledataquery.domain.task.CardColumn;
import com.drarenor.athena.agiledataquery.domain.task.CardGroupApplication;
import com.drarenor.athena.agiledataquery.domain.task.CardLabel;
import lombok.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Data
public class GroupAndLabelDto {
	/**
	 * Each collection starts empty rather than null, so callers can add to it without null checks.
	 */
	private List<CardGroupApplication> cardGroupApplications = new ArrayList<>();
	private List<CardLabel> cardLabels = new ArrayList<>();
	Map<String, ApplicationRelation> taskRelationsMap = new HashMap<>();
	private List<CardColumn> columns = new ArrayList<>();
	private Map<String, Object> businessMessageSourceMethodMap = new HashMap<>();
}
