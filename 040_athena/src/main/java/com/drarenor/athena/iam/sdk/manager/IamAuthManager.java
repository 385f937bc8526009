/*
 * Verifies a user token by posting it to IAM's token analyze endpoint and maps the reply onto a
 * type the caller chooses. The user token and the app token travel as headers, the body is empty,
 * and the IAM address and app token are read from configuration on every call. An HTTP error reply
 * or a blank token becomes a BusinessException built by unauthorized. It carries IAM's error code
 * and message when the error body is a JSON object.
 */
package com.drarenor.athena.iam.sdk.manager;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.common.sdk.manager.util.DwSpringHttpUtil;
import com.drarenor.athena.iam.sdk.meta.dto.response.AuthoredUserDTO;
import com.galritor.agile.framework.core.config.JaProperty;

import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpStatus;
import org.springframework.util.StringUtils;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * Token verification at IAM ({@code iam.uri}), called with the app token {@code athena.auth.appToken}.
 */
public class IamAuthManager {

    private static final String TOKEN_ANALYZE = "/api/iam/v2/identity/token/analyze";

    private IamAuthManager() {
    }

    public static AuthoredUserDTO getUserInfo(String userToken) {
        return analyzeToken(userToken, AuthoredUserDTO.class);
    }

    /**
     * The identity of the token read as the given type. A missing or rejected token throws a
     * BusinessException whose biz error code is IAM's error code (or 401).
     */
    public static <T> T analyzeToken(String userToken, Class<T> type) {
        // A null, empty or whitespace-only token fails before any network call is made.
        if (!StringUtils.hasText(userToken)) {
            throw unauthorized(null, "token is empty");
        }
        // Only HTTP error statuses are caught here; connection failures propagate as RestTemplate
        // throws them.
        try {
            return DwSpringHttpUtil.post(JaProperty.get("iam.uri") + TOKEN_ANALYZE, null, ParameterizedTypeReference.forType(type),
                    headers -> {
                        headers.set("digi-middleware-auth-user", userToken);
                        headers.set("digi-middleware-auth-app", JaProperty.get("athena.auth.appToken"));
                    });
        } catch (HttpStatusCodeException e) {
            // Only a body that starts with "{" is parsed; any other body falls back to the
            // exception's message with no error code.
            Map<?, ?> error = e.getResponseBodyAsString().trim().startsWith("{")
                    ? JsonUtils.jsonToObject(e.getResponseBodyAsString(), Map.class) : null;
            throw unauthorized(error == null ? null : (String) error.get("errorCode"),
                    error == null ? e.getMessage() : (String) error.get("errorMessage"));
        }
    }

    private static BusinessException unauthorized(String errorCode, String message) {
        // The status and the error code are always 401, whatever IAM returned; only the biz fields
        // carry IAM's own details.
        BusinessException exception = BusinessException.create(HttpStatus.UNAUTHORIZED.value(),
                String.valueOf(HttpStatus.UNAUTHORIZED.value()), message);
        exception.setBizErrorCode(StringUtils.hasText(errorCode) ? errorCode : String.valueOf(HttpStatus.UNAUTHORIZED.value()));
        exception.setBizErrorMsg(message);
        return exception;
    }
}
