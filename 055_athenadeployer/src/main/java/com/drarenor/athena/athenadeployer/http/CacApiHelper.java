/*
 * Queries the CAC service for the tenants authorized on a goods code. The URL is the configured
 * CAC domain followed by a formatted path. The GET sends the app token and the caller's user token
 * as middleware auth headers. The data field of the JSON reply is parsed into TenantUser objects,
 * and any reply without that field fails with an exception.
 */
package com.drarenor.athena.athenadeployer.http;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.config.ModuleConfig;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * CAC 授权中心接口
 */
@Slf4j
@Component
public class CacApiHelper {

    private static final String GOODS_TENANTS_URL = "/api/cac/v4/authorizations/goods/%s/tenants";

    @Autowired
    private ModuleConfig moduleConfig;

    /**
     * Resolves to an empty string when the appToken property is missing, because of the colon
     * default.
     */
    @Value("${appToken:}")
    private String appToken;

    /**
     * 已授权该商品的租户
     */
    public List<TenantUser> getTenantByGoodsCode(String token, String goodsCode) {
        // For goodsCode G the path becomes /api/cac/v4/authorizations/goods/G/tenants, appended to
        // the configured domain.
        String url = moduleConfig.getCac().getDomain() + String.format(GOODS_TENANTS_URL, goodsCode);
        String response = HttpUtil.createGet(url)
                .header("digi-middleware-auth-app", appToken)
                .header("digi-middleware-auth-user", token)
                .execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        // A null parse result, or a reply with no data key, becomes a BusinessException that
        // carries the raw body for diagnosis.
        if (responseObj == null || !responseObj.containsKey("data")) {
            throw new BusinessException("查询商品" + goodsCode + "的授权租户失败:" + response);
        }
        return JSON.parseArray(responseObj.getString("data"), TenantUser.class);
    }
}
