/*
 * Carries two JSON arrays as one result, the main records and a separate array of duplicate
 * records, and inherits the JSON toString from BaseEntity.
 */
package com.drarenor.athena.cdme.pojo.bo;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.cdme.pojo.BaseEntity;

public class DetectionRespBO extends BaseEntity {

    private JSONArray data;

    private JSONArray dupData;

    /**
     * Stores both array references as given; the no-argument constructor leaves them null until
     * the setters run.
     */
    public DetectionRespBO(JSONArray data, JSONArray dupData) {
        this.data = data;
        this.dupData = dupData;
    }

    public DetectionRespBO() {
    }

    public JSONArray getData() {
        return data;
    }

    public void setData(JSONArray data) {
        this.data = data;
    }

    public JSONArray getDupData() {
        return dupData;
    }

    public void setDupData(JSONArray dupData) {
        this.dupData = dupData;
    }

}
