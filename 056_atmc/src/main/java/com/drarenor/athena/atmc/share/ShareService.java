/*
 * One method issues a sharing code for a task type and id; the other resolves a code, task id and
 * type into a SharingTaskDTO.
 */
package com.drarenor.athena.atmc.share;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.share.domain.SharingTaskDTO;

/**
 * ShareService
 */
public interface ShareService {
    String createSharingCode(AuthoredUser authoredUser, String taskType, Long taskId);
    SharingTaskDTO resolveSharingCode(AuthoredUser curUserInfo, String sharingCode, String taskId, String type);
}
