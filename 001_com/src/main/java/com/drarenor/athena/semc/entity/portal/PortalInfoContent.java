/*
 * Persistence entity for t_portal_info_content, where each row places one content item on a portal
 * for a tenant. Fields marked exist = false are not table columns: MyBatis-Plus leaves them out of
 * its SQL, so classicsIcon, dataCategory, carouselInfo, name and webLinkUrl only hold values set
 * after loading. Lombok equality ignores inherited BaseEntity fields.
 */
package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 仪表板-内容表
 * </p>
 *
 */
@EqualsAndHashCode(callSuper = false)
@Data
@TableName("t_portal_info_content")
public class PortalInfoContent extends BaseEntity<PortalInfoContent> implements Serializable {


    /**
    * 主键，自增
    */
    @TableId(type = IdType.AUTO)
    private Long id;

    @TableField("portal_id")
    private Long portalId;

    @TableField("content_id")
    private Long contentId;

    @TableField("content_type")
    private Integer contentType;

    @TableField("content_name")
    private String contentName;

    @TableField("tenant_id")
    private String tenantId;

    @TableField("content_uuid")
    private String contentUuid;

    @TableField("is_name_show")
    private Integer isNameShow;

    @TableField("data_type")
    private Integer dataType;

    /**
     * contentAttr is a stored column, yet the template mapper does not copy it; of the non-column
     * fields, the mapper copies only classicsIcon and dataCategory.
     */
    @TableField("content_attr")
    private String contentAttr;

    @TableField(exist = false)
    private String classicsIcon;

    @TableField(exist = false)
    private Integer dataCategory;

    /**
     * 挂件轮播
     */
    @TableField(exist = false)
    private PortalContentCarousel carouselInfo;

    @TableField(exist = false)
    private String name;

    @TableField(exist = false)
    private String webLinkUrl;


}
