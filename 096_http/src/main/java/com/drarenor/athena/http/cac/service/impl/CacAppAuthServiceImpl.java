/*
 * Implements AppAuthService by passing the authorized-app query straight to the CAC Feign client
 * and turning any failure into a BusinessException.
 */
package com.drarenor.athena.http.cac.service.impl;

import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.http.cac.api.CacAuthorizationApi;
import com.drarenor.athena.http.cac.service.AppAuthService;

import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class CacAppAuthServiceImpl implements AppAuthService {

    private final CacAuthorizationApi cacAuthorizationApi;

    @Override
    public Set<String> findAuthAppCodes(String appToken,String token, String tenantId, String iamUserId) {
        // Catches every Exception, logs the tenant ID, user ID and message, then rethrows it as a
        // BusinessException, so callers only have one exception type to handle.
        try {
            return cacAuthorizationApi.fetchEnabledAppCodes(appToken,token, tenantId, iamUserId);
        } catch (Exception e) {
            log.error("查询用户授权应用异常：tenantId:{},iamUserId：{}，msg:{}", tenantId, iamUserId, e.getMessage());
            throw new BusinessException("查询用户授权应用异常!msg:" + e.getMessage());
        }
    }
}
