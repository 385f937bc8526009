/*
 * Maps one row of t_news_announcement_auth through MyBatis-Plus, linking an announcement and its
 * type to one grantee or marking it visible to all by flag. Each row also carries a tenant id and
 * a creating tenant id. Lombok generates the accessors, builder and constructors.
 */
package com.drarenor.athena.semc.entity.news;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("t_news_announcement_auth")
public class NewsAnnouncementAut extends BaseEntity<NewsAnnouncementAut> implements Serializable {
    private static final long serialVersionUID = -28142494855273317L;
    /**
     * With IdType.AUTO the id is left null on insert and the database's auto-increment value is
     * used.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    /**
     * 公告id
     */
    @TableField("news_id")
    private Long newsId;
    /**
     * 公告类型id
     */
    @TableField("news_type_id")
    private Long newsTypeId;
    /**
     * 是否全员可见
     */
    @TableField("all_auth_flag")
    private Integer allAuthFlag;
    /**
     * 授权者id
     */
    @TableField("auth_id")
    private Long authId;
    /**
     * 授权者业务id
     */
    @TableField("auth_biz_id")
    private String authBizId;
    /**
     * 授权者名称
     */
    @TableField("auth_name")
    private String authName;
    /**
     * 授权者类型
     */
    @TableField("auth_type")
    private Integer authType;
    /**
     * 租户id
     */
    @TableField("tenant_id")
    private String tenantId;
    /**
     * 创建租户id
     */
    @TableField("create_tenant_id")
    private String createTenantId;
}
