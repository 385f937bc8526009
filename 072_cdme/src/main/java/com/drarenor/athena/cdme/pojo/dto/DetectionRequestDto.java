/*
 * Groups the inputs of a detection request, an EocDto, a TimeRangeDto and a MonitorRuleModel, each
 * reached through a getter and setter. It inherits the JSON toString from BaseEntity.
 */
package com.drarenor.athena.cdme.pojo.dto;

import com.drarenor.athena.cdme.pojo.BaseEntity;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;

public class DetectionRequestDto extends BaseEntity {


    private EocDto eoc;

    /**
     * 时间范围
     */
    private TimeRangeDto timeRange;

    /**
     * 规则信息
     */
    private MonitorRuleModel ruleModel;

    /**
     * Leaves every field null until the setters are called.
     */
    public DetectionRequestDto() {
    }

    /**
     * Sets all three fields in parameter order, each reference stored as given.
     */
    public DetectionRequestDto(EocDto eoc, TimeRangeDto timeRange, MonitorRuleModel ruleModel) {
        this.eoc = eoc;
        this.timeRange = timeRange;
        this.ruleModel = ruleModel;
    }

    public EocDto getEoc() {
        return eoc;
    }

    public void setEoc(EocDto eoc) {
        this.eoc = eoc;
    }

    public TimeRangeDto getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(TimeRangeDto timeRange) {
        this.timeRange = timeRange;
    }

    public MonitorRuleModel getRuleModel() {
        return ruleModel;
    }

    public void setRuleModel(MonitorRuleModel ruleModel) {
        this.ruleModel = ruleModel;
    }
}
