/*
 * Three entry points run a trans and wrap its output through result. The first parses a rule given
 * as text, the second uses the micro trans of an action in the execution context, and the third
 * hands recast definitions to TranCovertUtils. A null output becomes a failed result; anything
 * else is a success carrying the data.
 */
package com.drarenor.athena.executionengine.service.srp.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.component.domain.ActionParam;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;
import com.drarenor.athena.executionengine.enumtype.ErrorCodeEnum;
import com.drarenor.athena.executionengine.model.ServiceResult;
import com.drarenor.athena.executionengine.service.srp.ITransSrp;
import com.drarenor.athena.executionengine.trans.TransDataManger;
import com.drarenor.athena.executionengine.trans.TransEngine;
import com.drarenor.athena.executionengine.util.TranCovertUtils;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Runs trans rules for the engine's actions.
 */
@Service
public class TransSrp implements ITransSrp {

    private final TransEngine transEngine;

    public TransSrp(TransEngine transEngine) {
        this.transEngine = transEngine;
    }

    /**
     * trans is the rule as JSON text.
     */
    @Override
    public ServiceResult runTrans(String trans, String transType, Map<String, Object> headers, Map<String, Object> originData) {
        // parseObject gives null for null or empty text, which is answered with
        // TRANS_RULE_NOT_FOUND's code. Malformed text throws from the parser instead.
        JSONObject rule = JSON.parseObject(trans);
        if (rule == null) {
            return new ServiceResult(false, ErrorCodeEnum.TRANS_RULE_NOT_FOUND.getCode());
        }
        // tenantId is taken only when present. A null headers map or a missing key passes null on.
        String tenantId = headers == null || headers.get("tenantId") == null ? null : String.valueOf(headers.get("tenantId"));
        return result(transEngine.runEngine(new TransDataManger(rule, originData, tenantId)));
    }

    /**
     * Runs the micro trans rule of the action contextKey.
     */
    @Override
    public ServiceResult runTransByTransAction(ExecuteContext executeContext, String contextKey, Map<String, Object> originData) {
        ActionParam actionParam = executeContext.getActionParam(contextKey);
        // An unknown action, or one without a micro trans, fails with TRANS_RULE_NOT_FOUND's
        // message formatted with contextKey. The text-rule overload returns the bare code instead.
        if (actionParam == null || actionParam.getMicroTrans() == null) {
            return new ServiceResult(false, String.format(ErrorCodeEnum.TRANS_RULE_NOT_FOUND.getMessage(), contextKey));
        }
        // Unlike the text-rule path, this one also passes the context's EOC map and token along
        // with the rule and data.
        return result(transEngine.runEngine(new TransDataManger(actionParam.getMicroTrans(), originData,
                executeContext.getTenantId(), executeContext.getEocMap(), executeContext.getToken())));
    }

    /**
     * As ActionBase calls it: the tenant, the recast definitions of the dynamic schema and the rows.
     */
    @Override
    public ServiceResult runTrans(String tenantId, List<Map<String, Object>> recasts, Object data) {
        return result(TranCovertUtils.runTransByRecast(recasts, data, tenantId));
    }

    private ServiceResult result(Object data) {
        // A failure here carries TRANS_EXECUTE_FAIL's message text, not its code.
        return data == null ? new ServiceResult(false, ErrorCodeEnum.TRANS_EXECUTE_FAIL.getMessage()) : new ServiceResult(true, null, data);
    }
}
