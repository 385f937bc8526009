package com.drarenor.athena.atmc.common.service.backlog;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

import java.util.Map;

/**
 * BpmBacklogActionCreateService
 */
public interface BpmBacklogActionCreateService {
    Map<String, Object> getEditActions(AuthoredUser user, Long backlogId, Boolean booleanValue);
    /**
     * Reassigns the given workitem on behalf of authoredUser.
     */
    void reassignTask(BpmActivityWorkitem bpmActivityWorkitem, String string1, String string2, AuthoredUser authoredUser);
    Object getViewActions(long taskId, String tmActivityId);
}
