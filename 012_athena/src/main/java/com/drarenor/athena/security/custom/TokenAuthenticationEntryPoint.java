/*
 * Answers unauthenticated requests with HTTP 401 and a UTF-8 JSON failure envelope.
 */
package com.drarenor.athena.security.custom;

import com.drarenor.athena.base.ResultCode;
import com.drarenor.athena.dto.ResultDto;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;

/**
 * 未登录时返回 401 JSON
 */
public class TokenAuthenticationEntryPoint implements AuthenticationEntryPoint {

    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) throws IOException {
        // Encoding and content type have to be set before getWriter is called; otherwise the
        // writer uses the container's default charset.
        response.setCharacterEncoding("utf-8");
        response.setContentType("application/json");
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        // The envelope's code is always the token-expired result code, whatever the cause, and its
        // message is the authentication exception's text. A new mapper is built on each call.
        response.getWriter().write(new ObjectMapper().writeValueAsString(
                ResultDto.createFail(ResultCode.TOKEN_EXPIRED.code(), authException.getMessage())));
    }
}
