/*
 * Extends BaseRequest with a rule id, a string-to-string map and a list of such maps, each a plain
 * field with a getter and setter.
 */
package com.drarenor.athena.cdme.pojo.request;

import java.util.List;
import java.util.Map;

public class SyncCrossLevelRuleRequest extends BaseRequest {

    private String ruleId;

    /**
     * The getter returns the stored map itself, so changes a caller makes to it show through here.
     */
    private Map<String,String> eocMap;

    /**
     * Each list element is a separate string map, and the list and its maps are kept as given.
     */
    private List<Map<String,String>> newEocList;

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public Map<String, String> getEocMap() {
        return eocMap;
    }

    public void setEocMap(Map<String, String> eocMap) {
        this.eocMap = eocMap;
    }

    public List<Map<String, String>> getNewEocList() {
        return newEocList;
    }

    public void setNewEocList(List<Map<String, String>> newEocList) {
        this.newEocList = newEocList;
    }
}
