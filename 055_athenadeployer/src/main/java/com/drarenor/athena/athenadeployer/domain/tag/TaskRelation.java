/*
 * Lombok bean linking a task, keyed by application, project and task codes, to its TaskAction
 * list.
 */
package com.drarenor.athena.athenadeployer.domain.tag;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TaskRelation {

	/**
	 * Spring Data uses this field as the stored record's identifier.
	 */
	@Id
	private String objectId;

	private String applicationCode;

	private String projectCode;

	private String taskCode;

	private String taskName;

	private List<TaskAction> actions;

	private String tenantId;

}
