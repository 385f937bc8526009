/*
 * Alert message body: identifies the failure by trace ids, app, tenant and error code, and carries
 * the exception text, EOC info and the service-composer part.
 */
package com.drarenor.athena.sccommon.pojo.bo;

import java.util.Map;

import lombok.Data;

/**
 * Alert message published to the alert platform.
 */
@Data
public class ErrorMessageBO {

    private Integer isError;

    private String traceId;

    private String pinpointId;

    private String appId;

    private String errorCode;

    private String createdTime;

    private String token;

    private String exceptionType;

    private String exception;

    private String tenantId;

    private Map<String, Object> eocInfo;

    private ErrorMessageCustomBO custom;
}
