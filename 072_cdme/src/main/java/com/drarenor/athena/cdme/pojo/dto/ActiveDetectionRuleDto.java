/*
 * Bundles an EocDto, a MonitorRuleModel and a JSONArray of data into one object, and inherits the
 * JSON toString from BaseEntity.
 */
package com.drarenor.athena.cdme.pojo.dto;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.cdme.pojo.BaseEntity;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;

public class ActiveDetectionRuleDto extends BaseEntity {


    /**
     * Filled only by the three-argument constructor or by setEoc.
     */
    private EocDto eoc;

    /**
     * 规则信息
     */
    private MonitorRuleModel ruleModel;

    private JSONArray data;

    /**
     * Assigns the fields in a different order from the parameters, which is harmless because each
     * assignment is independent.
     */
    public ActiveDetectionRuleDto(EocDto eoc, MonitorRuleModel ruleModel, JSONArray data) {
        this.ruleModel = ruleModel;
        this.data = data;
        this.eoc = eoc;
    }

    /**
     * Leaves all three fields null, so callers must fill them through the setters.
     */
    public ActiveDetectionRuleDto() {
    }

    public MonitorRuleModel getRuleModel() {
        return ruleModel;
    }

    public void setRuleModel(MonitorRuleModel ruleModel) {
        this.ruleModel = ruleModel;
    }

    public JSONArray getData() {
        return data;
    }

    public void setData(JSONArray data) {
        this.data = data;
    }


    public EocDto getEoc() {
        return eoc;
    }

    public void setEoc(EocDto eoc) {
        this.eoc = eoc;
    }
}
