/*
 * Serializable request for a single sign-on address: which application, whether login is needed,
 * the mode, the address source and extra string parameters.
 */
package com.drarenor.athena.semc.dto.erpsso;

import java.io.Serializable;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The generated all-arguments constructor takes the fields in declaration order.
 */
@NoArgsConstructor
@AllArgsConstructor
@Data
public class GetSsoUrlReq implements Serializable {
    /**
     * sso应用编号
     */
    private String ssoAppCode;

    /**
     *是否需要登录
     */
    private Boolean ssoLogin;

    /**
     * 应用方式
     */
    private String appType;

    /**
     * 动态参数
     */
    private Map<String ,String > dynamicParams;

    /**
     * 地址来源
     */
    private String ssoSourceType;



}
