/*
 * Guards each MVC request with Sentinel flow control, keyed by the HTTP method plus the matched
 * route pattern. preHandle builds that key and lets the request through when no loaded flow rule
 * names it. Otherwise it enters and at once exits the Sentinel resource so the call is counted. A
 * rejection shows up as a RuntimeException, not as a false return.
 */
package com.drarenor.athena.flowlimit.sentinel.intercept;

import com.alibaba.csp.sentinel.slots.block.BlockException;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;
import com.alibaba.csp.sentinel.util.StringUtil;
import com.drarenor.athena.flowlimit.intercept.HttpIntercept;
import com.drarenor.athena.flowlimit.sentinel.SentinelResourceUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerMapping;

public class SentinelHttpIntercept extends HttpIntercept {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        String resourceName = getResourceName(request);
        List<FlowRule> flowRuleList = FlowRuleManager.getRules();
        if (null == flowRuleList || flowRuleList.isEmpty()) {
            return true;
        }

        // Example: a GET request mapped to /user/{id} gives "GET:/user/{id}", and only a rule
        // whose resource is exactly that string triggers the check.
        boolean checkRuleResult = flowRuleList.stream().anyMatch(x -> resourceName.equals(x.getResource()));
        if(!checkRuleResult) {
            return true;
        }

        try{
            SentinelResourceUtil.addResource(resourceName);
            SentinelResourceUtil.exit();
        }catch (BlockException e) {
            throw new RuntimeException("request is by sentinel limit block");
        }

        return true;
    }

    protected String getResourceName(HttpServletRequest request) {
        // 获取请求的路径信息
        Object resourceNameObject = request.getAttribute(HandlerMapping.BEST_MATCHING_PATTERN_ATTRIBUTE);
        if(!(resourceNameObject instanceof String)) {
            return null;
        }

        String resourceName = (String) resourceNameObject;
        // An empty pattern is returned unchanged, without the method prefix.
        if (StringUtil.isNotEmpty(resourceName)) {
            resourceName = request.getMethod().toUpperCase() + ":" + resourceName;
        }

        return resourceName;
    }


}
