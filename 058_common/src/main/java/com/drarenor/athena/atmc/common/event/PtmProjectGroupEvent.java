/*
 * Wraps a PtmProjectCardGroupModel as an event. Unlike the other subclasses, the caller chooses
 * the event type, so one class serves both the create and the close project-card group types. The
 * operation, project list, related users and exception flag travel with it.
 */
package com.drarenor.athena.atmc.common.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmProjectDTO;
import com.drarenor.athena.atmc.common.enums.EventTypeEnum;
import com.drarenor.athena.atmc.common.event.model.PtmProjectCardGroupModel;

import java.util.List;

public class PtmProjectGroupEvent extends AtmcBaseEvent<PtmProjectCardGroupModel> {
    AuthoredUser authoredUser;
    private Boolean hasException;

    private PtmMqOperation operation;

    private List<PtmProjectDTO> project;

    private List<String> relatedUsers;

    public PtmProjectGroupEvent(){

    }

    /**
     * Nothing links eventTypeEnum to operation, so the caller must keep them consistent, for
     * example by passing EventTypeEnum.getMsgType(operation). CLOSE then gives
     * CLOSE_PROJECT_CARD_GROUP. An operation other than ADD or CLOSE makes getMsgType return null,
     * and this constructor stores that null unchecked.
     */
    public PtmProjectGroupEvent(PtmProjectCardGroupModel data, EventTypeEnum eventTypeEnum, OperatorType operatorType,
                                AuthoredUser authoredUser, PtmMqOperation operation, List<PtmProjectDTO> project, List<String> relatedUsers) {
        super(eventTypeEnum, operatorType.name(), data);
        this.authoredUser = authoredUser;
        // Both lists are kept as the same references the caller passed, so later changes to them
        // show through this event.
        this.project = project;
        this.relatedUsers = relatedUsers;
        this.operation = operation;
    }

    @Override
    public AuthoredUser getAuthoredUser() {
        return this.authoredUser;
    }

    public PtmMqOperation getOperation() {
        return operation;
    }

    public void setOperation(PtmMqOperation operation) {
        this.operation = operation;
    }

    public List<PtmProjectDTO> getProject() {
        return project;
    }

    public void setProject(List<PtmProjectDTO> project) {
        this.project = project;
    }

    public List<String> getRelatedUsers() {
        return relatedUsers;
    }

    public void setRelatedUsers(List<String> relatedUsers) {
        this.relatedUsers = relatedUsers;
    }

    /**
     * The constructors leave this flag null until it is set here.
     */
    public void setHasException(final Boolean hasException) {
        this.hasException = hasException;
    }

    public Boolean getHasException() {
        return this.hasException;
    }
}
