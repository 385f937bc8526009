package com.drarenor.athena.atmc.common.service.project;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.Task;

import java.util.Map;

/**
 * CommonProjectHandleService
 */
public interface CommonProjectHandleService {
    Object getProjectCardSelf(AuthoredUser user, long projectId);
    Object getProjectCardSelfAbstract(AuthoredUser user, long projectId, boolean needHistoryInfo);
    Map getActivityData(Task task);
}
