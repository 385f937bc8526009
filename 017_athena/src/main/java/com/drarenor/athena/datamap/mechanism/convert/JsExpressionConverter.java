/*
 * Turns condition groups into a single js boolean expression by passing each condition to the
 * first parser that accepts it, and gathers into the result the functions and dynamic functions
 * those parsers produce. Separately, dynamicFunctionExpression renders dynamic functions to js
 * through JSFunctions.
 */
package com.drarenor.athena.datamap.mechanism.convert;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.datamap.mechanism.support.BindingContext;
import com.drarenor.athena.mechanism.widgets.config.MechanismConditionConfig;
import com.drarenor.athena.mechanism.widgets.config.MechanismConditionGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 条件分组转 js 表达式：组内条件同时满足，不同分组取并集
 */
@Component
public class JsExpressionConverter {

    /**
     * Optional injection: with no parser beans the list keeps its empty initial value, so every
     * condition fails as unsupported.
     */
    @Autowired(required = false)
    List<JsExpressionParser> jsExpressionParsers = new ArrayList<>();

    @Autowired
    JSFunctions jsFunctions;

    public JsExpression convertByGroups(List<MechanismConditionGroup> groups, BindingContext context) throws DWBusinessException {
        // Null or empty groups give null rather than an empty expression.
        if (CollectionUtils.isEmpty(groups)) {
            return null;
        }
        JsExpression result = new JsExpression();
        List<String> groupExpressions = new ArrayList<>();
        for (MechanismConditionGroup group : groups) {
            List<String> expressions = new ArrayList<>();
            for (MechanismConditionConfig config : group.getConditions()) {
                // List order decides which parser wins when several accept; when none accepts, the
                // exception names the left operand's data type.
                JsExpressionParser parser = jsExpressionParsers.stream().filter(p -> p.accept(config)).findFirst()
                        .orElseThrow(() -> new DWBusinessException("not support data_type:" + config.getLeft().getData_type()));
                JsExpression expression = parser.parse(config, context);
                // Each condition and each group is wrapped in parentheses, so groups [a, b] and
                // [c] give ((a) && (b)) || ((c)).
                expressions.add("(" + expression.getExpression() + ")");
                // Functions from every parsed condition are merged into the one result.
                result.getFunction().addAll(expression.getFunction());
                result.getDynamicFunction().addAll(expression.getDynamicFunction());
            }
            groupExpressions.add("(" + String.join(" && ", expressions) + ")");
        }
        result.setExpression(String.join(" || ", groupExpressions));
        return result;
    }

    /**
     * 动态函数的 js 定义，依次拼接；没有函数时为 null
     */
    public String dynamicFunctionExpression(Set<DynamicFunction> dynamicFunctions) {
        if (CollectionUtils.isEmpty(dynamicFunctions)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Each definition is followed by a newline, in the set's iteration order.
        for (DynamicFunction function : dynamicFunctions) {
            sb.append(jsFunctions.build(function.getFunctionName(), function.getParameter())).append("\n");
        }
        return sb.toString();
    }
}
