/*
 * Represents one preinstalled application record as a plain data object: its id, code, name,
 * description and type, the linked system's token, sid, appId and secret, goods and product codes,
 * a configuration string, integer flags, status and protocol settings with a CAS server URL.
 */
package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.TableId;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * Lombok generates accessors, equals, hashCode, toString, a builder, and constructors with no
 * arguments and with all fields.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PreinstalledApplication implements Serializable {

    /**
     * A fixed serial version keeps earlier serialized instances readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = -575952559869566130L;
    /**
     * Marks id as the MyBatis-Plus primary key column.
     */
    @TableId
    private Long id;
    /**预装应用代码*/
    private String applicationCode;
    /**应用名称*/
    private String applicationName;
    /**应用描述*/
    private String applicationDescription;
    /**应用类型*/
    private String applicationType;
    /**系统类型*/
    private Integer systemType;
    /**应用系统token*/
    private String appToken;
    /**应用系统 sid*/
    private Long appSid;
    /**应用系统 appId*/
    private String appId;
    /**应用系统 appSecret*/
    private String appSecret;
    /**商品代码*/
    private String digiGoodsCode;
    /**产品代码*/
    private String productCode;
    /**应用配置*/
    private String applicationConfig;
    /**用户绑定标记*/
    private Integer userBindFlag;
    /**应用状态*/
    private String status;
    /**协议类型*/
    private Integer protocolType;
    /**CAS服务地址*/
    private String casServerUrl;
    /**需要授权码标记*/
    private Integer needAuthCodeFlag;

}
