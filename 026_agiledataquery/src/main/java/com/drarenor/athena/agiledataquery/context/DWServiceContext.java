/*
 * Holds per-thread request data: a token, profile fields and header values read from the servlet
 * request bound to the thread. getContext() builds it lazily on first use and returns the same
 * instance afterwards, until clear() removes it or setContext() replaces it.
 */
package com.drarenor.athena.agiledataquery.context;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class DWServiceContext {

    private static final ThreadLocal<ContextData> contextHolder = new ThreadLocal<>();

    public static ContextData getContext() {
        ContextData context = contextHolder.get();
        if (context == null) {
            context = new ContextData();
            contextHolder.set(context);
        }
        return context;
    }

    public static void setContext(ContextData context) {
        contextHolder.set(context);
    }

    public static void clear() {
        contextHolder.remove();
    }

    public static class ContextData {
        @Getter
        @Setter
        private Map<String, Object> profile = new HashMap<>();

        @Getter
        @Setter
        private Map<String, Object> requestHeader = new HashMap<>();

        @Getter
        private String token;

        public ContextData() {
            // Constructor to extract token from request header, and initialize profile
            ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            // Outside a request-bound thread RequestContextHolder yields no attributes, so no
            // headers are read and only the default locale is set.
            if (attributes != null) {
                HttpServletRequest request = attributes.getRequest();
                // Extract token from request header
                String token = request.getHeader("token");
                // The token header wins; only when it is null or empty are the two alternate
                // spellings tried in turn, each replacing the previous value, so an empty token
                // header with no alternates ends as null.
                if (StringUtils.isEmpty(token)) {
                    token = request.getHeader("Digi-Middleware-Auth-User");
                    if (StringUtils.isEmpty(token)) {
                        token = request.getHeader("digi-middleware-auth-user");
                    }
                }
                // Only null is excluded, so an empty string from the last fallback is still
                // stored.
                if (token != null) {
                    this.token = token;
                    // Set token to requestHeader map
                    requestHeader.put("token", token);
                }

                // Extract and initialize profile information from request header
                String userId = request.getHeader("userId");
                // Profile keys are added only for headers that are present, so an absent header
                // leaves the key missing rather than mapped to null.
                if (userId != null) {
                    profile.put("userId", userId);
                }

                String tenantId = request.getHeader("tenantId");
                if (tenantId != null) {
                    profile.put("tenantId", tenantId);
                }

                String tenantName = request.getHeader("tenantName");
                if (tenantName != null) {
                    profile.put("tenantName", tenantName);
                }

                // Extract locale information from request header
                String locale = request.getHeader("locale");
                if (locale != null) {
                    requestHeader.put("locale", locale);
                }

            }
            
            // Ensure requestHeader contains default locale if not set
            if (!requestHeader.containsKey("locale")) {
                requestHeader.put("locale", "zh_CN");
            }
        }

        /**
         * Keeps the field and the map entry in step; the null check covers a map replaced with
         * null through the generated setter.
         */
        public void setToken(String token) {
            this.token = token;
            // When token is set, also set it to requestHeader map
            if (this.requestHeader != null) {
                this.requestHeader.put("token", token);
            }
        }
    }
}
