package com.drarenor.athena.executionengine.service.facade.schema;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the schema convertors.
 */
public abstract class AbstractSchemaConvertor implements ISchemaConvertor {

    /**
     * The query schema's showFieldsMapping (field to displayed name) turned around: displayed name
     * to field.
     */
    protected Map<String, String> getReversalShowFieldMapping(JSONObject querySchema) {
        Map<String, String> mapping = new HashMap<>();
        JSONObject showFieldsMapping = querySchema == null ? null : querySchema.getJSONObject("showFieldsMapping");
        if (showFieldsMapping != null) {
            // A null schema or a missing showFieldsMapping gives an empty map. Fields sharing a
            // displayed name collapse, and the last one iterated wins.
            showFieldsMapping.forEach((field, showField) -> mapping.put(String.valueOf(showField), field));
        }
        return mapping;
    }
}
