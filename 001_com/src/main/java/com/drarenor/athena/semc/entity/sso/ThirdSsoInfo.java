/*
 * Persistent record of a third-party single sign-on application, mapped by MyBatis-Plus onto table
 * t_third_sso_info, with Lombok generating accessors and Bean Validation bounding the
 * user-editable text fields.
 */
package com.drarenor.athena.semc.entity.sso;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * With autoResultMap on, MyBatis-Plus builds a result map from the field annotations for its
 * generated queries; equals and hashCode compare only this class's fields, not those inherited
 * from BaseEntity.
 */
@TableName(value = "t_third_sso_info",autoResultMap = true)
@Data
@EqualsAndHashCode(callSuper = false)
public class ThirdSsoInfo extends BaseEntity<ThirdSsoInfo> implements Serializable {

    /**
     * The database's auto-increment assigns the key on insert, so it is null on a new instance
     * until saved.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 应用code
     */
    @TableField("app_code")
    @NotBlank(message = "应用code不能为空")
    private String appCode;

    /**
     * 应用名称
     */
    @TableField("app_name")
    @NotBlank(message = "应用名称不能为空")
    @Size(min = 1, max = 30, message = "应用名称的长度不能超过30")
    private String appName;

    /**
     * 应用描述
     */
    @TableField("app_desc")
    @Size(max = 200, message = "应用描述的长度不能超过200")
    private String appDesc;
    /**
     * 回调地址
     */
    @TableField("call_back_url")
    @Size(max = 200, message = "回调地址的长度不能超过200")
    private String callBackUrl;
    /**
     * logo回调地址
     */
    @TableField("logo_image_url")
    @Size(max = 200, message = "logo回调地址的长度不能超过200")
    private String logoImageUrl;

    /**
     * 应用token
     */
    @TableField("app_token")
    private String appToken;

    @TableField("app_sid")
    private Long appSid;

    /**
     * NOT_EMPTY means an update writes this column only when the value is neither null nor an
     * empty string, so updating with a blank appId or appSecret keeps the stored value.
     */
    @TableField(value = "app_id", updateStrategy = FieldStrategy.NOT_EMPTY)
    private String appId;
    @TableField(value = "app_secret", updateStrategy = FieldStrategy.NOT_EMPTY)
    private String appSecret;
    /**
     * 用户绑定标记
     */
    @TableField("user_bind_flag")
    private Integer userBindFlag;

    /**
     * 有效状态
     */
    @TableField("valid_status")
    private Integer validStatus;
    /**
     * 租户
     */
    @TableField("tenant_id")
    private String tenantId;

    /**
     * 扩展属性
     */
    @TableField("extend")
    private String extend;

    /**
     * 协议类型
     */
    private Integer protocolType;
    /**
     * protocolType and casServerUrl carry no TableField annotation, so their column names follow
     * MyBatis-Plus's default naming from the field name.
     */
    private String casServerUrl;

}
