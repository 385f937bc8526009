/*
 * Event carrying the backlog id, submitted data and activity id for a data uniformity check,
 * together with the user it runs for.
 */
package com.drarenor.athena.atdm.datasource.process.dataUniformity.eventbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.enentbus.EventBase;

/**
 * 数据一致性对比事件
 */
public class DataUniformityEvent extends EventBase<DataUniformityEventDTO> {
    AuthoredUser authoredUser;

    public DataUniformityEvent(DataUniformityEventDTO dataUniformityEventDTO, AuthoredUser authoredUser) {
        // The base constructor always gets an empty string as its first argument.
        super("", dataUniformityEventDTO);
        this.authoredUser = authoredUser;
    }

    public AuthoredUser getAuthoredUser() {
        return authoredUser;
    }
}
