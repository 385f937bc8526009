/*
 * Maps one row of t_template_portal_info_content through MyBatis-Plus, and MapStruct Plus
 * generates a conversion from it to PortalInfoContent. Only fields with a column name are stored.
 */
package com.drarenor.athena.semc.entity.temp;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;
import com.drarenor.athena.semc.entity.portal.PortalInfoContent;

import io.github.linpeilie.annotations.AutoMapper;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash code ignore the BaseEntity fields, so two objects with equal own fields
 * compare equal even when their inherited fields differ.
 */
@EqualsAndHashCode(callSuper = false)
@TableName("t_template_portal_info_content")
@AutoMapper(target = PortalInfoContent.class)
@Data
public class TemplatePortalInfoContent extends BaseEntity<TemplatePortalInfoContent> implements Serializable {

    /**
     * Filled by the database's auto-increment on insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    @TableField(value = "portal_id")
    private Long portalId;

    @TableField(value = "content_id")
    private Long contentId;

    @TableField(value = "content_type")
    private Integer contentType;

    @TableField(value = "content_name")
    private String contentName;

    @TableField(value = "tenant_id")
    private String tenantId;

    @TableField(value = "content_uuid")
    private String contentUuid;

    @TableField(value = "is_name_show")
    private Integer isNameShow;

    @TableField(value = "data_type")
    private Integer dataType;

    /**
     * Neither this field nor dataCategory has a column, so both stay null after a query unless the
     * caller fills them.
     */
    @TableField(exist = false)
    private String classicsIcon;

    @TableField(exist = false)
    private Integer dataCategory;

}
