/*
 * Guards each HTTP request with a Sentinel inbound entry. preHandle enters the resource named for
 * the request and stores the entry on the request, and afterCompletion exits it. Blocked requests
 * stop the handler chain, and flow or degrade blocks also get status 429 and a one-line text
 * message.
 */
package com.drarenor.athena.flowcontrol.sentinel.intercept;

import com.alibaba.csp.sentinel.Entry;
import com.alibaba.csp.sentinel.EntryType;
import com.alibaba.csp.sentinel.SphU;
import com.alibaba.csp.sentinel.slots.block.BlockException;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeException;
import com.alibaba.csp.sentinel.slots.block.flow.FlowException;
import com.drarenor.athena.flowcontrol.intercept.HttpIntercept;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FlowHttpIntercept extends HttpIntercept {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object object) {
        String resourceName = this.getResourceName(request);
        try {
            // SphU.entry throws BlockException when a rule for this resource rejects the call.
            Entry entry = SphU.entry(resourceName, EntryType.IN);
            // Stored so that afterCompletion can exit this same entry and release the resource's
            // count.
            request.setAttribute("FLOW-LIMIT-ENTRY", entry);
            return true;
        } catch (BlockException e) {
            if (e instanceof FlowException) {
                handleException(resourceName, response, e);
                return false;
            }
            if (e instanceof DegradeException) {
                handleException(resourceName, response, e);
            }
            // Any other BlockException also stops the request, but with no status or body written.
            return false;
        }
    }

    /**
     * Writes one line naming the resource; for example, a FlowException on resource "/a" gives
     * "request /a is limited". IOExceptions are rethrown unchecked.
     */
    public void handleException(String resourceName, HttpServletResponse response, BlockException e) {
        response.setStatus(429);
        String retMessage = "";
        if (e instanceof FlowException) {
            retMessage = String.format("request %s is limited", resourceName);
        } else if (e instanceof DegradeException) {
            retMessage = String.format("request %s is Degrade", resourceName);
        }
        try {
            response.getWriter().println(retMessage);
            response.getWriter().flush();
        }  catch (IOException ex) {
            throw new RuntimeException(ex);
        }finally {
            // Closes the writer even after a failed write, which ends the response body.
            try {
                response.getWriter().close();
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }

    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object object, Exception ex) {
        // The attribute is absent when preHandle was blocked, so only admitted requests call exit.
        Object attObject = request.getAttribute("FLOW-LIMIT-ENTRY");
        if (attObject != null) {
            Entry entryObject = (Entry) attObject;
            entryObject.exit();
        }
        request.removeAttribute("FLOW-LIMIT-ENTRY");
    }
}
