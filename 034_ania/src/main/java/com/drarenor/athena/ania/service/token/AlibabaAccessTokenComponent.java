/*
 * Obtains Alibaba Cloud NLS access tokens and serves them through the inherited getToken, with
 * token state kept in Redis under a fixed key. getTokenAction is the fetch step; it requests a
 * fresh token from the NLS endpoint using the configured credentials. getAccessToken is the public
 * entry and returns the token with its expiry time wrapped in a ResultBean.
 */
package com.drarenor.athena.ania.service.token;

import com.alibaba.nls.client.AccessToken;
import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.service.token.base.impl.BaseTokenService;
import com.drarenor.athena.ania.service.token.base.impl.RedisTokenConfigImpl;
import com.drarenor.athena.appcore.exception.BusinessException;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 获取阿里云NLS的访问凭证
 */
@Component
public class AlibabaAccessTokenComponent extends BaseTokenService {
    private static final Logger log = LoggerFactory.getLogger(AlibabaAccessTokenComponent.class);

    @Value("${alibaba.accessKeyId}")
    private String accessKeyId;

    @Value("${alibaba.accessKeySecret}")
    private String accessKeySecret;

    @Value("${alibaba.nlsDomain:nls-meta.cn-shanghai.aliyuncs.com}")
    private String nlsDomain;


    public AlibabaAccessTokenComponent(StringRedisTemplate redisTemplate) {
        // Token storage is a RedisTokenConfigImpl bound to the ASA:ALIBABA_ACCESS_TOKEN key, set
        // in the constructor so it exists before any getToken call.
        super.setTokenConfig(new RedisTokenConfigImpl(redisTemplate, "ASA:ALIBABA_ACCESS_TOKEN"));
    }

    @Override
    protected Pair<String, Long> getTokenAction() throws com.drarenor.athena.appcore.exception.BusinessException {
        try {
            AccessToken accessToken = new AccessToken(accessKeyId, accessKeySecret, nlsDomain, "cn-shanghai", "2019-02-28");
            accessToken.apply();
            String token = accessToken.getToken(); // 获取Access token
            long expireTime = accessToken.getExpireTime(); //获取刷新过期时间
            Instant instant = Instant.now();
            long currentTimeInSeconds = instant.getEpochSecond();  //获取当前时间戳（秒）
            // The second value is the remaining lifetime in seconds: an expiry epoch of 5000 at
            // current second 1400 gives 3600.
            return Pair.of(token, expireTime - currentTimeInSeconds);
        } catch (Exception ex) {
            // Any SDK or network failure is rethrown as a BusinessException.
            throw BusinessException.create(ex);
        }
    }

    /**
     * 获取token
     */
    public ResultBean<Map<String, Object>> getAccessToken(String refresh) {
        try {
            // Only the exact string force requests a refresh; null or any other value uses the
            // normal getToken path.
            String token = super.getToken("force".equals(refresh));
            if (StringUtils.isNotBlank(token)) {
                Long expiredTime = super.getTokenConfig().tokenExpiredTime();
                Map<String, Object> accessToken = new HashMap<>();
                accessToken.put("token", token);
                accessToken.put("expireTime", expiredTime);
                return ResultBean.success(0, accessToken);
            } else {
                return ResultBean.fail("access token blank");
            }
        } catch (Exception e) {
            return ResultBean.fail("access token failed");
        }
    }
}
