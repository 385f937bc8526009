/*
 * Contract for parsers chosen by a field value type code: accept tests the code, parse takes a
 * condition and a JSON row list and returns a JSONArray, and isBothEqual takes a value, from and
 * to bounds, and an operator. In DateParser, parse returns the rows that meet the condition.
 */
package com.drarenor.athena.datamap.mechanism.convert.parsers.fieldValueType;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.mechanism.widgets.config.MechanismConditionConfig;

/**
 * <p>
 * 数据类型解析器
 * </p>
 */
public interface FieldValueTypeParser {
    public boolean accept(String funcName);

    public JSONArray parse(MechanismConditionConfig conditionConfig, JSONArray metaDataList);

    public Boolean isBothEqual(Object sourceValue, Object rightFrom, Object rightTo, String opType);
}
