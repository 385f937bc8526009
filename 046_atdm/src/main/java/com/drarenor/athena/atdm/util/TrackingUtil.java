/*
 * Builds one user-track record from the current authenticated user plus the given type, code and
 * operation, and sends it as a single-item list through AudcService.
 */
package com.drarenor.athena.atdm.util;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atdm.action.dto.audc.UserTrackExtendDTO;
import com.drarenor.athena.atdm.action.gateway.AudcService;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import java.util.Collections;

/**
 * 用户行为打点上报(AUDC)
 */
@Slf4j
@Component
public class TrackingUtil {

    @Autowired
    private AudcService audcService;

    public void reportUserTrack(String type, String code, String operation) {
        try {
            // The context may hold no user; the record then carries null user and tenant ids
            // instead of failing.
            AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
            UserTrackExtendDTO dto = new UserTrackExtendDTO();
            // The timestamp is epoch milliseconds taken when the report is built.
            dto.setTimestamp(System.currentTimeMillis());
            dto.setUserId(user == null ? null : user.getUserId());
            dto.setTenantId(user == null ? null : user.getTenantId());
            dto.setWorkType(type);
            dto.setWorkCode(code);
            dto.setOperationName(operation);
            audcService.reportUserTrack(user, Collections.singletonList(dto));
        } catch (Exception e) {
            // Any Exception, whether from the auth context, DTO building or the remote call, is
            // only logged at warn level and does not reach the caller.
            log.warn("reportUserTrack error: {}", e.getMessage());
        }
    }
}
