/*
 * ext is a HashMap while extend is a string, so they are separate fields. Java serialization of
 * this class succeeds only if the values in ext are serializable.
 */
package com.drarenor.athena.semc.dto.erpsso;

import lombok.Data;

import java.io.Serializable;
import java.util.HashMap;

@Data
public class ThirdSsoInfoDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String appCode;

    private String appName;

    private String appDesc;

    private String callBackUrl;

    private String appToken;

    private String appId;

    private String appSecret;

    private Integer userBindFlag;

    private Integer validStatus;

    private String tenantId;

    private String extend;

    private Integer protocolType;

    private String casServerUrl;

    private String code;

    private String name;

    private HashMap<String, Object> ext;
}
