/*
 * Row model for the t_homepage_logo table through MyBatis-Plus, with an auto-incremented id and
 * accessors generated by Lombok. The picture URL, site address, title and jump status each come in
 * three variants (unsuffixed, Tw and Us), next to a single language value.
 */
package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;

/**
 * Equality and hash code compare only the fields declared here, not those inherited from
 * BaseEntity, so two logos that differ only in inherited fields count as equal.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@TableName("t_homepage_logo")
public class Logo extends BaseEntity<Logo> implements Serializable {

    /** 主键id **/
    @TableId(type = IdType.AUTO)
    private Long id;
    /**
     * 品牌和系统的图标地址
     */
    private String picUrl;
    private String picUrlTw;
    private String picUrlUs;
    /**
     * 租户id
     */
    private String tenantId;
    /**
     * 场景标识
     */
    private Integer sceneFlag;
    /**
     * 站点地址
     */
    private String webSiteAddr;
    private String webSiteAddrTw;
    private String webSiteAddrUs;
    /**
     * 标题名称
     */
    private String title;
    private String titleTw;
    /**
     * 渠道
     */
    private String channel;
    private String titleUs;
    /**
     * 外连跳转状态
     */
    private Integer jumpStatus;
    private Integer jumpStatusTw;
    private Integer jumpStatusUs;
    //语言
    private Integer language;
}
