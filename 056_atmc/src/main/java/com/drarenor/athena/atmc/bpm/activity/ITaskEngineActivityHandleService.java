/*
 * Declares handling of changed BPM activity steps and closing an activity for a user, with the
 * close returning a string result.
 */
package com.drarenor.athena.atmc.bpm.activity;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.bpm.domain.BpmActivityClosedDTO;
import com.drarenor.athena.atmc.common.domain.bpm.BpmActivityStepDTO;

import java.util.List;

/**
 * ITaskEngineActivityHandleService
 */
public interface ITaskEngineActivityHandleService {
    void changed(List<BpmActivityStepDTO> bpmActivityStepDTOList);
    String closeActivity(BpmActivityClosedDTO bpmActivityClosedDTO, AuthoredUser user);
}
