/*
 * Maps rows of table t_template_system_custom, which are built-in template entries holding Chinese
 * and English names, icons, a business category, show type, enabled status, remark, tenant, and
 * creator and modifier user names. Lombok generates the accessors, and the AutoMapper annotation
 * asks for a generated mapper to LabelSystemCustom.
 */
package com.drarenor.athena.semc.entity.temp;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;
import com.drarenor.athena.semc.entity.portal.LabelSystemCustom;

import io.github.linpeilie.annotations.AutoMapper;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash code use only the fields declared here, since callSuper is false, so
 * BaseEntity fields are ignored when comparing.
 */
@Data
@TableName("t_template_system_custom")
@AutoMapper(target = LabelSystemCustom.class)
@EqualsAndHashCode(callSuper=false)
public class TemplateSystemCustom extends BaseEntity<TemplateSystemCustom> implements Serializable {

    /**
     * The key is assigned by the database's auto-increment on insert, so it stays null until the
     * row is saved.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 内置中文名称
     */
    @TableField(value = "name_zh")
    private String nameZh;

    /**
     * 内置英文名称
     */
    @TableField(value = "name_us")
    private String nameUs;

    /**
     * 内置图标
     */
    @TableField(value = "icon")
    private String icon;

    /**
     * 七版图标
     */
    @TableField(value = "classics_icon")
    private String classicsIcon;

    /**
     * 业务分类
     */
    @TableField(value = "data_category")
    private Integer dataCategory;

    /**
     * 展示类型
     */
    @TableField(value = "show_type")
    private Integer showType;

    /**
     * 启用状态
     */
    @TableField(value = "valid_status")
    private Integer validStatus;

    /**
     * 备注
     */
    @TableField(value = "remark")
    private String remark;

    @TableField(value = "tenant_id")
    private String tenantId;

    /**
     * 创建人用户名称
     */
    @TableField(value = "create_user_name")
    protected String createUserName;

    /**
     * 修改人用户名称
     */
    @TableField(value = "modify_user_name")
    protected String modifyUserName;
}
