/*
 * Updates or closes backlogs for a BPM process on behalf of a user, or closes backlogs by process
 * serial number.
 */
package com.drarenor.athena.atmc.backlog;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.BpmProcess;

/**
 * TraceBacklogService
 */
public interface TraceBacklogService {
    void updateBacklogState(AuthoredUser user, BpmProcess bpmProcess);
    void tryCloseBacklog(AuthoredUser user, BpmProcess bpmProcess);
    void closeBacklog(String processSerialNumber);
}
