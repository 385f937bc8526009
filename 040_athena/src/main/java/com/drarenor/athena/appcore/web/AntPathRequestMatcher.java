/*
 * Holds the Ant path patterns from the auth properties and tells whether a request path matches
 * one of them. initRequestMatchers must run first, because until then the list is empty and no
 * request matches.
 */
package com.drarenor.athena.appcore.web;

import com.drarenor.athena.appcore.auth.DwAthenaAuthProperties;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.AntPathMatcher;

/**
 * Ant path white list of the user token filter ({@code athena.auth.white-list}).
 */
public class AntPathRequestMatcher {

    private static final AntPathMatcher MATCHER = new AntPathMatcher();

    /**
     * The whole list is replaced rather than edited, and volatile lets readers on other threads
     * see the new list at once.
     */
    private static volatile List<String> whiteList = new ArrayList<>();

    private AntPathRequestMatcher() {
    }

    public static void initRequestMatchers(DwAthenaAuthProperties dwAthenaAuthProperties) {
        whiteList = new ArrayList<>(dwAthenaAuthProperties.getWhiteList());
    }

    /**
     * Whether the request path, without the context path, matches a white-list pattern.
     */
    public static boolean inWriteList(HttpServletRequest request) {
        String pathInfo = request.getPathInfo();
        String path = request.getServletPath() + (pathInfo != null ? pathInfo : "");
        return whiteList.stream().anyMatch(pattern -> MATCHER.match(pattern, path));
    }
}
