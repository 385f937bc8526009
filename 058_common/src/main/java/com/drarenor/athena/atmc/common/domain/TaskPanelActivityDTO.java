/*
 * Flat Lombok bean carrying an activity's names, state, timing, counts, overdue flags and
 * performers, with getters, setters and toString but no logic of its own.
 */
package com.drarenor.athena.atmc.common.domain;

import com.drarenor.athena.appcore.domain.LanguageMark;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogPerformerBO;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import net.sf.json.JSONObject;

/**
 * The all-arguments constructor takes every field in declaration order, so adding, removing or
 * reordering fields changes its signature for every caller.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class TaskPanelActivityDTO {

	private String id;

	@LanguageMark
	private String name;

	@LanguageMark
	private String subName;
	private Integer sequence;
	private Integer state;
	private Integer importance;
	private Boolean exception;
	private Boolean hasException;
	private LocalDateTime startTime;
	private LocalDateTime planEndTime;
	private Boolean executeType;
	private Integer totalCount;
	private Integer finishedCount;
	private Boolean actionDefined;
	private String tmCategory;
	private String tmPattern;
	private Boolean tmMilestone;
	private Long activityId;
	private List<BacklogPerformerBO> backlogPerformerBO;
	private Boolean overdue;
	private JSONObject changedProject;
	private LocalDateTime actualEndTime;
	private Integer overdueFinishedCount;

}
