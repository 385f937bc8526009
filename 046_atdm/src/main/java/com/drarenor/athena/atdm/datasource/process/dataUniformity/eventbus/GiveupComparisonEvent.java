/*
 * Event wrapping the comparison tasks to give up and a batch request map, paired with the user
 * they are given up for.
 */
package com.drarenor.athena.atdm.datasource.process.dataUniformity.eventbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.enentbus.EventBase;

/**
 * 放弃数据对比任务的事件
 */
public class GiveupComparisonEvent extends EventBase<GiveupComparisonEventDTO> {
    AuthoredUser authoredUser;

    public GiveupComparisonEvent(GiveupComparisonEventDTO giveupComparisonEventDTO, AuthoredUser authoredUser) {
        // As in the uniformity event, the base gets an empty first argument.
        super("", giveupComparisonEventDTO);
        this.authoredUser = authoredUser;
    }

    public AuthoredUser getAuthoredUser() {
        return authoredUser;
    }
}
