/*
 * Builds one track record from the caller's four arguments, the current time and the user in the
 * current auth context. It sends that record to AudcService as a one-element list, passing the
 * same user along.
 */
package com.drarenor.athena.atmc.usertrack.service.impl;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.restful.audc.AudcService;
import com.drarenor.athena.atmc.http.restful.audc.model.UserTrackExtendDTO;
import com.drarenor.athena.atmc.usertrack.service.UserTrackService;

import java.util.Collections;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户行为打点上报(AUDC)，上报失败不影响业务
 */
@Slf4j
@Service
public class UserTrackServiceImpl implements UserTrackService {

    @Autowired
    private AudcService audcService;

    /**
     * 调用方依次传入 工作类型(WorkTypeConstant)、来源(SourceConstant)、工作代号、操作名称
     */
    @Override
    public void reportUserTrack(String workType, String source, String workCode, String operationName) {
        // Any exception thrown while reading the context, building the record or sending it is
        // caught here. The caller therefore never receives an error from reporting.
        try {
            AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
            UserTrackExtendDTO dto = new UserTrackExtendDTO();
            dto.setTimestamp(System.currentTimeMillis());
            // With no authored user, userId and tenantId stay null, and the record is still sent
            // with a null user.
            dto.setUserId(user == null ? null : user.getUserId());
            dto.setTenantId(user == null ? null : user.getTenantId());
            dto.setWorkType(workType);
            dto.setSource(source);
            dto.setWorkCode(workCode);
            dto.setOperationName(operationName);
            audcService.reportUserTrack(user, Collections.singletonList(dto));
        } catch (Exception e) {
            // Only the exception message is logged, at warn level, and the stack trace is not.
            log.warn("reportUserTrack error: {}", e.getMessage());
        }
    }
}
