/*
 * Contract for parsers chosen by a type string: accept tells whether a parser handles that type,
 * and preParse and parse turn a condition config and a JSON data array into a CustomFuncResult,
 * with parse also taking a variable.
 */
package com.drarenor.athena.datamap.mechanism.convert.parsers.rightCond;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.datamap.mechanism.convert.CustomFuncResult;
import com.drarenor.athena.mechanism.widgets.config.MechanismConditionConfig;

public interface RightCondTypeParser {

    boolean accept(String type);

    CustomFuncResult preParse(MechanismConditionConfig singleConditionWidget, JSONArray dataArray);

    CustomFuncResult parse(MechanismConditionConfig singleConditionWidget, JSONObject variable, JSONArray dataArray);
}
