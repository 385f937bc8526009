package com.drarenor.athena.semc.entity.mobile;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.dto.mobile.MobilePortalBusinessInfoReqDTO;
import com.drarenor.athena.semc.dto.mobile.MobilePortalContentCarousel;
import com.drarenor.athena.semc.dto.mobile.MobilePortalContentNews;
import com.drarenor.athena.semc.dto.mobile.MobilePortalDividerInfoReqDTO;
import com.drarenor.athena.semc.dto.mobile.MobilePortalImageInfoReqDTO;
import com.drarenor.athena.semc.dto.mobile.MobilePortalTitleInfoReqDTO;
import com.drarenor.athena.semc.entity.base.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 *  门户内容表 Entity
 * </p>
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@TableName("t_mobile_portal_info_content")
public class MobilePortalInfoContent extends BaseEntity<MobilePortalInfoContent> implements Serializable {

    /**
     * PK
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 父节点
     */
    @TableField(value = "parent_id")
    private Long parentId;

    /**
     * 门户ID
     */
    @TableField(value = "mobile_portal_id")
    private Long mobilePortalId;

    /**
     * 节点uuid
     */
    @TableField(value = "content_uuid")
    private String contentUuid;

    /**
     * 内容id
     */
    @TableField(value = "content_id")
    private Long contentId;

    /**
     * 内容类型（字典数据表） 1内部 2外部 3.应用广场应用4.我的足迹 5.快捷工具6.最近访问 7.每日最常 8.自定义移动应用9.消息配置 10.搜索
     */
    @TableField(value = "content_type")
    private Integer contentType;

    /**
     * 名称
     */
    @TableField(value = "content_name")
    private String contentName;

    /**
     * icon类型（字典数据表） 1默认 2内置 3上传
     */
    @TableField(value = "icon_type")
    private Integer iconType;

    /**
     * 内置icon
     */
    @TableField(value = "content_icon")
    private String contentIcon;

    /**
     * 自定义icon路径
     */
    @TableField(value = "icon_url")
    private String iconUrl;

    /**
     * 特殊属性（站点id or 模板地址）
     */
    @TableField(value = "content_attr")
    private String contentAttr;

    /**
     * 跳转类型（字典数据表）
     */
    @TableField(value = "jump_type")
    private Integer jumpType;

    /**
     * 跳转目标
     */
    @TableField(value = "jump_target")
    private String jumpTarget;

    /**
     * 是否显示名称（字典数据表）1显示 2不显示
     */
    @TableField(value = "is_name_show")
    private Integer isNameShow;

    /**
     * 交互类型（字典数据表）
     */
    @TableField(value = "interaction_type")
    private Integer interactionType = 0;
    
    /**
     * 组件类型（VUE使用）
     */
    @TableField(value = "custom_type")
    private Integer customType = 0;

    /**
     * 列数
     */
    @TableField(value = "column_num")
    private Integer columnNum;

    /**
     * 行数
     */
    @TableField(value = "line_num")
    private Integer lineNum;

    /**
     * 租户ID
     */
    @TableField(value = "tenant_id")
    private String tenantId;

    /**
     * 球列表
     */
    @TableField(exist = false)
    private List<MobilePortalInfoContent> ballList;

    /**
     * 球名称
     */
    @TableField(exist = false)
    private String ballName;

    /**
     * 原始应用的id
     */
    @TableField("custom_application_id")
    private Long customApplicationId;

    /**
     * 新闻信息
     */
    @TableField(exist = false)
    private MobilePortalContentNews newsInfo;

    /**
     * 轮播信息
     */
    @TableField(exist = false)
    private MobilePortalContentCarousel carouselInfo;

    /**
     * 标题信息
     */
    @TableField(exist = false)
    private MobilePortalTitleInfoReqDTO titleInfo;

    /**
     * 分割线信息
     */
    @TableField(exist = false)
    private MobilePortalDividerInfoReqDTO dividerInfo;

    /**
     * 图片组件信息
     */
    @TableField(exist = false)
    private MobilePortalImageInfoReqDTO imageCompInfo;

    /**
     * 业务组件信息
     */
    @TableField(exist = false)
    private MobilePortalBusinessInfoReqDTO businessCompInfo;

}
