/*
 * Event that carries a backlog and the acting user so that a notice can be recorded when a
 * backlog's performer changes. The constructor passes "NONE" and the backlog to EventBase and
 * keeps the user. The performer record is not set there, so getBacklogPerformer returns null until
 * setBacklogPerformer is called.
 */
package com.drarenor.athena.atmc.message.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.enentbus.EventBase;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogPerformerBO;

/**
 * 待辦任務-訊息記錄-待辦任務執行者發生改變記錄
 */
public class RecordBacklogPerformerNoticeMsgEvent extends EventBase<BacklogEventDTO> {

    private BacklogPerformerBO backlogPerformerBO;

    private AuthoredUser authoredUser;

    public RecordBacklogPerformerNoticeMsgEvent(BacklogEventDTO backlog, AuthoredUser authoredUser) {
        super("NONE", backlog);
        this.authoredUser = authoredUser;
    }

    public BacklogPerformerBO getBacklogPerformer() {
        return this.backlogPerformerBO;
    }

    public void setBacklogPerformer(BacklogPerformerBO backlogPerformerBO) {
        this.backlogPerformerBO = backlogPerformerBO;
    }

    public AuthoredUser getAuthoredUser() {
        return this.authoredUser;
    }
}
