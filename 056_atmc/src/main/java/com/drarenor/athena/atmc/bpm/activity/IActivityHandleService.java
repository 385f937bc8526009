/*
 * Declares the operations for applying a list of activity step changes and for closing an
 * activity; closeActivity returns a String and has two overloads, one of which also takes a list
 * of activity workitems.
 */
package com.drarenor.athena.atmc.bpm.activity;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.bpm.domain.BpmActivityClosedDTO;
import com.drarenor.athena.atmc.common.domain.bpm.BpmActivityStepDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

import java.util.List;

public interface IActivityHandleService {
    void changed(List<BpmActivityStepDTO> message);

    String closeActivity(BpmActivityClosedDTO dto, AuthoredUser user, List<BpmActivityWorkitem> bpmActivityWorkitemList);

    String closeActivity(BpmActivityClosedDTO dto, AuthoredUser user);
}
