/*
 * Echoes the given value back unchanged, as a health check.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.athena.knowledgegraph.service.IHealthcheckService;

import org.springframework.stereotype.Service;

/**
 * 健康检查：回传所送的值；路径 /restful/service/knowledgegraph/Healthcheck
 */
@Service
public class HealthcheckService implements IHealthcheckService {

    @Override
    public Object post(String echoValue) {
        // A null value comes back as null.
        return echoValue;
    }
}
