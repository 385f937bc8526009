/*
 * Serializable carrier of string settings describing an ERP single sign-on application, from its
 * callback and connection details to its id, token and system code; it holds no logic.
 */
package com.drarenor.athena.semc.dto.erpsso;

import java.io.Serializable;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field.
 */
@Data
public class ErpSsoSpecialDTO implements Serializable {

    /**
     * 应用程序名称
     */
    private String applicationName;

    /**
     * 回掉连接脚本
     */
    private String callBackUrl;

    /**
     * 应用程序连接脚本说明
     */
    private String applicationDescription;

    /**
     * 环境
     */
    private String environment;

    /**
     * 程序
     */
    private String jobCode;

    /**
     * 参数
     */
    private String arg;

    /**
     * 产品类型
     */
    private String productType;

    /**
     * 应用程序id
     */
    private String appId;

    /**
     * 应用程序的token值
     */
    private String appToken;

    /**
     * 协议头
     */
    private String protocolHeader;

    /**
     * 系统代号
     */
    private String systemCode;

}
