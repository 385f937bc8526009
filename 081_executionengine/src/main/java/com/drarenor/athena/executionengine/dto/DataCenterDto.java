/*
 * Carries the parameters of one paged query against a model: model id and code, a fastjson query
 * schema, an array of order columns, page number and size, a token and a router key. It only
 * stores and returns values; no field is checked or derived.
 */
package com.drarenor.athena.executionengine.dto;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class DataCenterDto {
    private String modelId;
    private String modelCode;
    /**
     * Held as the parsed fastjson object, not as text; the getter returns this same instance, so
     * edits made through it are visible to every holder of this DTO.
     */
    private JSONObject querySchema;
    private JSONArray orderColumn;
    /**
     * Primitive ints, so an unset page number or page size reads as 0 rather than null.
     */
    private int pageNo;
    private int pageSize;
    private String token;
    private String routerKey;

    public String getModelCode() {
        return modelCode;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public String getRouterKey() {
        return routerKey;
    }

    public void setRouterKey(String routerKey) {
        this.routerKey = routerKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public JSONObject getQuerySchema() {
        return querySchema;
    }

    public void setQuerySchema(JSONObject querySchema) {
        this.querySchema = querySchema;
    }

    public JSONArray getOrderColumn() {
        return orderColumn;
    }

    public void setOrderColumn(JSONArray orderColumn) {
        this.orderColumn = orderColumn;
    }
}
