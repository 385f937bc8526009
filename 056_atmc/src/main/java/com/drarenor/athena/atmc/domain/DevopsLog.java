/*
 * Maps one DevopsLog table row through MyBatis-Plus, with Lombok generating accessors, a builder,
 * both constructors and setters that return the object so calls can be chained.
 */
package com.drarenor.athena.atmc.domain;

import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.time.LocalDateTime;

/**
 * devops log entity
 */
@TableName(autoResultMap = true)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class DevopsLog extends BaseEntity<DevopsLog> {
    private Long id;
    private Long bpmProcessId;
    private Long bpmActivityId;
    private Long bpmActivityStepId;
    private String traceId;
    private String appId;
    private String exceptionType;
    private String tenantId;
    private String processSerialNumber;
    private String processActivityId;
    private String processActivityOid;
    private LocalDateTime createdTime;
    private LocalDateTime closedTime;
    private String exception;
    private Integer isError;
}
