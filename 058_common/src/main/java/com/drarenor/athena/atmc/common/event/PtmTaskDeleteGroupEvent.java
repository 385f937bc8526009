/*
 * Wraps a PtmTaskDeleteGroupModel in an event of type CLOSE_BACKLOG_GROUP, along with the acting
 * user and the PtmMqOperation it came from.
 */
package com.drarenor.athena.atmc.common.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.enums.EventTypeEnum;
import com.drarenor.athena.atmc.common.event.model.PtmTaskDeleteGroupModel;

public class PtmTaskDeleteGroupEvent extends AtmcBaseEvent<PtmTaskDeleteGroupModel> {

    /**
     * Package-private and set only by the full constructor, so after the no-arg constructor
     * getAuthoredUser returns null.
     */
    AuthoredUser authoredUser;
    /**
     * No constructor sets this, so it is null until setHasException runs; readers must handle null
     * as well as true and false.
     */
    private Boolean hasException;

    private PtmMqOperation operation ;


    public PtmTaskDeleteGroupEvent(){

    }

    public PtmTaskDeleteGroupEvent(PtmTaskDeleteGroupModel data, OperatorType operatorType, AuthoredUser authoredUser,PtmMqOperation operation) {
        // The superclass receives the operator type's name string rather than the enum, and a null
        // operatorType throws NullPointerException here.
        super(EventTypeEnum.CLOSE_BACKLOG_GROUP, operatorType.name(), data);
        this.authoredUser = authoredUser;
        this.operation = operation;

    }



    @Override
    public AuthoredUser getAuthoredUser() {
        return authoredUser;
    }

    public PtmMqOperation getOperation() {
        return operation;
    }

    public void setOperation(PtmMqOperation operation) {
        this.operation = operation;
    }

    public void setHasException(final Boolean hasException) {
        this.hasException = hasException;
    }

    public Boolean getHasException() {
        return hasException;
    }
}
