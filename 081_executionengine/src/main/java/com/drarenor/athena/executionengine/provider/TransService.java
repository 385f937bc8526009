/*
 * Adapts the three runTrans entry points to a single RuleProcessor call. Each overload ends in
 * run, which turns the rule into a JSONObject and reads the caller's token and "security-token"
 * header from the DWServiceContext of the current request. It then hands the built processor to
 * TransClient and returns whatever that client returns. The text overload has no tenant argument,
 * so it takes the tenant from the "routerKey" request header instead.
 */
package com.drarenor.athena.executionengine.provider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.executionengine.trans.TransClient;
import com.drarenor.athena.executionengine.trans.pojo.rule.RuleProcessor;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Served at /restful/service/ExecutionEngine/Trans/runTrans: runs a trans rule (transItem, as
 * JSON object or text) over data.
 */
@Service
public class TransService implements ITransService {

    private final TransClient transClient;

    public TransService(TransClient transClient) {
        this.transClient = transClient;
    }

    /**
     * trans is the rule; requestBody holds the data under "data" (the whole body when absent).
     */
    @Override
    public Object postRunTrans(String server, String trans, Map<String, Object> requestBody) {
        // A body without a "data" key is passed whole as the data, so {"rows":[...]} goes through
        // as is, while {"data":[...]} passes only the list; a null body gives null data.
        Object data = requestBody == null ? null : requestBody.getOrDefault("data", requestBody);
        // No run mode is passed here, so the builder's mode stays null.
        return run(data, trans, tenant(), null);
    }

    @Override
    public Object postRunTrans(List<Map<String, Object>> opdata, Object transItem, String tenantId) {
        return run(opdata, transItem, tenantId, null);
    }

    /**
     * integratedVersion selects the run mode (for example "sql").
     */
    @Override
    public Object postRunTrans(List<Map<String, Object>> opdata, Object transItem, String tenantId, String integratedVersion) {
        return run(opdata, transItem, tenantId, integratedVersion);
    }

    private Object run(Object data, Object transItem, String tenantId, String mode) {
        // A String rule is parsed as JSON text; any other object goes through JSON.toJSON, and the
        // cast requires it to convert to a JSON object rather than an array or a plain value.
        JSONObject rule = transItem instanceof String ? JSON.parseObject((String) transItem) : (JSONObject) JSON.toJSON(transItem);
        DWServiceContext context = DWServiceContext.getContext();
        // Header values are objects, so the value is turned into text; an absent header stays null
        // instead of becoming the text "null".
        Object securityToken = context.getRequestHeader().get("security-token");
        RuleProcessor.Builder builder = new RuleProcessor.Builder()
                .ruleJsonObj(rule)
                .originData(data)
                .tenantId(tenantId)
                .token(context.getToken())
                .securityToken(securityToken == null ? null : String.valueOf(securityToken));
        builder.mode(mode);
        return transClient.invoke(builder.build());
    }

    private String tenant() {
        // The tenant comes from the "routerKey" header with the same null handling as the security
        // token.
        Object routerKey = DWServiceContext.getContext().getRequestHeader().get("routerKey");
        return routerKey == null ? null : String.valueOf(routerKey);
    }
}
