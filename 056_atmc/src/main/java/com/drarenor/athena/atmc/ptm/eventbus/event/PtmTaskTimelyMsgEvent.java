/*
 * Event payload that pairs an authenticated user and a PTM MQ operation with the task and backlog
 * it concerns; Lombok supplies the builder, accessors and both constructors.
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

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PtmTaskTimelyMsgEvent {
    private AuthoredUser authoredUser;
    private PtmMqOperation operation;
    private Task task;
    private Backlog backlog;
}
