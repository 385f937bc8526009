/*
 * Runs one ESP call without a stored action definition. It builds an ad-hoc ActionParam holding
 * the service name and a bare input. It then creates an execute context from the caller's token,
 * the tenant and the locale, calls the ESP action, and wraps the result with the context's execute
 * status.
 */
package com.drarenor.athena.executionengine.provider;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.executionengine.component.action.EspAction;
import com.drarenor.athena.executionengine.component.domain.ActionParam;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;
import com.drarenor.athena.executionengine.model.input.InputParamModule;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * POST /restful/standard/ExecutionEngine/test/espAction: calls one ESP service the way an ESP
 * action does. Body: tenantId, serviceName, productName and the call's parameter.
 */
@Service
public class TestService implements ITestService {

    private final EspAction espAction;

    public TestService(EspAction espAction) {
        this.espAction = espAction;
    }

    @Override
    public Object testEspAction(JSONObject jsonObject) {
        JSONObject metaObj = new JSONObject();
        metaObj.put("serviceName", jsonObject.getString("serviceName"));
        // Fixed id, name and type values mark this ad-hoc action; only the service name goes into
        // its meta object.
        ActionParam actionParam = new ActionParam("testEspAction", "EspAction", "ESP", metaObj);
        // productName goes into the action JSON after construction, not into the meta object.
        actionParam.getActionJson().put("productName", jsonObject.getString("productName"));

        InputParamModule input = new InputParamModule();
        input.setTenantId(jsonObject.getString("tenantId"));
        input.setActionId(actionParam.getActionId());
        ExecuteContext context = new ExecuteContext(input);
        context.setToken(DWServiceContext.getContext().getToken());
        // The tenant id from the body doubles as router key, whereas ExecuteService reads
        // routerKey from the request header.
        context.setRouterKey(input.getTenantId());
        Object locale = DWServiceContext.getContext().getRequestHeader().get("locale");
        context.setLocale(locale == null ? null : String.valueOf(locale));

        JSONObject parameter = jsonObject.getJSONObject("parameter");
        // A missing parameter object becomes an empty map; JSONObject is itself a Map, so it is
        // passed directly.
        Map<String, Object> reqMap = parameter == null ? new HashMap<>() : parameter;
        Object result = espAction.actionExecute(context, reqMap, actionParam);
        JSONObject response = new JSONObject();
        // The status is read after the call, so it reflects whatever the ESP action set on the
        // context.
        response.put("executeStatus", context.isExecuteStatus());
        response.put("result", result);
        return response;
    }
}
