/*
 * Servlet filter that authenticates requests for the deployer virtual app. It posts the request's
 * token header to the IAM analyze endpoint and stores the returned user in AthenaUserLocal for the
 * rest of the chain. Excluded URIs, health and metrics paths, OPTIONS requests and threads that
 * already hold a user skip the lookup. Those requests still run through the chain and the cleanup.
 * A missing or unparseable token raises BusinessException before the chain runs, and the thread's
 * user is removed after every request, whatever the outcome.
 */
package com.drarenor.athena.athenadeployer.config;

import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.enums.VirtualApp;
import com.drarenor.athena.utils.InterceptorVirtualAppUtil;

import jakarta.servlet.FilterChain;
import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.filter.OncePerRequestFilter;

@Slf4j
@Service
public class TenantTokenFilter extends OncePerRequestFilter  {
    /**
     * Application-level credential sent to IAM in the app header alongside the caller's token.
     */
    @Value("${appToken}")
    private String appToken;

    @Autowired
    private ModuleConfig moduleConfig;

    @Autowired
    private RestTemplateBuilder restTemplateBuilder;

    //TOKEN 验证地址
    private final String TOKEN_VERIFY_URL = "/api/iam/v2/identity/token/analyze";

    //用户认证header名称
    private final String IAM_USER_TOKEN = "digi-middleware-auth-user";

    //应用级认证header名称
    private final String IAM_APP_TOKEN = "digi-middleware-auth-app";

    //需要排除的uri
    private static final Set<String> excludeUrls = new HashSet<>();
    static {
        // Matched exactly against the request URI, which includes the context path, so a trailing
        // slash or different casing does not match.
        excludeUrls.add("/athenadeployer/tenant/getIamIntegrationToken");
        excludeUrls.add("/athenadeployer/deploy/v3/privateQueryDeployLog");
        excludeUrls.add("/athenadeployer/deploy/v3/privateDeployDetailByApplication");
        excludeUrls.add("/athenadeployer/deploy/v3/privateEnv");
    }
    /**
     * 合并部署时只处理部署者的请求
     */
    @Override
    protected boolean shouldNotFilter(HttpServletRequest request) {
        // Returning true skips the filter, so only requests InterceptorVirtualAppUtil judges to
        // belong to DEPLOYER are authenticated.
        return !InterceptorVirtualAppUtil.judgeVirtualApp(request, VirtualApp.DEPLOYER);
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        // For a forwarded request the original client URI is used, so exclusions follow what the
        // client asked for rather than the forward target.
        Object forwardUri = request.getAttribute(RequestDispatcher.FORWARD_REQUEST_URI);
        String requestURI = forwardUri == null ? request.getRequestURI() : forwardUri.toString();
        // Unlike requestURI this has no context path, and the checks below use contains, so any
        // path with "healthcheck" or "prometheus" anywhere skips authentication.
        String requestPath = pathWithinApplication(request);
        String method = request.getMethod();
        try {
            // 不需要认证的接口直接放行 并且OPTIONS请求直接放行(跨域)
            if (!excludeUrls.contains(requestURI)
                    && !requestPath.contains("healthcheck")
                    && !requestPath.contains("prometheus")
                    && !HttpMethod.OPTIONS.matches(method)
                    && null == AthenaUserLocal.getUser()){ //当前线程已有user数据则跳过
                // 前端请求先验证TOKEN
                String token = request.getHeader("token");
                // StringUtils.isEmpty is true for null and "" but not for whitespace. This throw
                // sits outside the inner try, so its message is kept as is.
                if (StringUtils.isEmpty(token)) {
                    throw new BusinessException("Missing token in message header");
                }
                // 国际化设置语言
                String locale = request.getHeader("locale");
                if (StringUtils.isEmpty(locale)) {
                    // Default used when the client sends no locale header.
                    locale = "zh_CN";
                }

                try {
                    HttpHeaders headers = new HttpHeaders();
                    headers.setContentType(MediaType.APPLICATION_JSON);
                    headers.add(IAM_USER_TOKEN, token);
                    headers.add(IAM_APP_TOKEN, appToken);
                    HttpEntity httpEntity = new HttpEntity(headers);
                    // A new RestTemplate is built per request. It posts an empty JSON body with
                    // both tokens in headers to the IAM domain from ModuleConfig plus the analyze
                    // path, and maps the reply to AthenaUser.
                    ResponseEntity<AthenaUser> result = restTemplateBuilder.build().postForEntity(moduleConfig.getIam().getDomain() + TOKEN_VERIFY_URL, httpEntity, AthenaUser.class);
                    // A null body makes the setToken call below throw, which the catch turns into
                    // a BusinessException.
                    AthenaUser athenaUser = result.getBody();
                    //将token赋予athenaUser对象
                    athenaUser.setToken(token);
                    athenaUser.setLocale(locale);
                    // getBody returns the same object that was just given the token and locale, so
                    // the stored user carries both.
                    AthenaUserLocal.setUser(result.getBody());
                } catch (Exception e) {
                    // Wraps transport errors, non-2xx replies (raised by RestTemplate's default
                    // error handler) and a null body, keeping the cause.
                    throw new BusinessException("Failed to parse token",e);
                }
            }
            filterChain.doFilter(request, response);
        } finally {
            // Runs even when authentication or the chain throws, so a pooled thread does not carry
            // this user into its next request.
            AthenaUserLocal.removeUser();
        }
    }

    /**
     * For servlet path "/deploy" and path info "/v3/x" this gives "/deploy/v3/x". With null path
     * info it gives the servlet path alone.
     */
    private static String pathWithinApplication(HttpServletRequest request) {
        String servletPath = request.getServletPath() == null ? "" : request.getServletPath();
        String pathInfo = request.getPathInfo();
        return pathInfo == null ? servletPath : servletPath + pathInfo;
    }

}
