/*
 * Routes each request to one of three virtual apps by URL prefix, checking designer, then
 * deployer, then deployer service. On a match it stores the VirtualApp in the VIRTUAL_APP request
 * attribute and forwards to the path with the prefix removed. When nothing matches it writes a
 * JSON 404 body. The filter chain is never continued here, so every request either forwards or
 * ends in the 404.
 */
package com.drarenor.athena.filter;

import com.drarenor.athena.conditional.DesignerDeploymentMode;
import com.drarenor.athena.enums.VirtualApp;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.context.annotation.Conditional;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
@Order(Ordered.HIGHEST_PRECEDENCE) //Make sure Filter is executed first
@Conditional(DesignerDeploymentMode.class)
public class MultiContextPathForwardFilter extends OncePerRequestFilter {


    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {

        // A match needs the exact prefix or the prefix followed by a slash: for a prefix /x, the
        // paths /x and /x/y match but /xy does not.
        String uri = request.getRequestURI();

        // Try to match Designer
        if (uri.equals(VirtualApp.DESIGNER.getUrlPrefix()) || uri.startsWith(VirtualApp.DESIGNER.getUrlPrefix() + "/")) {

            request.setAttribute("VIRTUAL_APP", VirtualApp.DESIGNER);
            forward(request, response, uri, VirtualApp.DESIGNER.getUrlPrefix());
        }
        // Try to match Deployer
        else if (uri.equals(VirtualApp.DEPLOYER.getUrlPrefix()) || uri.startsWith(VirtualApp.DEPLOYER.getUrlPrefix() + "/")) {

            request.setAttribute("VIRTUAL_APP", VirtualApp.DEPLOYER);
            forward(request, response, uri, VirtualApp.DEPLOYER.getUrlPrefix());
        } else if (uri.equals(VirtualApp.DEPLOYER_SERVICE.getUrlPrefix()) || uri.startsWith(VirtualApp.DEPLOYER_SERVICE.getUrlPrefix() + "/")) {

            request.setAttribute("VIRTUAL_APP", VirtualApp.DEPLOYER_SERVICE);
            forward(request, response, uri, VirtualApp.DEPLOYER_SERVICE.getUrlPrefix());
        } else {
            // If none of the conditions match, return 404
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            response.setContentType("application/json;charset=UTF-8");
            String jsonType = """
                    {
                      "code": 404,
                      "message": "Path not found"
                    }
                """;
            response.getWriter().write(jsonType);
        }
    }


    private void forward(HttpServletRequest request, HttpServletResponse response, String uri, String prefix)
            throws ServletException, IOException {

        // For prefix /x, the path /x/y becomes /y, and /x becomes empty, which is replaced by the
        // root path.
        String newUri = uri.substring(prefix.length());
        if(newUri.isEmpty()){ //If the path is the same as the App name, jump directly to the home page
            newUri = "/";
        }
        // The forwarded request skips this filter because OncePerRequestFilter has already marked
        // it as filtered, so the stripped path is not rejected as unmatched.
        request.getRequestDispatcher(newUri).forward(request, response);
    }


}
