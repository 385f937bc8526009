/*
 * Writes the response that Sentinel's web MVC adapter sends when a request is blocked. It sets
 * status 429, writes a one-line text naming the block kind, and stores the BlockException on the
 * request under the attribute name that ExceptionAop also uses.
 */
package com.drarenor.athena.flowcontrol.sentinel.exception;

import com.alibaba.csp.sentinel.adapter.spring.webmvc.callback.BlockExceptionHandler;
import com.alibaba.csp.sentinel.slots.block.BlockException;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeException;
import com.alibaba.csp.sentinel.slots.block.flow.FlowException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SentinelBlockExceptionHandle implements BlockExceptionHandler {

    private static final String DEFAULT_REQUEST_EXCEPTION_ATTRIBUTE_NAME = "request-exception";
    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, BlockException e) throws Exception {
        response.setStatus(429);
        // The attribute is set before anything is written, so it is present even if writing fails.
        request.setAttribute(DEFAULT_REQUEST_EXCEPTION_ATTRIBUTE_NAME,e);
        // Stays empty for block types other than FlowException and DegradeException, and then the
        // body is only a line break.
        String retMessge = "";
        if(e instanceof FlowException){
            retMessge = "request is limited";
        }else {
            if(e instanceof DegradeException){
                retMessge= "request is Degrade";
            }
        }
            try {
                response.getWriter().println(retMessge);
                response.getWriter().flush();
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            } finally {
                try {
                    response.getWriter().close();
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
            }

    }
}
