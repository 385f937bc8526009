/*
 * Declares identity checks run before submitting a BPM backlog, a PTM backlog or a PTM project,
 * plus a check of whether the user proxies a performer.
 */
package com.drarenor.athena.atmc.backlog.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

/**
 * BacklogAuthorityService
 */
public interface BacklogAuthorityService {
    void validateSubmitIdentity(AuthoredUser user, Long backlogId);
    void validatePtmSubmitIdentity(AuthoredUser user, Long backlogId);
    void validatePtmProjectSubmitIdentity(AuthoredUser user, Long projectCardId);
    boolean isProxy(AuthoredUser currentUser, String performerId);
}
