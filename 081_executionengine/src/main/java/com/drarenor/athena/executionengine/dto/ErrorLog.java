/*
 * Describes one error occurrence as six strings: code, location, description, timestamp, message,
 * and possible causes with troubleshooting guidance. It is filled either by the six-argument
 * constructor or by the no-argument constructor followed by setters. toString renders it as one
 * line with Chinese labels.
 */
package com.drarenor.athena.executionengine.dto;

public class ErrorLog {
    private String errorLocation;
    private String errorCode;
    private String errorDescription;
    /**
     * Kept as a plain string; no date format is imposed or parsed here.
     */
    private String errorTimestamp;
    private String errorMessage;
    private String possibleCausesAndGuidance;

    /**
     * Takes errorCode first and errorLocation second, which differs from the field declaration
     * order, so check argument positions when calling it.
     */
    public ErrorLog(String errorCode, String errorLocation, String errorDescription, String errorTimestamp, String errorMessage, String possibleCausesAndGuidance) {
        this.errorCode = errorCode;
        this.errorLocation = errorLocation;
        this.errorDescription = errorDescription;
        this.errorTimestamp = errorTimestamp;
        this.errorMessage = errorMessage;
        this.possibleCausesAndGuidance = possibleCausesAndGuidance;
    }

    public ErrorLog() {
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorLocation() {
        return errorLocation;
    }

    public void setErrorLocation(String errorLocation) {
        this.errorLocation = errorLocation;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getErrorTimestamp() {
        return errorTimestamp;
    }

    public void setErrorTimestamp(String errorTimestamp) {
        this.errorTimestamp = errorTimestamp;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getPossibleCausesAndGuidance() {
        return possibleCausesAndGuidance;
    }

    public void setPossibleCausesAndGuidance(String possibleCausesAndGuidance) {
        this.possibleCausesAndGuidance = possibleCausesAndGuidance;
    }

    @Override
    public String toString() {
        // Joins location, description, timestamp, message and guidance with Chinese labels.
        // errorCode is not included, and any null field appears as the text null through string
        // concatenation.
        return "问题位置：" + errorLocation + ", 问题描述：" + errorDescription + ", 发生时间：" + errorTimestamp + ", 错误内容：" + errorMessage + ", 可能原因及排错指引："+possibleCausesAndGuidance;
    }
}
