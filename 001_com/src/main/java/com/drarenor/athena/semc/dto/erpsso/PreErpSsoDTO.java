/*
 * Serializable carrier for a preinstalled ERP single sign-on application: identity and
 * description, link mode and configuration, parameter encryption method, credentials and dynamic
 * parameters, with no logic of its own.
 */
package com.drarenor.athena.semc.dto.erpsso;

import java.io.Serializable;

import lombok.Data;

/**
 * Lombok supplies accessors, equals, hashCode and toString.
 */
@Data
public class PreErpSsoDTO implements Serializable {

    /**
     * 应用code
     */
    private String applicationCode;
    /**
     * 预装应用名称
     */
    private String applicationName;

    /**
     * 应用描述
     */
    private String applicationDescription;

    /**
     * 链接获取模式
     */
    private Integer getClientMode;

    /**
     * 请求头
     */
    private String protocolHeader;

    /**
     * 链接配置
     */
    private String clientConfiguration;

    /**
     * 加密方式
     */
    private Integer paramEncryptionMethod;

    /**
     * erpToken
     */
    private String appToken;

    /**
     * appID
     */
    private String appId;

    /**
     * 动态参数
     */
    private String dynamicParameter;
}
