/*
 * Serializable Lombok carrier for one link entry's settings: ids, codes, names, URLs, token and
 * secret strings, plus integer flags and type codes.
 */
package com.drarenor.athena.semc.entity.applink;

import lombok.Data;

import java.io.Serializable;

@Data
public class AppLinkDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;

    private Integer systemType;

    private Integer dataSource;

    private Integer needAuthCodeFlag;

    private String cloudwebsite;

    private Integer isNeedSsoUrl;

    private String callBackUrl;

    private String primaryId;

    private String id;

    private String code;

    private String name;

    private String desc;

    private String appToken;

    private Integer protocolType;

    private String casServerUrl;

    private String applicationAppId;

    private Integer userBindFlag;

    private String productCode;

    /**
     * appId and applicationAppId are separate fields; neither is derived from the other here.
     */
    private String appId;

    private String appSecret;
}
