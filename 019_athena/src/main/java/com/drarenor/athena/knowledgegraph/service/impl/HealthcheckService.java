package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.athena.knowledgegraph.service.IHealthcheckService;

import org.springframework.stereotype.Service;

/**
 * Health check: answers the value sent; served at /restful/service/knowledgegraph/Healthcheck
 */
@Service
public class HealthcheckService implements IHealthcheckService {

    @Override
    public Object post(String echoValue) {
        return echoValue;
    }
}
