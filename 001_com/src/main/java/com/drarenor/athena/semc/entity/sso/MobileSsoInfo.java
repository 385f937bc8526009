/*
 * Maps one row of t_mobile_sso_info for MyBatis-Plus, with Bean Validation rules on the app
 * fields; Lombok generates accessors, a builder and both constructors, and equals/hashCode ignore
 * superclass fields.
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

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.validator.constraints.Range;

/**
 * @description: t_mobile_sso_info实体
 */
@Data
@TableName("t_mobile_sso_info")
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@Builder
@ToString(callSuper = false)
public class MobileSsoInfo extends BaseEntity<MobileSsoInfo> implements Serializable {
    private static final long serialVersionUID = 3656890443429345918L;
    /**
     * The database auto-increment assigns the key, so inserts leave it null.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    @TableField(value = "app_code")
    @NotBlank(message = "应用code不能为空")
    private String appCode;
    /**
     * Accepts 1 to 30 characters; a 31-character name fails validation.
     */
    @TableField(value = "app_name")
    @NotBlank(message = "应用名称不能为空")
    @Size(min = 1, max = 30,  message = "应用名称的长度不能超过30")
    private String appName;
    @TableField(value = "app_desc")
    @Size(max = 200, message = "应用描述的长度不能超过200")
    private String appDesc;
    /**
     * Accepts 0 through 3 inclusive; null passes, as Range does not reject null.
     */
    @TableField(value = "user_bind_flag")
    @Range(min = 0, max = 3, message = "归户模式不合法")
    private Integer userBindFlag;
    @TableField(value = "call_back_url")
    @NotBlank(message = "回调地址不能为空")
    @Size(max = 200, message = "回调地址的长度不能超过200")
    private String callBackUrl;
    @TableField(value = "app_token")
    private String appToken;
    @TableField(value = "app_sid")
    private Long appSid;
    /**
     * NOT_EMPTY leaves app_id out of UPDATE when this is null or empty, so partial updates keep
     * the stored value.
     */
    @TableField(value = "app_id", updateStrategy = FieldStrategy.NOT_EMPTY)
    private String appId;
    /**
     * Same NOT_EMPTY rule as appId.
     */
    @TableField(value = "app_secret", updateStrategy = FieldStrategy.NOT_EMPTY)
    private String appSecret;
    @TableField(value = "tenant_id")
    private String tenantId;
    /**
     * Not a column, so generated SQL skips it.
     */
    @TableField(exist = false)
    private String mobileLinkUrl;
}
