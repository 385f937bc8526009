/*
 * Adds to the inherited ESP fields one JSONArray of rules. Unlike DataChangeGetParameter, it has
 * no datetime range and uses an array rather than a typed list.
 */
package com.drarenor.athena.cdme.service.client.request;

import com.alibaba.fastjson.JSONArray;

/**
 * DataChangeSqlGetParameter for Searching Data Change From SQL
 */
public class DataChangeSqlGetParameter extends BaseEspParameter {


    private JSONArray rules;

    public JSONArray getRules() {
        return rules;
    }

    public void setRules(JSONArray rules) {
        this.rules = rules;
    }
}
