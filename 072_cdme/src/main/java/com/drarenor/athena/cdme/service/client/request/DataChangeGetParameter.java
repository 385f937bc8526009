/*
 * Extends the inherited ESP fields with a start and an end datetime held as plain strings and a
 * list of JSONObject rules for searching data changes. Nothing here checks the datetime format or
 * that the start comes before the end.
 */
package com.drarenor.athena.cdme.service.client.request;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * DataChangeGetParameter for Searching Data Change
 */
public class DataChangeGetParameter extends BaseEspParameter {


    private String datetime_s;
    private String datetime_e;
    private List<JSONObject> rules;

    public String getDatetime_s() {
        return datetime_s;
    }

    public void setDatetime_s(String datetime_s) {
        this.datetime_s = datetime_s;
    }

    public String getDatetime_e() {
        return datetime_e;
    }

    public void setDatetime_e(String datetime_e) {
        this.datetime_e = datetime_e;
    }


    public List<JSONObject> getRules() {
        return rules;
    }

    public void setRules(List<JSONObject> rules) {
        this.rules = rules;
    }
}
