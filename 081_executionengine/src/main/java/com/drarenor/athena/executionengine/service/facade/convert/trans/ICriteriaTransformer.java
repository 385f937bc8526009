/*
 * Declares turning one JSON object into another through analysisVariable.
 */
package com.drarenor.athena.executionengine.service.facade.convert.trans;

import com.alibaba.fastjson.JSONObject;

public interface ICriteriaTransformer {

    JSONObject analysisVariable(JSONObject input);
}
