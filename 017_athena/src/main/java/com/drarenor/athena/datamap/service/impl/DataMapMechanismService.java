/*
 * Filters a posted data list by business-condition groups, evaluated as JavaScript in Nashorn. The
 * groups are converted into one expression bound to taskData, and any dynamic functions it needs
 * are defined first in a fresh engine. Each row is then bound as taskData before the expression is
 * evaluated against it.
 */
package com.drarenor.athena.datamap.service.impl;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.datamap.mechanism.convert.JsExpression;
import com.drarenor.athena.datamap.mechanism.convert.JsExpressionConverter;
import com.drarenor.athena.datamap.mechanism.support.BindingContext;
import com.drarenor.athena.mechanism.common.JsExpressionType;
import com.drarenor.athena.mechanism.dto.MechanismFilterDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * datamap 机制运行：按业务条件过滤数据；路径 /restful/standard/datamap/mechanism/...
 */
@DWRestfulService
@Service
public class DataMapMechanismService implements DWService {

    @Autowired
    JsExpressionConverter jsExpressionConverter;

    /**
     * 条件分组转 js 表达式，逐笔以 taskData 求值，保留满足条件的数据；没有条件时原样返回
     */
    @DWRequestMapping(path = "/mechanism/filterListByBusinessCondition", method = DWRequestMethod.POST)
    public Object postFilterListByBusinessCondition(MechanismFilterDTO mechanismFilterDTO) throws Exception {
        BindingContext context = new BindingContext();
        context.setJsExpressionType(JsExpressionType.taskData);
        // A null expression means there is no condition to apply, so the list comes back exactly
        // as posted.
        JsExpression expression = jsExpressionConverter.convertByGroups(mechanismFilterDTO.getGroups(), context);
        if (expression == null) {
            return mechanismFilterDTO.getDataList();
        }
        // A new engine is created per request, so function definitions and bindings from one call
        // are not visible in another.
        ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();
        String functions = jsExpressionConverter.dynamicFunctionExpression(expression.getDynamicFunction());
        // The function definitions must be evaluated before the expression that calls them.
        if (functions != null) {
            engine.eval(functions);
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> data : mechanismFilterDTO.getDataList()) {
            // Rebinding taskData on each pass makes the expression read the current row, matching
            // the taskData['field'] paths that pathExpr builds for the taskData type.
            engine.put("taskData", data);
            // Only a Boolean true keeps the row; false, null, or a non-boolean result such as 1
            // drops it.
            if (Boolean.TRUE.equals(engine.eval(expression.getExpression()))) {
                result.add(data);
            }
        }
        return result;
    }
}
