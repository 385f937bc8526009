/*
 * Remote API contract that lists the user's applications, looked up by user id.
 */
package com.drarenor.athena.atmc.application.service.remoteapi.cac;

import com.drarenor.athena.manager.cac.sdk.meta.dto.response.UserAppDTO;

import java.util.List;

/**
 * CacApi
 */
public interface CacApi {
    List<UserAppDTO> qryUserAppByUserId(String userId);
}
