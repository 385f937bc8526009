/*
 * Exchanges the request's code, tenantId and appId for a token through IamHelper, then redirects
 * the caller to a page that carries that token. The target is picked by User-Agent: "Windows" or
 * "Macintosh" means desktop, and "Mobile" means mobile. On the desktop path, the token, fixed
 * channelSource and sourceType values, and the original query string all go onto the web URI. On
 * the mobile path, only the token is added to the mobile URI. When no token is obtained, desktop
 * callers go to the web login-error page with errorType=2, and mobile callers go to the bare
 * mobile URI. Each matched branch writes the response through sendRedirect and returns null.
 */
package com.drarenor.athena.ania.controller.router;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.ania.helper.IamHelper;

import io.swagger.annotations.Api;
import io.swagger.v3.oas.annotations.Operation;

import java.io.IOException;
import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(value = "router")
@RequestMapping("/ania/router")
public class RouterController {

    private final static Logger log = LoggerFactory.getLogger(RouterController.class);

    @Autowired
    private EnvProperties envProperties;
    @Resource
    private IamHelper iamHelper;

    /**
     * The placeholders are filled in this order: base URI, token, channelSource, sourceType.
     * urlWithForm then appends the remaining query parameters after them.
     */
    private static final String REDIRECT_LOGIN_URL_TEMPLATE = "%s?token=%s&channelSource=%s&sourceType=%s";
    private static final String MOBILE_REDIRECT_URL_TEMPLATE = "%s?token=%s";
    private static final String HOME_PAGE_REDIRECT_TEMPLATE = "%s";

    @Operation(method = "routingDistribution", description = "路由分发")
    @GetMapping("/routingDistribution")
    public ResponseEntity<?> routingJudgment(HttpServletRequest request, String code, String assistantCode, String appId, String tenantId,
                                             HttpServletResponse response) throws IOException {
        log.info("RouterController.routingJudgment.param code:{},tenantId:{},appId:{}", code, tenantId, appId);

        // 获取 User-Agent 头信息以确定操作系统类型
        String userAgent = request.getHeader("User-Agent");

        // 获取当前页面的路由信息
        String currentRoute = String.valueOf(request.getRequestURL());

        // 获取用户身份验证信息
        String userId = request.getParameter("userId");

        // The desktop check comes first, so a User-Agent containing both "Macintosh" and "Mobile"
        // is handled as PC.
        if (userAgent != null && (userAgent.contains("Windows") || userAgent.contains("Macintosh"))) {
            handlePcLogin(request, code, tenantId, appId, assistantCode, response);
        } else if (userAgent != null && userAgent.contains("Mobile")) {
            String url = handleMobileTask(request, code, tenantId, appId, assistantCode, response);
            // handleMobileTask has already redirected when it returns null
            if (url != null) {
                response.sendRedirect(url);
            }
        }
        return null; // 处理不满足条件的情况
    }

    private ResponseEntity<?> handlePcLogin(HttpServletRequest request, String code, String tenantId, String appId, String assistantCode, HttpServletResponse response) throws IOException {
        // 获取 token
        ResponseEntity<JSONObject> respEntity = iamHelper.getJsonObjectResponseEntity(code, tenantId, appId);
        // Each check guards the next one. A null entity, a non-200 status or a missing body all
        // fall through to the error redirect instead of throwing.
        if (Objects.nonNull(respEntity) && respEntity.getStatusCode() == HttpStatus.OK && respEntity.getBody() != null) {
            String token = respEntity.getBody().getString("token");
            // isNotEmpty rejects both a missing "token" key, for which fastjson's getString gives
            // null, and an empty string.
            if (StringUtils.isNotEmpty(token)) {
                // 如果有效，重定向到指定页面
                String redirectUrl = HttpUtil.urlWithForm(
                        String.format(REDIRECT_LOGIN_URL_TEMPLATE, envProperties.getAniaWebUri(), token, "nana", "weCom"),
                        request.getQueryString(),
                        CharsetUtil.CHARSET_UTF_8,
                        false
                );
                response.sendRedirect(redirectUrl);
                log.info("Authorization successful, redirecting to details.");
                return null;
            }
        }
        // 如果授权无效，重定向到登录错误页
        redirectToHomePage(response, envProperties.getAniaWebUri() + "/login/login-error?errorType=2");
        return null;
    }

    private void redirectToHomePage(HttpServletResponse response, String uri) throws IOException {
        String homePageUrl = String.format(HOME_PAGE_REDIRECT_TEMPLATE, uri);
        response.sendRedirect(homePageUrl);
        log.info("Authorization failed, redirecting to home page.");
    }

    private String handleMobileTask(HttpServletRequest request, String code, String tenantId, String appId, String assistantCode, HttpServletResponse response) throws IOException {
        ResponseEntity<JSONObject> respEntity = iamHelper.getJsonObjectResponseEntity(code, tenantId, appId);
        if (respEntity.getStatusCode() == HttpStatus.OK && respEntity.getBody() != null) {
            String token = respEntity.getBody().getString("token");
            if (StringUtils.isNotEmpty(token)) {
                // Unlike the desktop path, only the token is sent here. The request's other query
                // parameters are not forwarded to the mobile page.
                String redirectUrl = String.format(MOBILE_REDIRECT_URL_TEMPLATE, envProperties.getMobileUri(), token);
                response.sendRedirect(redirectUrl);
                log.info("Authorization successful, redirecting to details.");
                return null;
            }
        }
        // 重定向到首页
        redirectToHomePage(response, envProperties.getMobileUri());
        return null;
    }
}
