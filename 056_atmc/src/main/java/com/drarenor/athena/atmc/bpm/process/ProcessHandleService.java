/*
 * Handles one BPM process state change for a given user; BpmListenerServiceImpl calls it once per
 * process in a message.
 */
package com.drarenor.athena.atmc.bpm.process;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.bpm.domain.BpmProcessDTO;

/**
 * ProcessHandleService
 */
public interface ProcessHandleService {
    void processStateChanged(BpmProcessDTO bpmProcessDTO, AuthoredUser user);
}
