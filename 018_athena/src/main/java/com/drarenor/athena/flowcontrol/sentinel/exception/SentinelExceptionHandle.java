/*
 * Answers requests that Sentinel blocks with HTTP 429 and a one-line plain text body that names
 * the kind of block.
 */
package com.drarenor.athena.flowcontrol.sentinel.exception;

import com.alibaba.csp.sentinel.adapter.spring.webmvc.callback.BlockExceptionHandler;
import com.alibaba.csp.sentinel.slots.block.BlockException;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeException;
import com.alibaba.csp.sentinel.slots.block.flow.FlowException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sentinel流量控制異常處理類別
 * <p>
 * 此類別為Sentinel流量控制異常處理類別，實作BlockExceptionHandler。
 * 此類別主要為處理API流量控制異常時，需要的HTTP返回格式。
 * </p>
 *
 */
public class SentinelExceptionHandle implements BlockExceptionHandler {

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, BlockException e) throws Exception {
        response.setStatus(429);

        // Other block types, such as authority or system rule exceptions, keep this empty message,
        // so their body is only a line break.
        String retMessage = "";
        //Throw the corresponding return error messages for different exception
        if (e instanceof FlowException) {
            retMessage = "request is limited";
        } else if (e instanceof DegradeException) {
            retMessage = "request is Degrade";
        }

        try {
            //Write the corresponding messages to front-end
            response.getWriter().println(retMessage);
            response.getWriter().flush();
        } catch (IOException ex) {
            // Write failures are rethrown unchecked, since they cannot be handled here.
            throw new RuntimeException(ex);
        } finally {
            // Closing in finally ends the body even when writing failed; a failure here also
            // surfaces as RuntimeException and replaces any exception thrown from the try block.
            try {
                response.getWriter().close();
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
    }
}
