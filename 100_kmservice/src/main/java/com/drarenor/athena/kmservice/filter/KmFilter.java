/*
 * Wraps each request so the thread's ServiceUtils context is reset to null once processing ends.
 */
package com.drarenor.athena.kmservice.filter;

import com.drarenor.athena.kmservice.utils.ServiceUtils;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * creates the service context for a request and clears it afterwards
 */
@WebFilter
@Component
public class KmFilter extends OncePerRequestFilter {

    protected void doFilterInternal(HttpServletRequest request,
                                    HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        // The result is discarded; the call runs before the chain, so whatever getContext sets up
        // exists before downstream code runs.
        ServiceUtils.getContext();

        try {
            filterChain.doFilter(request, response);
        } finally {
            // Clearing in finally also covers requests that throw. A pooled servlet thread then
            // carries no context, such as eoc info, into the next request.
            ServiceUtils.setContext(null);
        }

    }
}
