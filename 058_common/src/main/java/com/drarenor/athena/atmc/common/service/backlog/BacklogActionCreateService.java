/*
 * Contract for building a backlog card's edit and view actions. Edit actions come back as a map
 * and can be requested by workitem together with its PTM record, by one backlog id, or for a list
 * of backlog maps. View actions are requested by task and activity, optionally narrowed to one
 * backlog.
 */
package com.drarenor.athena.atmc.common.service.backlog;

import java.util.List;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;

import java.util.Map;

/**
 * BacklogActionCreateService
 */
public interface BacklogActionCreateService {
    Map<String,Object> getEditActions(AuthoredUser authoredUser, Long workItemId, boolean booleanValue, PtmWorkItemRecordBO ptmWorkItemRecordBO);
    Map<String ,Object> getEditActions(AuthoredUser user, Long backlogId, Boolean booleanValue);
    Map<String, Object> getEditActions(AuthoredUser user, List<Map<String, Object>> backlogList, boolean booleanValue);
    Object getViewActions(long taskId, String tmActivityId);
    Object getViewActions(long taskId, String tmActivityId, long backlogId);
    Map<String,Object> getEditActionsV2(Long workItemId, Long backlogId);
}
