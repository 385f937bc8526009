package com.drarenor.athena.atmc.common.service.backlog;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;

import java.util.Map;

/**
 * BacklogActionCreateService
 */
public interface BacklogActionCreateService {
    Object getEditActions(AuthoredUser authoredUser, Long longValue, boolean booleanValue, PtmWorkItemRecordBO ptmWorkItemRecordBO);
    Map<String ,Object> getEditActions(AuthoredUser user, Long backlogId, boolean booleanValue);
    Object getViewActions(long taskId, String tmActivityId);
    Object getViewActions(long taskId, String tmActivityId, long longValue);
    Object getEditActionsV2(Long workItemId, Long backlogId);
}
