/*
 * Bundles four inputs as one value: a query schema and a compute object as fastjson objects, a
 * dynamic schema of any type, and a request data map.
 */
package com.drarenor.athena.executionengine.dto.schema;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class SchemaTransDto {
    private JSONObject querySchema;
    /**
     * Typed as Object, so readers must check its runtime type before casting.
     */
    private Object dynamicSchema;
    private JSONObject computeObj;
    private Map<String,Object> reqData;

    public JSONObject getQuerySchema() {
        return querySchema;
    }

    public void setQuerySchema(JSONObject querySchema) {
        this.querySchema = querySchema;
    }

    public Object getDynamicSchema() {
        return dynamicSchema;
    }

    public void setDynamicSchema(Object dynamicSchema) {
        this.dynamicSchema = dynamicSchema;
    }

    public Map<String, Object> getReqData() {
        return reqData;
    }

    public void setReqData(Map<String, Object> reqData) {
        this.reqData = reqData;
    }

    public JSONObject getComputeObj() {
        return computeObj;
    }

    public void setComputeObj(JSONObject computeObj) {
        this.computeObj = computeObj;
    }

    /**
     * The only constructor. It stores each argument as given, so later changes to the passed
     * objects are seen through the getters.
     */
    public SchemaTransDto(JSONObject querySchema, Object dynamicSchema, JSONObject computeObj, Map<String, Object> reqData) {
        this.querySchema = querySchema;
        this.dynamicSchema = dynamicSchema;
        this.computeObj = computeObj;
        this.reqData = reqData;
    }
}
