/*
 * Prepares an ExecuteContext for one request and then fills it from ThemeMap data.
 * initExecuteContext copies the input parameters and request headers into a new context.
 * analyseInputParam and analyseThemeMapData delegate to the two injected analyzers.
 * analyseThemeMapData then attaches each action's parameter mappings to the ActionParam the
 * context already holds for that actionId. CONSTANT parameters are stored as the response of a
 * pseudo action marked successful, so they are pulled like any other action's output.
 */
package com.drarenor.athena.executionengine.service.facade.router.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.executionengine.component.domain.ActionParam;
import com.drarenor.athena.executionengine.component.param.CaseParam;
import com.drarenor.athena.executionengine.component.param.MultiPathParam;
import com.drarenor.athena.executionengine.component.param.ParamBase;
import com.drarenor.athena.executionengine.component.param.PullingParam;
import com.drarenor.athena.executionengine.constant.ResultStatusConstant;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;
import com.drarenor.athena.executionengine.model.input.InputParamModule;
import com.drarenor.athena.executionengine.service.facade.analyzer.IAnalyzerFacade;
import com.drarenor.athena.executionengine.service.facade.router.IDataAnalyzerRouterFacade;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Builds the execution context of a request and fills it: the input parameters, the action
 * definitions (actionMetadatas) and the execution path (actions with their parameter mappings) of
 * the ThemeMap execution rule.
 */
@Service
public class DataAnalyzerRouterFacade implements IDataAnalyzerRouterFacade {

    /**
     * Constant parameters are served as the data of this pseudo source.
     */
    private static final String EXECUTION_CONSTANT = "ExecutionConstant";

    /**
     * Called by analyseInputParam with no ThemeMap data.
     */
    private final IAnalyzerFacade inputParamAnalyzer;

    /**
     * Runs first in analyseThemeMapData on the whole ThemeMap data, before its actions are read.
     */
    private final IAnalyzerFacade metadataAnalyzer;

    public DataAnalyzerRouterFacade(@Qualifier("engineInputParamAnalyzer") IAnalyzerFacade inputParamAnalyzer,
                                    @Qualifier("engineMetadataAnalyzer") IAnalyzerFacade metadataAnalyzer) {
        this.inputParamAnalyzer = inputParamAnalyzer;
        this.metadataAnalyzer = metadataAnalyzer;
    }

    @Override
    public ExecuteContext initExecuteContext(InputParamModule input, String accessToken) {
        // When param is null but paras has rows, only the first row is used: paras [{a:1},{a:2}]
        // gives inputParam {a:1}. Otherwise param is copied, or an empty map is used. Either way
        // the caller's map is not the one stored.
        if (input.getParam() == null && input.getParas() != null && !input.getParas().isEmpty()) {
            input.setInputParam(new HashMap<>(input.getParas().get(0)));
        } else {
            input.setInputParam(input.getParam() == null ? new HashMap<>() : new HashMap<>(input.getParam()));
        }
        ExecuteContext context = new ExecuteContext(input);
        context.setToken(accessToken);
        // Each listed header value is stored as its string form. A missing header stays null
        // rather than becoming the text "null".
        Map<String, Object> header = DWServiceContext.getContext().getRequestHeader();
        context.setLocale(header(header, "locale"));
        context.setMessageId(header(header, "messageId"));
        context.setApplication(header(header, "appCode"));
        context.setTaskType(header(header, "taskType"));
        context.setTaskCode(header(header, "taskCode"));
        context.setMonitorProcessType(header(header, "monitorProcessType"));
        // EOC values are turned into strings the same way, with null kept as null. Without an
        // eocMap the context's EOC map is not set here.
        if (input.getEocMap() != null) {
            Map<String, String> eocMap = new HashMap<>();
            input.getEocMap().forEach((k, v) -> eocMap.put(k, v == null ? null : String.valueOf(v)));
            context.setEocMap(eocMap);
        }
        // Debug is on only when sysParam.debug prints as "true", so both Boolean true and the text
        // "true" count, but "TRUE" does not.
        context.setDebug(input.getSysParam() != null && "true".equals(String.valueOf(input.getSysParam().get("debug"))));
        return context;
    }

    /**
     * Null-preserving string form of one header value.
     */
    private static String header(Map<String, Object> header, String name) {
        Object value = header.get(name);
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public void analyseInputParam(ExecuteContext executeContext) {
        inputParamAnalyzer.analyse(executeContext, null);
    }

    @Override
    public void analyseThemeMapData(ExecuteContext executeContext, JSONObject themeMapData) {
        // Runs before the actions are read. An action whose actionId has no ActionParam in the
        // context is skipped entirely.
        metadataAnalyzer.analyse(executeContext, themeMapData);
        JSONArray actions = themeMapData.getJSONArray("actions");
        if (actions == null) {
            return;
        }
        for (int i = 0; i < actions.size(); i++) {
            JSONObject action = actions.getJSONObject(i);
            ActionParam actionParam = executeContext.getActionParam(action.getString("actionId"));
            if (actionParam == null) {
                continue;
            }
            // An action with no params still gets its JSON and its forEach flag. getBooleanValue
            // gives false when forEach is absent.
            actionParam.setActionJson(action);
            actionParam.setForeach(action.getBooleanValue("forEach"));
            JSONArray params = action.getJSONArray("params");
            if (params == null) {
                continue;
            }
            // Each param is converted and appended, in the given order, to whatever the action's
            // params list already holds.
            for (int j = 0; j < params.size(); j++) {
                ParamBase paramBase = toParamBase(executeContext, params.getJSONObject(j));
                if (paramBase != null) {
                    actionParam.getParams().add(paramBase);
                }
            }
        }
    }

    /**
     * PULLING reads the source action's response, PARAM and SYSPARAM the execution input, CONSTANT
     * its own value; MULTIPATH and CASE choose among their paths or branches.
     */
    private ParamBase toParamBase(ExecuteContext context, JSONObject param) {
        // type selects the subclass. MULTIPATH recurses once per entry of values, and CASE keeps
        // caseInput and caseBranches as raw JSON. Any other type, including a missing or unknown
        // one, becomes a PullingParam whose source follows the type or, failing that, the param's
        // own source field.
        String type = param.getString("type");
        ParamBase paramBase;
        if ("MULTIPATH".equals(type)) {
            MultiPathParam multiPathParam = new MultiPathParam();
            JSONArray values = param.getJSONArray("values");
            for (int i = 0; values != null && i < values.size(); i++) {
                // Each entry of values must convert to a PullingParam; a MULTIPATH or CASE entry
                // would fail this cast with ClassCastException.
                multiPathParam.getValues().add((PullingParam) toParamBase(context, values.getJSONObject(i)));
            }
            paramBase = multiPathParam;
        } else if ("CASE".equals(type)) {
            CaseParam caseParam = new CaseParam();
            caseParam.setCaseInput(param.getJSONObject("caseInput"));
            caseParam.setCaseBranches(param.getJSONArray("caseBranches"));
            paramBase = caseParam;
        } else {
            PullingParam pullingParam = new PullingParam();
            if ("PARAM".equals(type)) {
                pullingParam.setSource(ExecuteContext.EXECUTION_PARAM);
            } else if ("SYSPARAM".equals(type)) {
                pullingParam.setSource(ExecuteContext.EXECUTION_SYS_PARAM);
            } else if ("CONSTANT".equals(type)) {
                pullingParam.setSource(EXECUTION_CONSTANT);
                addConstant(context, param);
            } else {
                pullingParam.setSource(param.getString("source"));
            }
            paramBase = pullingParam;
        }
        paramBase.setName(param.getString("name"));
        // A CONSTANT's value is its own name. For {type:CONSTANT, name:"$.limit", value:10}, value
        // becomes "$.limit", while addConstant stores 10 under limit in the ExecutionConstant
        // response.
        paramBase.setValue("CONSTANT".equals(type) ? param.getString("name") : param.getString("value"));
        paramBase.setType(type);
        return paramBase;
    }

    @SuppressWarnings("unchecked")
    private void addConstant(ExecuteContext context, JSONObject param) {
        // All constants of a request share one map, stored as the action response under
        // EXECUTION_CONSTANT and created on first use. A later constant with the same name, after
        // the "$." strip, overwrites the earlier one.
        Map<String, Object> constants = (Map<String, Object>) context.getActionResponse().computeIfAbsent(EXECUTION_CONSTANT, k -> new HashMap<>());
        // name must not be null, since startsWith is called on it.
        String name = param.getString("name");
        constants.put(name.startsWith("$.") ? name.substring(2) : name, param.get("value"));
        // The pseudo action is added only once, already marked EXECUTE_SUCCESS, so the context
        // holds a completed action under that id whose response is the constant map.
        if (context.getActionParam(EXECUTION_CONSTANT) == null) {
            ActionParam constantAction = new ActionParam(EXECUTION_CONSTANT, null, "INPUT", null);
            constantAction.setActionState(ResultStatusConstant.EXECUTE_SUCCESS.getCode());
            context.addActionParam(constantAction);
        }
    }
}
