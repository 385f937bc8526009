/*
 * Answers a request that Sentinel has blocked with HTTP status 429 and a one-line plain-text body
 * that names the block type, then flushes and closes the response writer.
 */
package com.drarenor.athena.flowcontrol.sentinel.ecception;

import com.alibaba.csp.sentinel.adapter.spring.webmvc.callback.BlockExceptionHandler;
import com.alibaba.csp.sentinel.slots.block.BlockException;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeException;
import com.alibaba.csp.sentinel.slots.block.flow.FlowException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SentinelBlockExceptionHandle implements BlockExceptionHandler {

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, BlockException e) throws Exception {

        response.setStatus(429);
        // Stays empty for block types other than flow and degrade, so the body is then only a line
        // break.
        String retMessage = "";
        if(e instanceof FlowException){
            retMessage = "request is limited";
        }else if(e instanceof DegradeException){
            retMessage = "request is Degrade";
        }
        try {
            response.getWriter().println(retMessage);
            response.getWriter().flush();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } finally {
            // Closing runs in finally, so it also happens after a failed write. Close errors are
            // rethrown unchecked, as write errors are.
            try {
                response.getWriter().close();
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
    }
}
