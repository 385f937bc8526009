/*
 * Pairs two JSON arrays, one for the records left after deduplication and one for an intersection.
 * It has no logic of its own and does not extend BaseEntity, so toString is Object's default.
 */
package com.drarenor.athena.cdme.pojo.dto;

import com.alibaba.fastjson.JSONArray;

public class DeduplicateDto {


    private JSONArray afterDup;

    private JSONArray intersection;

    public JSONArray getAfterDup() {
        return afterDup;
    }

    public void setAfterDup(JSONArray afterDup) {
        this.afterDup = afterDup;
    }

    public JSONArray getIntersection() {
        return intersection;
    }

    public void setIntersection(JSONArray intersection) {
        this.intersection = intersection;
    }

    /**
     * Stores both arrays as given, and either may be null.
     */
    public DeduplicateDto(JSONArray afterDup, JSONArray intersection) {
        this.afterDup = afterDup;
        this.intersection = intersection;
    }

    public DeduplicateDto() {
    }
}
