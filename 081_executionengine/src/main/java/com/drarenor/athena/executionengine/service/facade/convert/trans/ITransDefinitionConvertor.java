/*
 * Declares converting one JSON object into another JSON object.
 */
package com.drarenor.athena.executionengine.service.facade.convert.trans;

import com.alibaba.fastjson.JSONObject;

public interface ITransDefinitionConvertor {

    JSONObject convert(JSONObject input);
}
