/*
 * Persistent record of a mobile portal preview, stored in its own table through MyBatis-Plus, with
 * Lombok supplying accessors, a builder and both constructors. The AutoMapper annotation links it
 * to MobilePortalInfo. The conversion to that type copies the inherited audit fields, the portal
 * fields and the content list, but not mobilePortalId, endTime or portalContentList.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import io.github.linpeilie.annotations.AutoMapper;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Builder relies on AllArgsConstructor, while NoArgsConstructor keeps an empty form. callSuper =
 * false leaves the inherited BaseEntity fields out of equals and hashCode, so two previews that
 * differ only in audit fields compare equal.
 */
@TableName("t_mobile_portal_preview")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@AutoMapper(target = MobilePortalInfo.class)
public class MobilePortalPreview extends BaseEntity<MobilePortalPreview> implements Serializable {


    /**
     * The database assigns this key on insert, so leave it null when building a new preview.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    // 默认标记
    @TableField("default_flag")
    private Integer defaultFlag;

    /**
     * Unlike its neighbours, this field has no TableField annotation, and the conversion to
     * MobilePortalInfo does not copy it.
     */
    private Long mobilePortalId;

    // 名称
    @TableField("name")
    private String name;

    // 门户类型
    @TableField("portal_type")
    private Integer portalType;

    // 门户标题
    @TableField("title")
    private String title;

    // 背景色设置
    @TableField("bg_color")
    private String bgColor;

    // 门户描述
    @TableField("portal_desc")
    private String portalDesc;

    // 状态
    private Integer status;

    // 封面图片
    @TableField("portal_img_id")
    private String portalImgId;

    // 租户编号
    @TableField("tenant_id")
    private String tenantId;

    // 创建人名称
    @TableField("create_user_name")
    protected String createUserName;

    // 修改人名称
    @TableField("modify_user_name")
    protected String modifyUserName;

    // 栏目信息结束日期
    @TableField("end_time")
    protected Date endTime;

    // 栏目图球关联列表
    @TableField("portal_content_list")
    protected String portalContentList;

    // 门户内容
    @TableField(exist = false)
    private List<MobilePortalInfoContent> contentList;

}
