/*
 * Contract for the flow-engine side of backlog actions: edit actions by backlog id, view actions
 * by task and activity, and reassigning a workitem to a new performer with a comment.
 */
package com.drarenor.athena.atmc.common.service.backlog;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

import java.util.Map;

/**
 * BpmBacklogActionCreateService
 */
public interface BpmBacklogActionCreateService {
    Map<String, Object> getEditActions(AuthoredUser user, Long backlogId, Boolean booleanValue);
    void reassignTask(BpmActivityWorkitem bpmActivityWorkitem, String newPerformerId, String comment, AuthoredUser authoredUser);
    Object getViewActions(long taskId, String tmActivityId);
}
