package com.drarenor.athena.executionengine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.executionengine.component.action.FormulaAction;
import com.drarenor.athena.executionengine.model.input.InputParamModule;
import com.drarenor.athena.executionengine.service.client.IThemeMapClient;
import com.drarenor.athena.executionengine.service.facade.analyzer.impl.InputParamAnalyzer;
import com.drarenor.athena.executionengine.service.facade.analyzer.impl.MetadataAnalyzer;
import com.drarenor.athena.executionengine.service.facade.execution.asyc.AsyncExecutor;
import com.drarenor.athena.executionengine.service.facade.execution.impl.ExecutionFacade;
import com.drarenor.athena.executionengine.service.facade.reporter.impl.ErrorLogReporter;
import com.drarenor.athena.executionengine.service.facade.router.impl.DataAnalyzerRouterFacade;
import com.drarenor.athena.executionengine.service.facade.template.impl.TransSchemaCreator;
import com.drarenor.athena.executionengine.util.ContextUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * J1: a FORMULA action of a ThemeMap execution rule runs through the engine (input analysis,
 * parameter mapping from the input, asynchronous execution) and answers its target.
 */
@SpringJUnitConfig(ExecutionFacadeTest.Config.class)
class ExecutionFacadeTest {

    private static final String RULE = "{\"actionMetadatas\":[{\"actionId\":\"calc1\",\"type\":\"FORMULA\","
            + "\"request\":{\"parameters\":[{\"data_name\":\"a\",\"data_type\":\"numeric\"},{\"data_name\":\"b\",\"data_type\":\"numeric\"}]},"
            + "\"response\":{\"data\":{\"data_name\":\"sum\",\"data_type\":\"numeric\"}}}],"
            + "\"actions\":[{\"actionId\":\"calc1\",\"type\":\"FORMULA\",\"expression\":\"a * 10 + b\",\"target\":\"sum\","
            + "\"params\":[{\"name\":\"$.a\",\"value\":\"$.x\",\"type\":\"PARAM\"},{\"name\":\"$.b\",\"value\":\"$.y\",\"type\":\"PARAM\"}]}]}";

    @Configuration
    @Import({ExecutionFacade.class, DataAnalyzerRouterFacade.class, InputParamAnalyzer.class, MetadataAnalyzer.class,
            TransSchemaCreator.class, AsyncExecutor.class, ContextUtils.class, FormulaAction.class, ErrorLogReporter.class})
    static class Config {
        @Bean("engineThemeMapClient")
        IThemeMapClient themeMapClient() {
            IThemeMapClient client = mock(IThemeMapClient.class);
            when(client.getExecutionRule(eq("calc1"), eq("t1"), any(), any(), any())).thenReturn(JSON.parseObject(RULE));
            return client;
        }
    }

    @Autowired
    private ExecutionFacade executionFacade;

    @AfterEach
    void clear() {
        DWServiceContext.clear();
    }

    @Test
    void executesFormulaActionWithMappedInput() {
        DWServiceContext.getContext().getRequestHeader().put("routerKey", "t1");
        InputParamModule input = new InputParamModule();
        input.setTenantId("t1");
        input.setActionId("calc1");
        Map<String, Object> param = new HashMap<>();
        param.put("x", 4);
        param.put("y", 2);
        input.setParam(param);

        JSONObject result = (JSONObject) JSON.toJSON(executionFacade.execute(input));

        assertEquals(42, result.getIntValue("sum"));
    }
}
