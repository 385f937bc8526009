/*
 * Holds the fields of one exception record as a mutable bean, with Lombok generating accessors,
 * equals, hashCode, toString, a builder and both constructors.
 */
package com.drarenor.athena.atmc.devops.model;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DevopsExceptionMqDTO {

    private String traceId;
    private String appId;
    private String exceptionType;
    private String processSerialNumber;
    private String processActivityId;
    private String processActivityOID;
    /**
     * LocalDateTime carries no time zone or offset.
     */
    private LocalDateTime createdTime;
    private String tenantId;
    private String errorCode;
    private String exception;
    /**
     * Boxed, so it stays null when unset rather than zero.
     */
    private Integer isError;
    private String taskUid;
    private CustomDTO custom;
    private String pinpointId;

}
