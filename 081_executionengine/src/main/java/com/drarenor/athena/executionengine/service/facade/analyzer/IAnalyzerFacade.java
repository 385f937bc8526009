/*
 * Declares the analysis entry point, which receives the execution context and the raw request JSON
 * and returns nothing.
 */
package com.drarenor.athena.executionengine.service.facade.analyzer;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;

public interface IAnalyzerFacade {
    public void analyse(ExecuteContext context, JSONObject requestJson);
}
