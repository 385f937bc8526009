/*
 * Maps one row of tenant_portal_record through MyBatis-Plus, storing a portal type and a
 * use-latest flag for each tenant; Lombok adds accessors, no-arg and all-args constructors and a
 * builder, and equals/hashCode ignore BaseEntity fields.
 */
package com.drarenor.athena.semc.entity.homepage;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;
import com.drarenor.athena.semc.entity.news.NewsAnnouncement;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 租户自定义主页记录表
 */
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@Data
@AllArgsConstructor
@Builder
@TableName("tenant_portal_record")
public class TenantPortalRecord extends BaseEntity<NewsAnnouncement> implements Serializable {

    private static final long serialVersionUID = -3646853814298395177L;

    /**
     * Auto-increment key: it stays null until the insert, and the builder leaves it null unless it
     * is set.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    @TableField("portal_type")
    private Integer portalType;

    /**
     * Integer rather than boolean, so an unset flag stays null instead of defaulting.
     */
    @TableField("use_latest_flag")
    private Integer useLatestFlag;

    @TableField("tenant_id")
    private String tenantId;

}
