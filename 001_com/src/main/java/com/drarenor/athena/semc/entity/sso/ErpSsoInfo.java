/*
 * MyBatis-Plus entity for t_erp_sso_info holding per-tenant app settings: ids, code, name,
 * callback and CAS URLs, token and secret, integer protocol, bind, encode and location codes, and
 * prefix, suffix and client location strings.
 */
package com.drarenor.athena.semc.entity.sso;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.HashMap;

@TableName("t_erp_sso_info")
@Data
public class ErpSsoInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * Declared as HashMap rather than Map, so callers must supply that concrete type.
     */
    private HashMap<String, Object> ext;

    private String tenantId;

    private Integer base64Encode;

    private String callBackUrl;

    private String appId;

    private String appToken;

    private String code;

    private String name;

    private Integer protocolType;

    private String casServerUrl;

    private Integer userBindFlag;

    private String prefix;

    private String clientLocation;

    private String suffix;

    private Integer locationType;

    private Long appSid;

    private String appDesc;

    private String appSecret;
}
