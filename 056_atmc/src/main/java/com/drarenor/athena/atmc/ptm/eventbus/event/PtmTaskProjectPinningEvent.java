/*
 * Holds the acting user, an operation, a pinning type, project and task cards, a message and a
 * separate pinning user id as one mutable Lombok value object.
 */
package com.drarenor.athena.atmc.ptm.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.pinning.model.PinningTypeEnum;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class PtmTaskProjectPinningEvent {
	private AuthoredUser authoredUser;
	private PtmMqOperation operation;
	/**
	 * Nothing here ties the pinning type to which of project, task or message is set, and fields
	 * the builder leaves unset stay null.
	 */
	private PinningTypeEnum pinningType;
	private ProjectCardDTO project;
	private TaskCardDTO task;
	private MessageDO message;
	private String pinningUserId;
}
