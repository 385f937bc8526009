/*
 * Routes an incoming GET to a login page chosen by the caller's User-Agent. Desktop browsers,
 * identified by "Windows" or "Macintosh", go to the login path under the web URI. Mobile clients
 * go to the same path under the mobile URI. In both cases the request's original query string is
 * appended to the redirect, so parameters such as tenantId and appId reach the login page
 * unchanged. The response is written through sendRedirect and the endpoint returns null, so Spring
 * adds no body of its own. A User-Agent that is missing or matches neither check gets no redirect.
 */
package com.drarenor.athena.ania.controller.router;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.http.HttpUtil;

import com.drarenor.athena.ania.env.EnvProperties;

import io.swagger.annotations.Api;
import io.swagger.v3.oas.annotations.Operation;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(value = "router")
@RequestMapping("/ania/dingrouter")
public class DingdingRouterController {
    private final static Logger log = LoggerFactory.getLogger(DingdingRouterController.class);

    @Autowired
    private EnvProperties envProperties;
    /**
     * The trailing '?' leaves the login URL ready for the forwarded query string to be appended
     * directly.
     */
    private static final String REDIRECT_LOGIN_URL_TEMPLATE = "%s/login/dingtalk-login?";
    private static final String HOME_PAGE_REDIRECT_TEMPLATE = "%s";

    @Operation(method = "routingDistribution", description = "路由分发")
    @GetMapping("/routingDistribution")
    public ResponseEntity<?> routingJudgment(HttpServletRequest request, String assistantCode, String appId, String tenantId,
                                             HttpServletResponse response) throws IOException {
        String queryString = request.getQueryString();
        log.info("queryString:{}", queryString);
        log.info("DingdingRouterController.routingJudgment.param tenantId:{},appId:{},assistantCode:{}", tenantId, appId, assistantCode);

        String userAgent = request.getHeader("User-Agent");
        String userId = request.getParameter("userId");

        // The desktop test runs first, so a User-Agent that contains both "Macintosh" and "Mobile"
        // takes the PC path.
        if (userAgent != null && (userAgent.contains("Windows") || userAgent.contains("Macintosh"))) {
            handlePcLogin(request, assistantCode, appId, tenantId, response);
        } else if (userAgent != null && userAgent.contains("Mobile")) {
            String url = handleMobileTask(request, assistantCode, appId, tenantId, response);
            // handleMobileTask has already redirected when it returns null
            if (url != null) {
                response.sendRedirect(url);
            }
        }
        return null; // 处理不满足条件的情况
    }

    private ResponseEntity<?> handlePcLogin(HttpServletRequest request, String assistantCode, String appId, String tenantId, HttpServletResponse response) throws IOException {
        // urlWithForm appends the request's query string to the formatted base. With isEncode
        // false, values that are already encoded are added as they are instead of being encoded a
        // second time. For example, tenantId=t1&appId=a1 ends up after the '?' of the login path.
        String redirectUrl = HttpUtil.urlWithForm(
                String.format(REDIRECT_LOGIN_URL_TEMPLATE, envProperties.getAniaWebUri()),
                request.getQueryString(),
                CharsetUtil.CHARSET_UTF_8,
                false
        );
        log.info("redirectUrl:{}", redirectUrl);

        response.sendRedirect(redirectUrl);
        log.info("Authorization successful, redirecting to details.");
        return null;
    }

    private void redirectToHomePage(HttpServletResponse response, String uri) throws IOException {
        String homePageUrl = String.format(HOME_PAGE_REDIRECT_TEMPLATE, uri);
        response.sendRedirect(homePageUrl);
        log.info("Authorization failed, redirecting to home page.");
    }

    private String handleMobileTask(HttpServletRequest request, String assistantCode, String appId, String tenantId, HttpServletResponse response) throws IOException {
        // Builds the URL the same way as handlePcLogin, but on the mobile base URI instead of the
        // web one.
        String redirectUrl = HttpUtil.urlWithForm(
                String.format(REDIRECT_LOGIN_URL_TEMPLATE, envProperties.getMobileUri()),
                request.getQueryString(),
                CharsetUtil.CHARSET_UTF_8,
                false
        );
        response.sendRedirect(redirectUrl);
        log.info("Authorization successful, redirecting to details.");
        return null;
    }

}
