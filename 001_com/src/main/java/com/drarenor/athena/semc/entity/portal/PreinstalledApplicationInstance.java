/*
 * Maps one database row linking a preinstalled application to a tenant's application credentials
 * and display settings, with integer flags whose allowed values are listed beside each field.
 * Lombok generates the accessors, builder and constructors, and the string form includes the
 * fields inherited from BaseEntity. autoResultMap is needed so that MySqlJsonHandler also converts
 * the JSON column when rows are read, not only when they are written.
 */
package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.configuration.MySqlJsonHandler;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import net.sf.json.JSONObject;

/**
 * 定义实体类修饰后续调用
 *
 * @Builder
 * @NoArgsConstructor@AllArgsConstructor
 * @Data 生成GET,Set方法
 *
 * 定义此类是数据库实体类
 * @TableName
 *
 **/
@Data
@ToString(callSuper = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName(autoResultMap = true)
public class PreinstalledApplicationInstance extends BaseEntity<PreinstalledApplicationInstance> implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after fields are added; changing it makes
     * previously serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 3196643398435299390L;
    /**
     * id
     */
    @TableId
    private Long id;
    /**
     * 预安装应用ID
     */
    private Long preinstalledApplicationId;
    /**
     * 应用扩展配置
     */
    @TableField(typeHandler = MySqlJsonHandler.class)
    private JSONObject applicationExtConfig;
    /**
     * 租户应用SID
     */
    private Long appSid;
    /**
     * 租户应用APPID
     */
    private String appId;
    /**
     * 租户应用APPSCERT
     */
    private String appSecret;
    /**
     * 用户绑定标识（0：未启用，1：启用）
     */
    private Integer userBindFlag;
    /**
     * 链接展示标识（0：不展示，1：排前展示，2：排后展示）
     */
    private Integer linkDisplayFlag;
    /**
     * 状态（0：停用，1：启用，2：删除）
     */
    private Integer status;
    /**
     * 租户id
     */
    private String tenantId;


}
