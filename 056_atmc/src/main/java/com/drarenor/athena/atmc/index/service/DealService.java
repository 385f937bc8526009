/*
 * Per-user operations for a client id: a hover list, a red-dot query returning a boolean and a
 * red-dot click returning an int.
 */
package com.drarenor.athena.atmc.index.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.index.data.resp.IndexDealResp;

/**
 * DealService
 */
public interface DealService {
    IndexDealResp hoverList(AuthoredUser user, String clientId);
    boolean redDotQuery(AuthoredUser user, String clientId);
    int redDotClick(AuthoredUser user, String clientId);
}
