package com.drarenor.athena.semc.entity.temp;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * <p>
 * 模板租户关联表
 * </p>
 */
@NoArgsConstructor
@Data
@EqualsAndHashCode(callSuper = false)
@TableName("t_template_info_tenant")
public class TemplateInfoTenant extends BaseEntity<TemplateInfoTenant> implements Serializable {

    /**
     * 主键
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    /**
     * 模板ID
     */
    @TableField("template_id")
    private Long templateId;
    /**
     * 关联租户ID
     */
    @TableField("sub_user_id")
    private String subUserId;
    /**
     * 选择类称（0：企业，1：群体）
     */
    @TableField("select_type")
    private Integer selectType;
    /**
     * 群体tenantId
     */
    @TableField("group_tenant_id")
    private String groupTenantId;
    /**
     * 关联租户名称
     */
    @TableField("sub_tenant_name")
    private String subTenantName;
    /**
     * 当前租户ID
     */
    @TableField("tenant_id")
    private String tenantId;
}
