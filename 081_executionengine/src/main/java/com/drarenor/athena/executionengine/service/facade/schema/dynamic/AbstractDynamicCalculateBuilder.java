/*
 * Base for the builders, giving subclasses a check for whether a key is present in a mapping.
 */
package com.drarenor.athena.executionengine.service.facade.schema.dynamic;

import com.alibaba.fastjson.JSONObject;

public abstract class AbstractDynamicCalculateBuilder implements IDynamicCalculateBuilder {
    boolean keyExists(String key, JSONObject actionResFieldsMapping){
        return actionResFieldsMapping.containsKey(key);
    }
}
