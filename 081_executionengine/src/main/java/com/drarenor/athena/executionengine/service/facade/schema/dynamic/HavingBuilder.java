/*
 * Spring service implementing the builder interface; its build ignores both arguments and returns
 * null for every input.
 */
package com.drarenor.athena.executionengine.service.facade.schema.dynamic;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.component.domain.ActionParam;

import org.springframework.stereotype.Service;

@Service
public class HavingBuilder extends AbstractDynamicCalculateBuilder{

    @Override
    public JSONObject build(Object dynamicSchema, ActionParam actionParam) {
        return null;
    }
}
