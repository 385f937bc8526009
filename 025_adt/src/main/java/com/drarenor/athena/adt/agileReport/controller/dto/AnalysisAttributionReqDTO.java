/*
 * Groups the inputs of an attribution analysis request: snapshot and dataset ids, the question and
 * its date, metric and dimension maps, a step, an SQL map and an app code.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 主动分析归因request
 *
 */
@Data
public class AnalysisAttributionReqDTO implements Serializable {

	private String snapshotId;

	private List<String> datasetIds;

	private String question;

	private Map<String, Object> metric;

	/**
	 * Holds one map per dimension, whereas metric is a single map.
	 */
	private List<Map<String, Object>> dimension;

	private String step;

	private Map<String,Object> orgOutPutSql;

	private String questionDate;

	private String appCode;
}
