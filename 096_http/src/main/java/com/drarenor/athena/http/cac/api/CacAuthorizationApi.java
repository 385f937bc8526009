package com.drarenor.athena.http.cac.api;

import java.util.Set;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * CAC 授权接口
 */
@FeignClient(name = "cacAuthorizationApi", url = "${module.cac.domain}")
public interface CacAuthorizationApi {

    /**
     * 租户下该用户已授权且启用的应用编码
     */
    @GetMapping("/api/cac/v4/authorizations/current/user/apps")
    Set<String> fetchEnabledAppCodes(@RequestHeader("digi-middleware-auth-app") String appToken,
                                     @RequestHeader("digi-middleware-auth-user") String token,
                                     @RequestParam("tenantId") String tenantId,
                                     @RequestParam("userId") String iamUserId);
}
