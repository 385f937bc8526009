/*
 * Carries what running a rule needs: the rule, a time range, user and tenant information, the
 * formatted data and the records with duplicate fields. Its two argument constructors differ only
 * in whether the time range is set. It inherits the JSON toString from BaseEntity.
 */
package com.drarenor.athena.cdme.pojo.dto;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.cdme.pojo.BaseEntity;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;

public class ExecuteRequestDto extends BaseEntity {

    /**
     * 规则信息
     */
    private MonitorRuleModel ruleModel;

    /**
     * 时间范围
     */
    private TimeRangeDto timeRange;

    /**
     * 用户和租户信息
     */
    private EocDto eocDto;

    /**
     * 经过格式处理后的数据
     */
    private JSONArray data;

    /**
     * 有重复字段的数据
     */
    private JSONArray dupData;

    /**
     * The full form takes the time range as its last parameter, although that field is declared
     * second.
     */
    public ExecuteRequestDto(MonitorRuleModel ruleModel, EocDto eocDto, JSONArray data, JSONArray dupData, TimeRangeDto timeRange) {
        this.ruleModel = ruleModel;
        this.eocDto = eocDto;
        this.data = data;
        this.dupData = dupData;
        this.timeRange = timeRange;
    }

    /**
     * Omits the time range, so getTimeRange returns null until setTimeRange is called; callers
     * that need a range must use the five-argument form or set it afterwards.
     */
    public ExecuteRequestDto(MonitorRuleModel ruleModel, EocDto eocDto, JSONArray data, JSONArray dupData) {
        this.ruleModel = ruleModel;
        this.eocDto = eocDto;
        this.data = data;
        this.dupData = dupData;
    }

    /**
     * Leaves all five fields null.
     */
    public ExecuteRequestDto() {
    }

    public MonitorRuleModel getRuleModel() {
        return ruleModel;
    }

    public void setRuleModel(MonitorRuleModel ruleModel) {
        this.ruleModel = ruleModel;
    }

    public EocDto getEocDto() {
        return eocDto;
    }

    public void setEocDto(EocDto eocDto) {
        this.eocDto = eocDto;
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

    public TimeRangeDto getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(TimeRangeDto timeRange) {
        this.timeRange = timeRange;
    }
}
