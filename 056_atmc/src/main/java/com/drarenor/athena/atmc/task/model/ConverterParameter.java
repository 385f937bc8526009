/*
 * Lombok @Data holder that bundles identity, activity ids, role ids, an edit flag, a theme map
 * activity response and BPM activity and step objects into one argument.
 */
package com.drarenor.athena.atmc.task.model;

import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.ActivityDataBO;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class ConverterParameter {

	private String identity;

	private String tmActivityId;

	/**
	 * Starts as an empty array, as activityDatas starts as an empty list, so unset values read as
	 * empty rather than null.
	 */
	private String[] roleIds = {};

	private TmActivityResponseDTO tmActivityResponseDTO;

	private boolean isEdit;

	private List<ActivityDataBO> activityDatas = new ArrayList<>();

	private BpmActivity bpmActivity;

	private BpmActivityStep bpmActivityStep;
}
