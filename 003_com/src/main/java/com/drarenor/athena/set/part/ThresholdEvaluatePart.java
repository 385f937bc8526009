/*
 * Turns a threshold condition into a JavaScript boolean expression that tests one record, bound as
 * data. Each condition becomes a parenthesized comparison of a field against a value, and the
 * comparisons are joined by || or &&.
 */
package com.drarenor.athena.set.part;

import com.alibaba.fastjson.JSON;
import lombok.Data;

import java.util.Map;
import java.util.stream.Collectors;

@Data
public class ThresholdEvaluatePart {

    /**
     * Maps the condition's opType codes to JavaScript comparison operators.
     */
    private static final Map<String, String> OPERATORS = Map.of("eq", "==", "neq", "!=", "gt", ">", "gte", ">=", "lt", "<", "lte", "<=");

    private ThresholdCondition thresholdCondition;

    /**
     * 阈值条件转为对每笔数据 data 求值的 js 表达式，无条件时为 true
     */
    public String toJavaScriptExpression() {
        if (thresholdCondition == null || thresholdCondition.getConditions() == null || thresholdCondition.getConditions().isEmpty()) {
            return "true";
        }
        // Only a type of "or", in any case, joins with ||; any other type, null included, joins
        // with &&.
        String join = "or".equalsIgnoreCase(thresholdCondition.getType()) ? " || " : " && ";
        // JSON.toJSONString quotes string fields and values and leaves numbers bare. For example,
        // field amount, opType gt and value 100 give (data["amount"] > 100).
        return thresholdCondition.getConditions().stream()
                .map(c -> "(data[" + JSON.toJSONString(c.getField()) + "] " + OPERATORS.get(c.getOpType()) + " " + JSON.toJSONString(c.getValue()) + ")")
                .collect(Collectors.joining(join));
    }
}
