/*
 * Fields of an SSO configuration request, covering addressing, protocol, credentials and flags.
 * Every field is boxed and may be null, and ext holds extra settings as a single string.
 */
package com.drarenor.athena.semc.dto.erpsso;

import lombok.Data;

import java.io.Serializable;

@Data
public class AddSsoInfoReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long appSid;

    private String code;

    private String name;

    private String desc;

    private Integer locationType;

    private String prefix;

    private String clientLocation;

    private Integer protocolType;

    private String casServerUrl;

    private Integer base64Encode;

    private String appToken;

    private String appId;

    private String appSecret;

    private Integer userBindFlag;

    private String ext;
}
