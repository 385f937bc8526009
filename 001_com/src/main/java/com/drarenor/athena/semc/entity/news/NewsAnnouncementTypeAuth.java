/*
 * Maps one row of the t_news_announcement_type_auth table through MyBatis-Plus, with each field
 * bound to its column by @TableField and the key marked by @TableId. Lombok supplies the
 * accessors, both constructors and a builder, and equality ignores BaseEntity's fields because
 * callSuper is false.
 */
package com.drarenor.athena.semc.entity.news;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 资讯公告类型授权表
 */
@Data
@TableName("t_news_announcement_type_auth")
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class NewsAnnouncementTypeAuth extends BaseEntity<NewsAnnouncementTypeAuth> implements Serializable {

    private static final long serialVersionUID = 385781180270931468L;

    /**
     * The database assigns the key on insert, so a new object can be saved with id left null.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    @TableField("auth_id")
    private Long authId;

    @TableField("auth_name")
    private String authName;

    @TableField("auth_type")
    private Integer authType;

    @TableField("all_news_type_flag")
    private Integer allNewsTypeFlag;

    @TableField("news_type_id")
    private Long newsTypeId;

    @TableField("tenant_id")
    private String tenantId;

}
