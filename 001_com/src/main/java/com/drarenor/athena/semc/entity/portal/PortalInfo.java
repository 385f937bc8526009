/*
 * Maps one row of the portal table through MyBatis-Plus, and also carries extra values in fields
 * marked exist = false, which are left out of generated SQL. The name and portalDesc length limits
 * only take effect when the object is passed through Bean Validation. Because tenantId uses the
 * IGNORED update strategy, an update by id writes tenant_id even when it is null, which clears the
 * column. Equality ignores inherited BaseEntity fields.
 */
package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.Length;

/**
 * portal信息表
 * */
@EqualsAndHashCode(callSuper = false)
@Data
@TableName("t_portal_info")
public class PortalInfo extends BaseEntity<PortalInfo> implements Serializable {

    /**
     * Auto-increment key that the database assigns on insert; it stays null before then.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    //上级ID
    @TableField("parent_id")
    private Long parentId;

    /**
     * Stored in template_id; no constraint is declared on it here.
     */
    @TableField("template_id")
    private Long templateId;

    //默认门户类型 0 不是默认首页 1 是默认首页
    @TableField("default_flag")
    private Integer defaultFlag;

    //名称
    @TableField("name")
    @NotBlank(message = "the name cannot be empty")
    @Length(min = 1, max = 30, message = "the name Within 30 characters in length")
    private String name;

    //描述
    @TableField("portal_desc")
    @Length(min = 0, max = 100, message = "the desc Within 100 characters in length")
    private String portalDesc;

    //外链任务菜单模板ID
    @TableField("menu_template_id")
    private Long menuTemplateId;

    //外链普通菜单模板标识
    @TableField(exist = false)
    private Integer menuGeneralFlag = 0;

    //状态 0 禁用 1 启用
    @TableField("status")
    private Integer status;

    //门户配置信息 (json)
    @TableField("portal_content")
    private String portalContent;

    //门户图片id
    @TableField("portal_img_id")
    private String portalImgId;

    //租户id
    @TableField(value = "tenant_id", updateStrategy = FieldStrategy.IGNORED)
    private String tenantId;

    /**
     * Protected rather than private, so subclasses can read the field directly as well as through
     * the Lombok accessors.
     */
    @TableField("create_user_name")
    protected String createUserName;

    /**
     * Protected like createUserName and mapped to modify_user_name.
     */
    @TableField("modify_user_name")
    protected String modifyUserName;

    /**
     * Not a column: any content list must be loaded or saved apart from this row.
     */
    @TableField(exist = false)
    private List<PortalInfoContent> contentList;

    /**
     * Not stored; only portalImgId is persisted, so this stays null unless code sets it after
     * loading.
     */
    @TableField(exist = false)
    private String portalImgUrl;

    /**
     * Not a column; it exists only on the object and is never written to the table.
     */
    @TableField(exist = false)
    private Integer jumpToPage;

    /**
     * Not persisted; it holds a message string on the object only.
     */
    @TableField(exist = false)
    private String promptMsg;

    /**
     * Not persisted; like promptMsg it is excluded from SQL by exist = false.
     */
    @TableField(exist = false)
    private String recentlyMsg;


}
