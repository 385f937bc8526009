/*
 * Maps a row of t_portal_info_use that links a tenant (顶层企业id, kept as a String) to a portal id.
 * Lombok supplies accessors, a builder and both constructors, and the class extends BaseEntity.
 */
package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@TableName("t_portal_info_use")
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PortalInfoUse extends BaseEntity<PortalInfoUse> implements Serializable {

    /**
     * IdType.AUTO leaves the key to the database's auto-increment, so leave id unset when building
     * a new instance.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    /**
    * 顶层企业id
    */
    @TableField("tenant_id")
    private String tenantId;
    /**
    * 门户id
    */
    @TableField("portal_id")
    private Long portalId;
}
