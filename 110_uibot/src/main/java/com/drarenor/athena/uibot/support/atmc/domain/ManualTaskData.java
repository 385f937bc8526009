/*
 * Task record with planned and actual timing, state, description, attachment and executor fields,
 * all kept as strings or loose maps; iniData yields a copy whose every field is filled with an
 * empty value instead of null.
 */
package com.drarenor.athena.uibot.support.atmc.domain;

import com.google.common.collect.Maps;
import lombok.Data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@Data
public class ManualTaskData {

	/***********************计划执行时间以及数据**********************************************/
	private String taskName;
	private String taskCode;
	private String startTime;
	private String endTime;
	private String hours;
	private String minutes;

	/***********************实际执行时间以及数据**********************************************/
	private String executeState;
	private String executeStateName;
	private String actualStartTime;
	private String actualEndTime;
	private String actualHours;
	private String actualMinutes;
	private String actualDescription;
	private String description;
	private Map<String, Object> attachment;
	private Map<String, Object> actualAttachment;
	private List<Map<String,String>> executorList;

	/**
	 * Builds and returns a fresh instance; the receiver's own fields are neither read nor changed,
	 * so callers must use the returned object.
	 */
	public ManualTaskData iniData(){
		 ManualTaskData manualTaskData = new ManualTaskData();
		 manualTaskData.setTaskName("");
		 manualTaskData.setTaskCode("");
		 manualTaskData.setDescription("");
		 manualTaskData.setEndTime("");
		 manualTaskData.setHours("");
		 manualTaskData.setMinutes("");
		 manualTaskData.setStartTime("");
		 manualTaskData.setExecutorList(new ArrayList<>());
		 manualTaskData.setExecuteState("");
		 manualTaskData.setExecuteStateName("");
		 manualTaskData.setActualStartTime("");
		 manualTaskData.setActualEndTime("");
		 manualTaskData.setActualHours("");
		 manualTaskData.setActualMinutes("");
		 manualTaskData.setActualDescription("");
		 // Attachment placeholder with an empty rowDataKey and an empty list under data; that list
		 // is immutable, so adding to it throws.
		 Map<String, Object> attachmentRowData = Maps.newHashMap();
		 attachmentRowData.put("rowDataKey", "");
		 attachmentRowData.put("data", Collections.emptyList());
		 manualTaskData.setAttachment(attachmentRowData);
		 // Both attachment fields hold this same map, so a change made through one is seen through
		 // the other.
		 manualTaskData.setActualAttachment(attachmentRowData);
		 return manualTaskData;
	}

}
