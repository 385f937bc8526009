/*
 * Calls GMC commodity endpoints. The caller passes the full endpoint URL with each call. Each
 * public method posts the request as JSON with the app and user tokens as headers, then parses the
 * response body into a GmcResultDto. The only difference between the three methods is the generic
 * type of data.
 */
package com.drarenor.athena.integration.assembly.gmc.api;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.integration.assembly.gmc.dto.commodity.CreateCommodityRequest;
import com.drarenor.athena.integration.assembly.gmc.dto.commodity.GmcResultDto;
import com.drarenor.athena.integration.assembly.gmc.dto.commodity.UpdateCommodityRequest;
import com.drarenor.athena.integration.assembly.gmc.dto.commodity.UpdateModulesRequest;

import org.springframework.stereotype.Component;

/**
 * GMC 商品接口，url 为各环境的完整地址
 */
@Component
public class GmcCommodityApi {

    /**
     * The anonymous TypeReference subclass keeps the generic argument at runtime, so data is
     * parsed as Boolean rather than left as a raw JSON value.
     */
    public GmcResultDto<Boolean> createCommodity(String url, String appToken, String token, CreateCommodityRequest request) {
        return JSON.parseObject(post(url, appToken, token, request), new TypeReference<GmcResultDto<Boolean>>() {
        });
    }

    public GmcResultDto<Void> updateModule(String url, String appToken, String token, UpdateModulesRequest request) {
        return JSON.parseObject(post(url, appToken, token, request), new TypeReference<GmcResultDto<Void>>() {
        });
    }

    public GmcResultDto<Void> updateCommodity(String url, String appToken, String token, UpdateCommodityRequest request) {
        return JSON.parseObject(post(url, appToken, token, request), new TypeReference<GmcResultDto<Void>>() {
        });
    }

    /**
     * The request object is serialised with fastjson, so null fields are dropped from the body.
     * The two tokens go in headers rather than the body.
     */
    private String post(String url, String appToken, String token, Object request) {
        return HttpUtil.createPost(url)
                .header("Content-Type", "application/json")
                .header("digi-middleware-auth-app", appToken)
                .header("digi-middleware-auth-user", token)
                .body(JSON.toJSONString(request))
                .execute().body();
    }
}
