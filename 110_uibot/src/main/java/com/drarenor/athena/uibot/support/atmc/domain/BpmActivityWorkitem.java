/*
 * Plain data record for one work item, holding ids, performer details, timestamps and integer or
 * string state codes, with no logic of its own.
 */
package com.drarenor.athena.uibot.support.atmc.domain;

import lombok.Data;

import java.time.LocalDateTime;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over all fields.
 */
@Data
public class BpmActivityWorkitem {
	private Long id;
	private Long activityStepId;
	private LocalDateTime createTime;
	private LocalDateTime closedTime;
	private String performerId;
	private String performerName;
	private String workitemId;
	private String comment;
	private Integer performerType;
	private Integer subState;
	private Long overdueWorkitemId;
	private Integer type;
	private Integer createType;
	private String approvalState;
	private String fromWorkitemId;
	private Long groupId;
	private String targetTenantId;
	private Integer importance;
	private String importanceSource;
	private String commonPerformerId;
	private String abnormalTaskState;
}
