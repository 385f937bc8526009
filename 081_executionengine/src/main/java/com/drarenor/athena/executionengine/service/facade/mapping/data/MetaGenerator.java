package com.drarenor.athena.executionengine.service.facade.mapping.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Writes the shape that a mapping handler found in the data as response metadata
 * (data_name, data_type, is_array, field), and completes it with ThemeMap's UI metadata.
 */
public class MetaGenerator {

    private final DataMappingHandler dataMappingHandler;

    private final String actionId;

    public MetaGenerator(DataMappingHandler dataMappingHandler, String actionId) {
        this.dataMappingHandler = dataMappingHandler;
        this.actionId = actionId;
    }

    public JSONObject generate() {
        JSONObject meta = new JSONObject(true);
        meta.put("actionId", actionId);
        // Without a handler the metadata still carries an empty data array.
        meta.put("data", dataMappingHandler == null ? new JSONArray() : fields("$"));
        return meta;
    }

    private JSONArray fields(String paramPath) {
        JSONArray fields = new JSONArray();
        for (String childPath : dataMappingHandler.getChildrenParamPath(paramPath)) {
            DataNode node = dataMappingHandler.getDataNodeByParamPath(childPath);
            JSONObject field = new JSONObject(true);
            field.put("data_name", node.getNodeName());
            // Only objects recurse into field. Every non-object node is typed "string", whatever
            // its values are.
            field.put("data_type", node.isObject() ? "object" : "string");
            field.put("is_array", node.isArray());
            if (node.isObject()) {
                field.put("field", fields(childPath));
            }
            fields.add(field);
        }
        return fields;
    }

    /**
     * Entries of the UI metadata that the generated metadata lacks are added to it.
     */
    public JSONObject merge(JSONObject newMeta, JSONObject uiMeta) {
        if (uiMeta != null) {
            // Generated entries win over UI ones. newMeta is changed in place and returned, and
            // uiMeta is left as it was.
            uiMeta.forEach(newMeta::putIfAbsent);
        }
        return newMeta;
    }
}
