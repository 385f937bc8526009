package com.drarenor.athena.atmc.ptm.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import lombok.Data;

/**
 * PtmTaskCloseMsgEvent
 */
@Data
public class PtmTaskCloseMsgEvent {
    private AuthoredUser authoredUser;
    private Backlog backlog;
    private String operation;
    private Task task;
}
