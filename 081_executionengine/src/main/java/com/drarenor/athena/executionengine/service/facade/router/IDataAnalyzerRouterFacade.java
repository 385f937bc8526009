/*
 * Declares the preparation steps for action data. One method creates an ExecuteContext from the
 * input and an access token, and two void methods then work on a context of that type.
 */
package com.drarenor.athena.executionengine.service.facade.router;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;
import com.drarenor.athena.executionengine.model.input.InputParamModule;

/**
 * @description: action数据解析前置动作
 */
public interface IDataAnalyzerRouterFacade {

    ExecuteContext initExecuteContext(InputParamModule input, String accessToken);

    void analyseInputParam(ExecuteContext executeContext);

    /**
     * This method returns nothing, so its results can only show up in the context, in the JSON
     * argument, or as side effects.
     */
    void analyseThemeMapData(ExecuteContext executeContext,JSONObject  themeMapData);
}
