/*
 * One object handles five Spring Security outcomes. An access denial and a missing login are each
 * logged, and then a fixed Results constant is written to the body through writeJsonObject.
 * writeJsonObject writes Strings and simple values as plain text and serialises any other object
 * to JSON with fastjson. It sets no status code or content type.
 */
package com.drarenor.athena.security.custom;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.base.Results;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;

public class LoginOutJsonHandler implements AuthenticationSuccessHandler,
        AuthenticationFailureHandler,
        AuthenticationEntryPoint,
        AccessDeniedHandler,
        LogoutSuccessHandler {
    private static Logger logger = LoggerFactory.getLogger(LoginOutJsonHandler.class);

    /**
     * 没有权限
     */
    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, AccessDeniedException accessDeniedException) throws IOException, ServletException {
        // The message and the stack trace appear only when INFO logging is enabled; the JSON body
        // is written whatever the log level.
        if (logger.isInfoEnabled()) {
            logger.info("AccessDenied uri=" + request.getRequestURI()+","+accessDeniedException.getMessage());
            accessDeniedException.printStackTrace();
        }
        // Without a status set here, the denial is reported only by the body; the status is
        // whatever the response already carries.
        writeJsonObject(response, Results.ACCESSDENIED);
    }

    /**
     * 没有登录
     */
    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) throws IOException, ServletException {
        if (logger.isInfoEnabled()) {
            logger.info("AuthenticationDenied uri=" + request.getRequestURI()+","+authException.getMessage());
            authException.printStackTrace();
        }
        // This is the same path as a denial, but it writes the NOTLOGIN body instead.
        writeJsonObject(response, Results.NOTLOGIN);
    }

    /**
     * 登录失败
     */
    @Override
    public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response, AuthenticationException exception) throws IOException, ServletException {
        // Login success and logout only log; a failed login is answered with status 401 and no
        // body.
        if (logger.isInfoEnabled()) {
            logger.info("login fail,exception=" + exception);
        }
        // Only the status is set, so the response body stays empty.
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    }

    /**
     * 登录成功
     */
    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException, ServletException {
        if (logger.isInfoEnabled()) {
            logger.info("login success,authentication=" + authentication);
        }
    }

    /**
     * 注销成功
     */
    @Override
    public void onLogoutSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException, ServletException {
        if (logger.isInfoEnabled()) {
            logger.info("logout success,authentication=" + authentication);
        }
    }

    /**
     * 返回json数据
     */
    public static void writeJsonObject(HttpServletResponse response, Object obj) {
        //判断response是否提交，提交则直接退出
        if (response.isCommitted()) {
            // An already committed response is left untouched, and nothing is added to it.
            return;
        }
        try {
            // A null object writes nothing, which leaves the body empty.
            if (obj != null) {
                // Simple values are written raw: Integer 5 becomes "5" and a String is written
                // without JSON quotes. A Results object is not simple, so it goes through
                // JSON.toJSONString.
                if (obj instanceof String || isPrimitive(obj.getClass())) {
                    response.getWriter().write(obj.toString());
                } else {
                    String json = JSON.toJSONString(obj);
                    response.getWriter().write(json);
                }
            }
        } catch (IOException e) {
            // The IOException is only logged and is not rethrown, so a caller never learns that
            // the write failed.
            logger.error(e.toString());
        }
    }

    /**
     * Returns true for primitive types, String, any Number subclass, Boolean, any Character type,
     * and exactly java.util.Date or java.sql.Date. Other Date subclasses, such as
     * java.sql.Timestamp, return false and are serialised as JSON. A null class returns false.
     */
    public static boolean isPrimitive(Class<?> c) {
        if (c != null && (c.isPrimitive()
                || c.equals(String.class)
                || Number.class.isAssignableFrom(c)
                || Boolean.class.equals(c)
                || Character.class.isAssignableFrom(c)
                || Date.class.equals(c)
                || java.sql.Date.class.equals(c))) {
            return true;
        }
        return false;
    }

}
