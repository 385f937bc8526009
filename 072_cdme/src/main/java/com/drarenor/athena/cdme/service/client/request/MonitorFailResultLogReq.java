/*
 * Describes a failed monitoring run for logging. It extends BaseMonitorResultLogReq with an error
 * code, an exception type and exception text, and presets isError to 1 and initial to 0. The
 * six-argument constructor fills the local fields directly, then passes tenant id, rule code and
 * the EOC DTO to the parent through inherited setters.
 */
package com.drarenor.athena.cdme.service.client.request;

import com.drarenor.athena.cdme.pojo.dto.EocDto;

/**
 * Monitoring failure message
 */
public class MonitorFailResultLogReq extends BaseMonitorResultLogReq {

    /**
     * Preset to 1 on every instance, including one made by the empty constructor, so a failure
     * record is flagged as an error unless setIsError changes it.
     */
    private Integer isError = 1;

    private String errorCode;
    private String exceptionType;
    private String exception;

    /**
     * Defaults to 0 here, while MonitorStartLogReq presets its own initial field to 1.
     */
    private Integer initial = 0;

    public MonitorFailResultLogReq() {
    }

    /**
     *  constructor of the MonitorFailResultLogReq
     * @param errorCode
     * @param exceptionType
     * @param exception
     * @param tenantId
     * @param ruleCode
     * @param eocId
     */
    public MonitorFailResultLogReq(String errorCode, String exceptionType, String exception, String tenantId, String ruleCode, EocDto eocId) {
        this.exceptionType = exceptionType;
        this.exception = exception;
        this.errorCode = errorCode;
        // The parent's no-argument constructor has already run implicitly, so these inherited
        // setters fill the parent's tenant, rule and EOC values afterwards.
        this.setTenantId(tenantId);
        this.setRuleCode(ruleCode);
        this.setEocId(eocId);
    }

    public String getExceptionType() {
        return exceptionType;
    }

    public void setExceptionType(String exceptionType) {
        this.exceptionType = exceptionType;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public Integer getIsError() {
        return isError;
    }

    public void setIsError(Integer isError) {
        this.isError = isError;
    }

    public Integer getInitial() {
        return initial;
    }

    public void setInitial(Integer initial) {
        this.initial = initial;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
