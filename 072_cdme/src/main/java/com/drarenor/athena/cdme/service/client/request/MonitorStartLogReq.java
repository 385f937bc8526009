/*
 * Describes the start of a monitoring run. It adds a detection time and an initial flag preset to
 * 1 to BaseMonitorResultLogReq, and its four-argument constructor fills the parent's tenant id,
 * rule code and EOC through inherited setters.
 */
package com.drarenor.athena.cdme.service.client.request;

import com.alibaba.fastjson.annotation.JSONField;
import com.drarenor.athena.cdme.pojo.dto.EocDto;

import java.time.LocalDateTime;

/**
 * Monitoring the start message DTO
 */
public class MonitorStartLogReq extends BaseMonitorResultLogReq {

    /**
     * fastjson writes this time as year-month-day then 24-hour hour:minute:second, dropping any
     * fraction of a second.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime detectTime;
    /**
     * Preset to 1 even when the empty constructor is used, unlike the failure request's default of
     * 0.
     */
    private Integer initial = 1;


    public MonitorStartLogReq() {
    }

    /**
     * constructor of the MonitorStartLogReq
     * @param detectTime
     * @param tenantId
     * @param ruleCode
     * @param eocId
     */
    public MonitorStartLogReq(LocalDateTime detectTime, String tenantId, String ruleCode, EocDto eocId) {
        this.detectTime = detectTime;
        this.setTenantId(tenantId);
        this.setRuleCode(ruleCode);
        this.setEocId(eocId);
    }

    public LocalDateTime getDetectTime() {
        return detectTime;
    }

    public void setDetectTime(LocalDateTime detectTime) {
        this.detectTime = detectTime;
    }

    public Integer getInitial() {
        return initial;
    }

    public void setInitial(Integer initial) {
        this.initial = initial;
    }
}
