/*
 * Servlet filter, run once per request, that gives the request thread a fresh LoginInfo, reachable
 * statically through getLoginInfo while the rest of the chain runs, and clears it afterwards.
 */
package com.drarenor.athena.knowledgegraph.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Keeps the login info of the current request, which services may complete (e.g. the application).
 */
@Component
public class KgFilter extends OncePerRequestFilter {

    /**
     * Per-thread holder, so concurrent requests on different threads never see each other's
     * LoginInfo.
     */
    private static final ThreadLocal<LoginInfo> LOGIN_INFO = new ThreadLocal<>();

    /**
     * Returns null on any thread that is not inside this filter's chain call, e.g. a background
     * thread.
     */
    public static LoginInfo getLoginInfo() {
        return LOGIN_INFO.get();
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        // Set before the chain runs, so code further down can read and fill the same object.
        LOGIN_INFO.set(new LoginInfo());
        try {
            filterChain.doFilter(request, response);
        } finally {
            // Removed in finally, so even when the chain throws, a pooled thread carries no login
            // info into its next request.
            LOGIN_INFO.remove();
        }
    }
}
