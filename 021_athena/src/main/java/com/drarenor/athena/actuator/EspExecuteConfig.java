/*
 * Lombok data holder pairing an ESP action id and service code with request and response script
 * text.
 */
package com.drarenor.athena.actuator;

import lombok.Data;

@Data
public class EspExecuteConfig {

    /**
     * ESP actionId
     */
    private String espActionId;

    /**
     * 请求脚本
     */
    private String requestScript;

    /**
     * 响应脚本
     */
    private String responseScript;

    /**
     * 服务编号
     */
    private String serviceCode;

}
