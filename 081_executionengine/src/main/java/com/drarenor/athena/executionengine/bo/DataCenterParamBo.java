/*
 * Holds a fastjson query schema object and an order-column array as one mutable pair; the
 * constructor and setters store the given references as they are, so callers and this object share
 * the same JSON instances.
 */
package com.drarenor.athena.executionengine.bo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public  class DataCenterParamBo {

    private JSONObject querySchema;

    private JSONArray orderColumn;

    public DataCenterParamBo(JSONObject querySchema, JSONArray orderColumn) {
        this.querySchema = querySchema;
        this.orderColumn = orderColumn;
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
