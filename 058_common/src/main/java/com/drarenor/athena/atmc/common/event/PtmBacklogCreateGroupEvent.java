/*
 * Wraps a PtmBacklogCreateGroupModel as an event whose type is always CREATE_BACKLOG_GROUP. It
 * also carries the acting user, a team-creation flag, the PTM operation and an exception flag.
 */
package com.drarenor.athena.atmc.common.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.enums.EventTypeEnum;
import com.drarenor.athena.atmc.common.event.model.PtmBacklogCreateGroupModel;

public class PtmBacklogCreateGroupEvent extends AtmcBaseEvent<PtmBacklogCreateGroupModel> {
    AuthoredUser authoredUser;
    private Boolean hasException;
    /**
     * Held as a Boolean, so it may be null as well as true or false. A caller that unboxes it must
     * handle null.
     */
    private Boolean canCreateTaskTeam;
    /**
     * Stored exactly as given and never read by this class. The event type stays
     * CREATE_BACKLOG_GROUP whatever operation holds.
     */
    private PtmMqOperation operation;

    public PtmBacklogCreateGroupEvent(){

    }
    public PtmBacklogCreateGroupEvent(PtmBacklogCreateGroupModel data, OperatorType operatorType, AuthoredUser authoredUser, Boolean canCreateTaskTeam, PtmMqOperation operation) {
        // A null operatorType throws NullPointerException here, and a null data is rejected by the
        // base constructor.
        super(EventTypeEnum.CREATE_BACKLOG_GROUP, operatorType.name(), data);
        this.authoredUser = authoredUser;
        this.canCreateTaskTeam = canCreateTaskTeam;
        this.operation = operation;
    }

    @Override
    public AuthoredUser getAuthoredUser() {
        return this.authoredUser;
    }

    public Boolean getCanCreateTaskTeam() {
        return canCreateTaskTeam;
    }

    public void setCanCreateTaskTeam(Boolean canCreateTaskTeam) {
        this.canCreateTaskTeam = canCreateTaskTeam;
    }

    public PtmMqOperation getOperation() {
        return operation;
    }

    public void setOperation(PtmMqOperation operation) {
        this.operation = operation;
    }

    /**
     * Neither constructor sets this flag, so it reads null until this setter runs.
     */
    public void setHasException(final Boolean hasException) {
        this.hasException = hasException;
    }

    public Boolean getHasException() {
        return this.hasException;
    }
}
