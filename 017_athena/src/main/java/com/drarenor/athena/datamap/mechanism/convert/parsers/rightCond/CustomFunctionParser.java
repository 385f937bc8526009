/*
 * Evaluates custom functions named in conditions by delegating to the injected CustomFuncParser
 * bean that accepts the function name. For a right-hand condition, parse replaces the right
 * variable's value with the computed result as text. preParseLeftCond writes the computed value
 * into the rows under the function name and switches the left variable's data type to the
 * function's output type, so later judging reads it like an ordinary field. Both paths pass the
 * data rows through unchanged in the result and ask for the next judgement.
 */
package com.drarenor.athena.datamap.mechanism.convert.parsers.rightCond;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.datamap.mechanism.convert.CustomFuncResult;
import com.drarenor.athena.datamap.mechanism.convert.parsers.customFunction.CustomFuncParser;
import com.drarenor.athena.mechanism.common.MechanismVariable;
import com.drarenor.athena.mechanism.widgets.config.MechanismConditionConfig;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Right-hand conditions that are custom functions, and left-hand custom functions whose value is
 * computed over the rows before the condition is judged.
 */
@Component
public class CustomFunctionParser implements RightCondTypeParser {

    private static final String CUSTOM_FUNCTION = "customFunction";

    @Autowired(required = false)
    List<CustomFuncParser> customFuncParsers = new ArrayList<>();

    @Override
    public boolean accept(String type) {
        // A null type is also accepted, so this parser matches conditions whose right-hand type is
        // unset.
        return type == null || CUSTOM_FUNCTION.equalsIgnoreCase(type);
    }

    @Override
    public CustomFuncResult preParse(MechanismConditionConfig singleConditionWidget, JSONArray dataArray) {
        // Pre-parsing reuses parse; the variable argument is not read there, so null is passed.
        return parse(singleConditionWidget, null, dataArray);
    }

    @Override
    public CustomFuncResult parse(MechanismConditionConfig singleConditionWidget, JSONObject variable, JSONArray dataArray) {
        MechanismVariable right = singleConditionWidget.getRight();
        CustomFuncParser parser = right == null ? null : findParser(right.getValue());
        if (parser == null) {
            return new CustomFuncResult().setIsNeedNextJudge(true).setMetaDataList(dataArray);
        }
        Object value = parser.parse(right, dataArray);
        // The config is changed in place: the function name held in the right value becomes the
        // result text, for example 42 becomes "42", and a null result stays null.
        right.setValue(value == null ? null : String.valueOf(value));
        return new CustomFuncResult().setIsNeedNextJudge(true).setMetaDataList(dataArray);
    }

    /**
     * 左条件为自定义函数时，先算出每行的函数值写入该行
     */
    public void preParseLeftCond(MechanismVariable left, JSONArray dataArray) {
        CustomFuncParser parser = left == null ? null : findParser(left.getValue());
        if (parser == null) {
            return;
        }
        // The function is evaluated once over the whole array, so every row receives the same
        // value.
        Object value = parser.parse(left, dataArray);
        for (Object row : dataArray) {
            // Entries that are not JSON objects are left as they are.
            if (row instanceof JSONObject) {
                ((JSONObject) row).put(left.getValue(), value);
            }
        }
        // Set after the rows are filled, so the left variable's data type now describes the column
        // just written.
        left.setData_type(parser.getOutPutTypeByName(left.getValue()));
    }

    private CustomFuncParser findParser(String funcName) {
        return customFuncParsers.stream().filter(p -> p.accept(funcName)).findFirst().orElse(null);
    }
}
