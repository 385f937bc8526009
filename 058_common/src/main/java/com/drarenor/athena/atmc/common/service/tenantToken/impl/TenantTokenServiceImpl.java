/*
 * Returns a tenant's virtual token, first from Redis under the prefix plus tenant id, otherwise
 * from the tenant service, caching what that returns. An empty response, a response with no
 * "token" field or any exception gives null, and exceptions are logged as warnings.
 */
package com.drarenor.athena.atmc.common.service.tenantToken.impl;

import com.drarenor.athena.atmc.common.service.tenantToken.TenantTokenService;
import com.drarenor.athena.atmc.http.restful.iam.TenantService;

import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class TenantTokenServiceImpl implements TenantTokenService {

    private static final Logger log = LoggerFactory.getLogger(TenantTokenServiceImpl.class);
    private final String TENANT_VIRTUAL_TOKEN_PREFIX = "atmc:cache:tenant:virtualToken:";

    @Autowired
    private TenantService tenantService;
    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Override
    public String queryVirtualToken(String tenantId) {
        try {
            // 1.缓存获取
            String virtualToken = getCacheVirtualToken(tenantId);
            // An empty cached string counts as a miss, so the service is called again.
            if (!StringUtils.isEmpty(virtualToken)) {
                return virtualToken;
            }

            // 2.接口调用
            JSONObject apiResult = tenantService.queryApiVirtualToken(tenantId);
            // A null response throws here and is caught below, so the method returns null.
            if (!apiResult.isEmpty() && apiResult.containsKey("token")) {
                long virtualExpireInitial = apiResult.getLong("tokenExpiresIn");
                // Expiry values under 10000 are used as they are and larger ones are cut to a
                // tenth; the result is then read as milliseconds. For example 3600000 becomes
                // 360000, then 360 seconds, while 5000 stays 5000, then 5 seconds.
                long cacheExpire = virtualExpireInitial < 10000 ? virtualExpireInitial : virtualExpireInitial/10;

                virtualToken = apiResult.getString("token");
                stringRedisTemplate.opsForValue()
                        .set(TENANT_VIRTUAL_TOKEN_PREFIX + tenantId, virtualToken, cacheExpire/1000, TimeUnit.SECONDS);
                return virtualToken;
            }
            return null;
        } catch (Exception e) {
            log.warn("QueryVirtualToken error", e);
            return null;
        }
    }

    private String getCacheVirtualToken(String tenantId) {
        String virtualTokenKey = TENANT_VIRTUAL_TOKEN_PREFIX + tenantId;
        // Only an explicit false skips the read; if hasKey returns null the get still runs and
        // returns null for a missing key.
        if (Boolean.FALSE.equals(stringRedisTemplate.hasKey(virtualTokenKey))) {
            return null;
        }
        return stringRedisTemplate.opsForValue().get(virtualTokenKey);
    }
}
