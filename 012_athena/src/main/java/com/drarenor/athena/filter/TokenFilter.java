/*
 * Authenticates requests judged to belong to the designer virtual app, using the
 * "digi-middleware-auth-user" header. It parses the header into tenant info, stores that on the
 * current thread, and puts the authenticated result into the Spring Security context before the
 * chain continues. Token or authentication failures end the request with a JSON ResultDto body
 * instead of calling the chain. The finally block clears a series of CurThreadInfoUtils per-thread
 * values whatever the outcome, so values from one request do not stay on a pooled thread for the
 * next.
 */
package com.drarenor.athena.filter;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.base.ResultCode;
import com.drarenor.athena.base.RpcBusinessException;
import com.drarenor.athena.dto.ResultDto;
import com.drarenor.athena.dto.TenantInfo;
import com.drarenor.athena.enums.VirtualApp;
import com.drarenor.athena.security.custom.AuthorizedUserAuthentication;
import com.drarenor.athena.service.user.UserAuthProvider;
import com.drarenor.athena.utils.CurThreadInfoUtils;
import com.drarenor.athena.utils.InterceptorVirtualAppUtil;
import com.drarenor.athena.utils.JsonUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Token过滤器
 */
@Slf4j
@Data
@AllArgsConstructor
public class TokenFilter extends OncePerRequestFilter {

    /**
     * Turns the AuthorizedUserAuthentication built from the tenant id into the Authentication
     * stored in the security context.
     */
    private final AuthenticationProvider authenticationProvider;

    /**
     * Parses the raw header token into TenantInfo; an RpcBusinessException it throws drives the
     * error mapping in doFilterInternal.
     */
    private final UserAuthProvider userAuthProvider;

    private static List<String> iamLogoutErrorCode = Arrays.asList("20004", "20005", "10904");
    /**
     * Codes matched against "errorCode" in a failed response body; on a match, the body's own
     * "errorMessage" is sent to the client, and any other code falls back to the exception
     * message.
     */
    private static List<String> iamErrorCode = Arrays.asList("20404", "21006", "21007", "21008", "21009", "21017");

    /**
     * 仅设计器的请求走此过滤器
     *
     * @param request request
     * @return boolean
     */
    @Override
    protected boolean shouldNotFilter(HttpServletRequest request) {
        // Returning true skips this filter, so the negation means only requests judged DESIGNER
        // are authenticated here; all others pass through untouched.
        return !(InterceptorVirtualAppUtil.judgeVirtualApp(request, VirtualApp.DESIGNER));
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
        // The value is passed on unchecked, so a missing header gives null, and whatever
        // parseToken does with it is handled by the catch blocks below.
        String iamToken = request.getHeader("digi-middleware-auth-user");
        try {
            // The inner try covers only authentication, so exceptions thrown by later filters or
            // the handler from chain.doFilter propagate instead of becoming a JSON error; the
            // outer finally still runs for them.
            try {
                TenantInfo tenantInfo = userAuthProvider.parseToken(iamToken);
                // Stored before authenticate runs and removed in the finally block, so code
                // running later on this thread can read the tenant.
                CurThreadInfoUtils.setCurTokenTenant(tenantInfo);

                // If parseToken returns null, getId throws a NullPointerException, which the
                // generic catch turns into an error response.
                AuthorizedUserAuthentication authorizedUserAuthentication = new AuthorizedUserAuthentication(tenantInfo.getId());
                SecurityContextHolder.getContext().setAuthentication(authenticationProvider.authenticate(authorizedUserAuthentication));
            } catch (RpcBusinessException e) {
                // A 401 code ignores the response body and always maps to the fixed TOKEN_EXPIRED
                // code and message.
                if (Objects.equals(401, e.getCode())) {
                    log.error("调用iam接口：/api/iam/v2/identity/token/analyze提示需要重新登录，返回信息：{}", e.getRespBody());
                    responseMsgHandle(response, ResultDto.createFail(ResultCode.TOKEN_EXPIRED.code(),ResultCode.TOKEN_EXPIRED.message()));
                    return;
                }

                // Example: a body {"errorCode":"21006","errorMessage":"m"} yields a failure
                // ResultDto with message "m"; a blank body or an unlisted code skips this branch.
                if (StrUtil.isNotBlank(e.getRespBody())) {
                    // 解析json
                    Map<?, ?> respMap = JsonUtils.deserializeSafe(e.getRespBody(), Map.class);
                    String errorCode = MapUtil.getStr(respMap, "errorCode");
                    if (StrUtil.isNotBlank(errorCode) && iamErrorCode.contains(errorCode)) {
                        log.error("调用iam接口：/api/iam/v2/identity/token/analyze报错需要处理，返回信息：{}", e.getRespBody());
                        responseMsgHandle(response, ResultDto.createFail(MapUtil.getStr(respMap, "errorMessage")));
                        return;
                    }
                }
                // Fallback for any other RpcBusinessException: the exception's own message becomes
                // the client message.
                logger.error("TokenFilter authentication failed: {}" + e.getMessage(), e);
                responseMsgHandle(response, ResultDto.createFail(e.getMessage()));
                return;
            } catch (Exception e) {
                // Catches every other failure from parsing or authentication, with the same
                // message handling as the fallback above.
                logger.error("TokenFilter authentication failed: {}" + e.getMessage(), e);
                responseMsgHandle(response, ResultDto.createFail(e.getMessage()));
                return;
            }

            // Reached only when authentication succeeded, because each failure path returns before
            // this point.
            chain.doFilter(request, response);
        } finally {
            // 请求结束，清除当前线程相关token缓存信息
            CurThreadInfoUtils.removeToken();
            CurThreadInfoUtils.removeRouterKey();
            CurThreadInfoUtils.removeBranchKey();
            CurThreadInfoUtils.removeTemplateId();
            CurThreadInfoUtils.removeAdpVersion();
            CurThreadInfoUtils.removeAdpStatus();
            CurThreadInfoUtils.removePlatformSource();
            CurThreadInfoUtils.removeAtdpUniqueId();
            CurThreadInfoUtils.removeIndividualCase();
            CurThreadInfoUtils.removeIndividualCaseAppCode();
            // Undoes the setCurTokenTenant call made during authentication.
            CurThreadInfoUtils.removeCurTokenTenant();
            CurThreadInfoUtils.removeLocale();
            CurThreadInfoUtils.removeIndividualAll();
        }
    }

    /**
     * Every error path, token expiry included, gets status 500, so clients must tell cases apart
     * by the code in the JSON body; the ResultDto is serialized with a new ObjectMapper on each
     * call.
     */
    private void responseMsgHandle(HttpServletResponse response, ResultDto resultDTO) throws IOException {
        response.setCharacterEncoding("utf-8");
        response.setContentType("application/json");
        // Limits content and scripts in the error response to the same origin.
        response.setHeader("Content-Security-Policy", "default-src 'self'; script-src 'self';");
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        response.getWriter().write(new ObjectMapper().writeValueAsString(resultDTO));
    }
}
