/*
 * Requires the configured appToken on API docs, Swagger UI and actuator requests, either inside
 * the Referer header or as the asaToken parameter. doFilter rebuilds the request path and
 * collapses repeated slashes. It then checks the path against exact or prefix rules and requires
 * auth for any actuator path outside a small allow list. A failed check throws BusinessException,
 * so the chain is not continued.
 */
package com.drarenor.athena.ania.configuration;

import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.appcore.exception.BusinessException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;

@WebFilter(filterName = "webSecurityFilter", urlPatterns = {"/v3/api-docs", "/swagger-ui/*","/actuator/*"})
@Slf4j
public class WebSecurityFilter implements Filter {

    @Value("${rest-url.appToken}")
    private  String appToken;


    private static final Set<String> interceptSet = new HashSet<>();

    // Actuator paths that pass without a token check.
    private static final Set<String> chainSet = new HashSet<>();

    static {
        //拦截的请求
        interceptSet.add("/v3/api-docs");
        interceptSet.add("/swagger-ui.html");
        interceptSet.add("/swagger-ui/*");
        // 放行的请求
        chainSet.add("/actuator/health");
        chainSet.add("/actuator/healthcheck");
        chainSet.add("/actuator/prometheus");
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest)servletRequest;
        String pathInfo = request.getPathInfo();
        // Joins servlet path and path info so the full path is matched whatever the servlet
        // mapping.
        String requestUrl = request.getServletPath() + (pathInfo == null ? "" : pathInfo);
        //增加去除多余/逻辑
        requestUrl = requestUrl.replaceAll("/+","/");
        if (isIntercepted(requestUrl)){
            checkAuth(request);
        }
        // 特殊处理actuator
        if(requestUrl.startsWith("/actuator")  && !chainSet.contains(requestUrl)) {
            checkAuth(request);
        }

        filterChain.doFilter(servletRequest, servletResponse);

    }

    /**
     * 判断请求是否需要拦截，以/*结尾的规则按前缀匹配
     */
    private static boolean isIntercepted(String requestUrl) {
        for (String pattern : interceptSet) {
            if (pattern.endsWith("/*")) {
                String prefix = pattern.substring(0, pattern.length() - 2);
                if (requestUrl.equals(prefix) || requestUrl.startsWith(prefix + "/")) {
                    return true;
                }
            } else if (pattern.equals(requestUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 校验appToken
     */
    private void checkAuth(HttpServletRequest request) {
        String asaToken = request.getParameter("asaToken");
        String referrer = request.getHeader("Referer");
        // A non-blank Referer must contain the token somewhere in it, and asaToken is then not
        // consulted.
        if (StrUtil.isNotBlank(referrer) && !referrer.contains(appToken)){
            throw BusinessException.create("没有权限访问");
        }
        // With a blank Referer, asaToken must equal appToken exactly; a missing or blank parameter
        // fails.
        if (StrUtil.isBlank(referrer) && (StrUtil.isBlank(asaToken) ||  !asaToken.equals(appToken))){
            throw BusinessException.create("没有权限访问");
        }
    }
}
