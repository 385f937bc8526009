/*
 * Contract for flow-engine project cards: the card itself and its abstract, both for a user and
 * project id (the abstract optionally with history), plus activity data for a task.
 */
package com.drarenor.athena.atmc.common.service.project;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.Task;

import java.util.Map;

/**
 * BpmCommonProjectHandleService
 */
public interface BpmCommonProjectHandleService {
    Map getProjectCardSelf(AuthoredUser user, long projectId);
    Map getProjectCardSelfAbstract(AuthoredUser user, long projectId, boolean needHistoryInfo);
    Map getActivityData(Task task);
}
