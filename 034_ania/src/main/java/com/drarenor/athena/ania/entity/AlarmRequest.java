package com.drarenor.athena.ania.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * @description 告警服务 request
 */
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Getter
@Setter
public class AlarmRequest {

    /**
     * 告警来源
     */
    private String appCode;

    /**
     * 应用编号
     */
    private String appId;

    /**
     * 是否错误
     */
    private String isError;

    /**
     * 告警代码
     */
    private String errorCode;

    /**
     * 告警异常内容
     */
    private String exception;

    /**
     * PinPointId
     */
    private String pinpointId;

    /**
     * 租户Id
     */
    private String tenantId;

}
