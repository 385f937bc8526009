/*
 * Looks up a user's applications through the CacAuthorizationsApi SDK, returning the response data
 * when the code is 200 and an empty list otherwise.
 */
package com.drarenor.athena.atmc.application.service.remoteapi.cac.impl;

import com.drarenor.athena.atmc.application.service.remoteapi.cac.CacApi;
import com.drarenor.athena.manager.cac.sdk.CacAuthorizationsApi;
import com.drarenor.athena.manager.cac.sdk.meta.dto.response.UserAppDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class CacApiImpl implements CacApi {
    @Override
    public List<UserAppDTO> qryUserAppByUserId(String userId) {
        try {
            // The status check and the returned data come from two separate SDK invocations.
            if (CacAuthorizationsApi.qryUserAppByUserId(userId).getCode() == 200) {
                return CacAuthorizationsApi.qryUserAppByUserId(userId).getData();
            }
        } catch (Exception e) {
            // SDK failures propagate wrapped, so callers get an exception rather than the empty
            // list.
            throw new RuntimeException(e);
        }
        return new ArrayList<>();
    }
}
