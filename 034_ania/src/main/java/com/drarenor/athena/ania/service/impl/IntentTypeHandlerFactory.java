/*
 * Indexes every IntentTypeHandler bean by its getIntentType value once Spring has injected the
 * list, so callers can pick a handler by intent code.
 */
package com.drarenor.athena.ania.service.impl;

import com.drarenor.athena.ania.service.IntentTypeHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IntentTypeHandlerFactory implements InitializingBean {

    @Autowired
    private List<IntentTypeHandler> intentTypeHandlerList = new ArrayList<>();

    private Map<String, IntentTypeHandler> intentTypeHandlerMap = new HashMap<>();

    @Override
    public void afterPropertiesSet() throws Exception {
        for (IntentTypeHandler intentTypeHandler : intentTypeHandlerList) {
            // When two handlers return the same intent type, the one later in the list replaces
            // the earlier entry.
            intentTypeHandlerMap.put(intentTypeHandler.getIntentType(), intentTypeHandler);
        }
    }

    public IntentTypeHandler getTypeHandler(String intentType) {
        // Returns null for an unknown or null intent type; callers must handle that case.
        return this.intentTypeHandlerMap.get(intentType);
    }



}
