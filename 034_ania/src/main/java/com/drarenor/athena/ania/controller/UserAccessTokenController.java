/*
 * Exposes one GET endpoint that hands the optional refresh query parameter to
 * AlibabaAccessTokenComponent and returns that component's ResultBean of token data as is.
 */
package com.drarenor.athena.ania.controller;

import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.service.token.AlibabaAccessTokenComponent;

import io.swagger.annotations.Api;

import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户全局认证密钥
 */
@RestController
@RequestMapping("/ania/access")
@Api(value = "用户全局认证密钥")
public class UserAccessTokenController {

    private static final Logger log = LoggerFactory.getLogger(UserAccessTokenController.class);

    @Resource
    private AlibabaAccessTokenComponent alibabaAccessTokenComponent;

    /**
     * 获取AccessToken
     * @param refresh
     * @return
     */
    @GetMapping(value = "/token")
    public ResultBean<Map<String, Object>> createAccessToken(String refresh) {
        // refresh is bound from the query string by name, so a request without it passes null.
        // What refresh changes is decided inside getAccessToken, not here.
        return alibabaAccessTokenComponent.getAccessToken(refresh);
    }
}
