/*
 * Contract for builders that turn a dynamic schema plus action parameters into a JSON object.
 */
package com.drarenor.athena.executionengine.service.facade.schema.dynamic;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.component.domain.ActionParam;

public interface IDynamicCalculateBuilder {
    JSONObject build(Object dynamicSchema, ActionParam actionParam);
}
