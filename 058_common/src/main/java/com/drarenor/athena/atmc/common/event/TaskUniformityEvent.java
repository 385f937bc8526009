/*
 * Wraps a TaskUniformityModel in an event of type PROJECT_CONSISTENCY_BK, with the operator type's
 * name and the acting user; hasException is a separate flag set afterwards.
 */
package com.drarenor.athena.atmc.common.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.enums.EventTypeEnum;
import com.drarenor.athena.atmc.common.event.model.TaskUniformityModel;

public class TaskUniformityEvent extends AtmcBaseEvent<TaskUniformityModel> {

    AuthoredUser authoredUser;
    /**
     * Null until setHasException is called, since neither constructor sets it.
     */
    private Boolean hasException;

    public TaskUniformityEvent() {

    }

    public TaskUniformityEvent(TaskUniformityModel data, OperatorType operatorType, AuthoredUser authoredUser) {
        // A null operatorType throws NullPointerException when its name is read.
        super(EventTypeEnum.PROJECT_CONSISTENCY_BK, operatorType.name(), data);
        this.authoredUser = authoredUser;
    }

    @Override
    public AuthoredUser getAuthoredUser() {
        return authoredUser;
    }

    public void setHasException(final Boolean hasException) {
        this.hasException = hasException;
    }

    public Boolean getHasException() {
        return hasException;
    }
}
