/*
 * Maps one row of t_template_portal_info through MyBatis-Plus, and MapStruct Plus generates a
 * conversion from it to PortalInfo. Fields marked exist = false are never read from or written to
 * the table and must be filled by the caller.
 */
package com.drarenor.athena.semc.entity.temp;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;
import com.drarenor.athena.semc.entity.portal.PortalInfo;

import io.github.linpeilie.annotations.AutoMapper;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash code use only the fields declared here and ignore every inherited BaseEntity
 * field.
 */
@EqualsAndHashCode(callSuper = false)
@TableName("t_template_portal_info")
@AutoMapper(target = PortalInfo.class)
@Data
public class TemplatePortalInfo extends BaseEntity<TemplatePortalInfo> implements Serializable {

    /**
     * The database assigns the id on insert, so it stays null until the row is saved.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    @TableField(value = "template_id")
    private Long templateId;

    @TableField(value = "default_flag")
    private Integer defaultFlag;

    @TableField(value = "name")
    private String name;

    @TableField(value = "portal_desc")
    private String portalDesc;

    @TableField(value = "menu_template_id")
    private Long menuTemplateId;

    /**
     * Not stored in the table and starts at 0 on every new instance, including one MyBatis-Plus
     * builds from a query row.
     */
    @TableField(exist = false)
    private Integer menuGeneralFlag = 0;

    @TableField(value = "status")
    private Integer status;

    @TableField(value = "portal_content")
    private String portalContent;

    @TableField(value = "portal_img_id")
    private String portalImgId;

    @TableField(value = "tenant_id")
    private String tenantId;

    @TableField(value = "create_user_name")
    protected String createUserName;

    @TableField(value = "modify_user_name")
    protected String modifyUserName;

    /**
     * A holder for TemplatePortalInfoContent objects that is not loaded along with this row. It
     * stays null until the caller sets it.
     */
    @TableField(exist = false)
    private List<TemplatePortalInfoContent> contentList;

    @TableField(exist = false)
    private String portalImgUrl;

    @TableField(exist = false)
    private Integer jumpToPage;

    @TableField(exist = false)
    private String promptMsg;

}
