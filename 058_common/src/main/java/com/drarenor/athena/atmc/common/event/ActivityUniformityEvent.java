/*
 * Wraps an ActivityUniformityModel as an event whose type is always TASK_CONSISTENCY_BK. It adds
 * the acting user, which the base class cannot supply, and an exception flag.
 */
package com.drarenor.athena.atmc.common.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.enums.EventTypeEnum;
import com.drarenor.athena.atmc.common.event.model.ActivityUniformityModel;

public class ActivityUniformityEvent extends AtmcBaseEvent<ActivityUniformityModel>{

    AuthoredUser authoredUser;
    /**
     * The constructors never set this flag, so it stays null until setHasException is called.
     */
    private Boolean hasException;
    /**
     * Skips the base null check, so content, type, operator type and user all stay null.
     */
    public ActivityUniformityEvent(){

    }

    public ActivityUniformityEvent(ActivityUniformityModel data, OperatorType operatorType, AuthoredUser authoredUser) {
        // A null operatorType throws NullPointerException at name(), and a null data is rejected
        // by the base constructor.
        super(EventTypeEnum.TASK_CONSISTENCY_BK, operatorType.name(), data);
        this.authoredUser = authoredUser;
    }

    @Override
    public AuthoredUser getAuthoredUser() {
        return this.authoredUser;
    }

    public void setHasException(final Boolean hasException) {
        this.hasException = hasException;
    }

    public Boolean getHasException() {
        return this.hasException;
    }

}
