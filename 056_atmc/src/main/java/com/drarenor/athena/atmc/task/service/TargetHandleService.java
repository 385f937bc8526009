/*
 * Fetches every task target for mobile from a user and an untyped condition map.
 */
package com.drarenor.athena.atmc.task.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.Map;

/**
 * TargetHandleService
 */
public interface TargetHandleService {
    Object getAllTaskTargetForMobile(AuthoredUser user, Map<String,Object> condition);
}
