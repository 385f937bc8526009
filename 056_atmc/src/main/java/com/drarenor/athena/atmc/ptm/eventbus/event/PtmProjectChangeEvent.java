/*
 * Holds the acting user, an operation, a project card and a message type as one mutable Lombok
 * value object with getters, setters, both constructors and a builder.
 */
package com.drarenor.athena.atmc.ptm.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class PtmProjectChangeEvent {
	private AuthoredUser authoredUser;
	private PtmMqOperation operation;
	private ProjectCardDTO project;
	private PtmMqType ptmMqType;
}
