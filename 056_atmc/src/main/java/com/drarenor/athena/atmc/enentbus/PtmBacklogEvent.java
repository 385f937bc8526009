/*
 * Event object bundling the acting user, a PtmMqOperation, one backlog entry and a task-team flag;
 * Lombok generates the builder, both constructors, accessors and toString.
 */
package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Data
@ToString
public class PtmBacklogEvent {


    private AuthoredUser authoredUser;

    /**
     * 调度操作
     */
    private PtmMqOperation operation;

    /**
     * Uses the nested Backlog type of PtmBacklogMessageDTO as the event payload.
     */
    private PtmBacklogMessageDTO.Backlog backlog;

    /**
     * 是否创建任务组
     */
    private Boolean canCreateTaskTeam;
}
