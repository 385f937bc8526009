/*
 * Gateway contract for running an Action through BPM.
 */
package com.drarenor.athena.atdm.action.gateway;

import com.drarenor.athena.atdm.datasource.domain.Action;

public interface BpmService {
    void execute(Action action);
}
