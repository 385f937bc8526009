/*
 * Holds the acting user, an operation, a task and a backlog record as one mutable Lombok value
 * object, and field order fixes the all-argument constructor's parameter order.
 */
package com.drarenor.athena.atmc.ptm.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class PtmTaskTimelyDingDingMsgEvent {
	private AuthoredUser authoredUser;
	private PtmMqOperation operation;
	private Task task;
	private Backlog backlog;
}
