/*
 * Calls the GMC service with hutool HTTP: one GET reads the goods mapping for an app code, and one
 * POST creates or updates a goods entry from an app code and name. Every request carries a JSON
 * content type and the configured app token. The POST also needs a user token, which it first
 * obtains from DeployerServiceIamApiHelper for the given tenant. Any non-200 status becomes a
 * BusinessException carrying the response body.
 */
package com.drarenor.athena.athena_deployer_service.http.gmc;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.http.iam.DeployerServiceIamApiHelper;
import com.drarenor.athena.base.BusinessException;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * GMC 商品接口
 */
@Slf4j
@Component
public class GmcApiHelper {

    /**
     * The {} placeholder is filled by StrUtil.format with the app code before the GMC domain is
     * prefixed.
     */
    private static final String GOODS_INFO = "/api/gmc/v2/goods/mappings?code={}";

    private static final String COMMODITY_DEPLOY = "/api/cloudgoods/auto/deploy";

    @Value("${module.gmc.domain}")
    private String gmcUrl;

    @Value("${rest-url.appToken}")
    private String appToken;

    @Autowired
    private DeployerServiceIamApiHelper iamApiHelper;

    /**
     * 查询应用对应的商品信息（含 id、modules）
     */
    public JSONObject getGmcInfo(String appCode) {
        String url = gmcUrl + StrUtil.format(GOODS_INFO, appCode);
        HttpResponse response = HttpUtil.createGet(url).addHeaders(headers(null)).execute();
        if (response.getStatus() != 200) {
            throw new BusinessException("查询gmc商品信息失败:" + response.body());
        }
        JSONObject body = JSON.parseObject(response.body());
        // Returns the data object when the reply wraps one, otherwise the whole body; a data key
        // holding null returns null.
        return body.containsKey("data") ? body.getJSONObject("data") : body;
    }

    /**
     * 以应用 code、名称创建（已存在时更新）商品
     */
    public void createOrUpdateGmcCommodity(String appCode, String appName, String tenantId) {
        // The token is fetched before the request is built, so a failed IAM login throws before
        // GMC is contacted.
        String token = iamApiHelper.getIamIntegrationToken(tenantId);
        JSONObject param = new JSONObject();
        param.put("code", appCode);
        param.put("name", appName);
        HttpResponse response = HttpUtil.createPost(gmcUrl + COMMODITY_DEPLOY).addHeaders(headers(token))
                .body(param.toJSONString()).execute();
        log.info("createOrUpdateGmcCommodity response:{}", response.body());
        if (response.getStatus() != 200) {
            throw new BusinessException("创建gmc商品失败:" + response.body());
        }
    }

    private Map<String, String> headers(String token) {
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("digi-middleware-auth-app", appToken);
        // The user header is sent only when a token is passed, so getGmcInfo authenticates with
        // the app token alone.
        if (token != null) {
            header.put("digi-middleware-auth-user", token);
        }
        return header;
    }
}
