/*
 * Starts flow limiting during Spring context startup by building the configured IFlowLimit and
 * calling start() on it.
 */
package com.drarenor.athena.flowlimit.init;

import com.drarenor.athena.flowlimit.FlowLimitFactory;
import com.drarenor.athena.flowlimit.sentinel.service.IFlowLimit;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 限流启动
 *
 */
@Configuration
public class InitFlowLimit {

    /**
     * Falls back to "1" when the property is absent, and the factory maps that value to the
     * Sentinel Apollo implementation as well.
     */
    @Value("${flowlimit.type:1}")
    private String type;

    /**
     * The returned string is only a marker bean; the real work is the start() call made while the
     * bean is created.
     */
    @Bean
    public String init() {
        IFlowLimit flowLimit = FlowLimitFactory.createFlowLimit(type);
        flowLimit.start();
        return "init flow limit success";
    }

}
