/*
 * Holds three EAI host:port strings, one per environment, injected by Spring from the eaiHostProd,
 * eaiHostId and eaiHostUid placeholders.
 */
package com.drarenor.athena.cdme.core.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * eai配置中心
 */
@Configuration
public class CdmeEaiProp {

    /**
     * 生成环境请求EAI的 hostname:port
     */
    @Value("${eaiHostProd}")
    private String eaiHostProd;

    /**
     *  测试环境请求EAI的 hostname:port
     */
    @Value("${eaiHostId}")
    private String eaiHostId;

    /**
     *  开发环境请求EAI的 hostname:port
     */
    @Value("${eaiHostUid}")
    private String eaiHostUid;

    /**
     * The getters only return the injected strings; choosing which environment's host to use is
     * left to callers.
     */
    public String getEaiHostProd() {
        return eaiHostProd;
    }

    public String getEaiHostId() {
        return eaiHostId;
    }

    public String getEaiHostUid() {
        return eaiHostUid;
    }
}
