/*
 * Runs ESP-type submit actions: the converted data becomes the action's parameters and is sent
 * through ESPService. The raw result map is wrapped in an ExecuteResult.
 */
package com.drarenor.athena.atdm.action;

import com.drarenor.athena.atdm.datasource.datasource.proxy.ESPService;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.HashMap;
import java.util.Map;

/**
 * ESP类提交动作: 转换后的数据作为接口参数调用ESP
 */
@Service("espActionExecutor")
public class EspActionExecutor implements ActionExecutor {

    @Autowired
    private ESPService espService;

    @Override
    public String supportKey() {
        return "ESP:";
    }

    @Override
    public ExecuteResult execute(SubmitExecuteContext executeContext, ExecuteResult parentExecuteResult, SubmitAction action, Map<String, Object> data) {
        // This mutates the action passed in; null data becomes an empty map, so paras is never
        // null.
        action.setParas(data == null ? new HashMap<>() : data);
        HashMap<String, Object> result = espService.execute(executeContext, action);
        // The ESP reply is wrapped unchanged; a null reply is passed to withData as it is.
        return ExecuteResult.withData(result);
    }
}
