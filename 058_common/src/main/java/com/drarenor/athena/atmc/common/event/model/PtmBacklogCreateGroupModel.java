/*
 * Carries the fields of one event about a backlog entry, extending EventBaseModel; Lombok
 * generates its accessors, constructors and builder, and its setters return this so calls can be
 * chained.
 */
package com.drarenor.athena.atmc.common.event.model;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Lombok's equals, hashCode and toString cover only the fields declared here, not those inherited
 * from EventBaseModel.
 */
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
@ToString
@Accessors(chain = true)
public class PtmBacklogCreateGroupModel extends EventBaseModel {

	private Long                    backlogId;
	private String                  tenantId;
	private Long                    projectCardId;
	private Long                    projectId;
	private Long                    taskId;
	private Long                    activityId;
	private Long                    workItemId;
	private String                  performerId;
	private String                  performerName;
	/**
	 * These flags are boxed Booleans, so each may be null; Lombok names their getters getClosed,
	 * getMerge and getCanCreateTaskTeam.
	 */
	private Boolean            closed;
	private LocalDateTime           planEndTime;
	private String                  taskDefCode;
	private String                  taskDefName;
	private String                  taskName;
	private LocalDateTime           createTime;
	private LocalDateTime           closedTime;
	private Boolean            merge;
	private Integer                 type;
	private Boolean            canCreateTaskTeam;

}
