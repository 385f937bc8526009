/*
 * Persistence entity for rows of t_portal_info_auth, each tying one authorization entry (id, name
 * and integer type) to a portal and a tenant. MyBatis-Plus maps each field to the named column and
 * lets the database assign the id on insert. Lombok equality ignores inherited BaseEntity fields
 * because callSuper is false.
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
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * <p>
 * 仪表板-权限表
 * </p>
 *
 */
@NoArgsConstructor
@AllArgsConstructor
@Builder
@EqualsAndHashCode(callSuper = false)
@Data
@TableName("t_portal_info_auth")
public class PortalInfoAuth extends BaseEntity<PortalInfoAuth> implements Serializable {

    /**
    * 主键，自增
    */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * authId, authName and authType are the only fields the AuthVO mapper copies; id, tenantId and
     * portalId stay behind.
     */
    @TableField("auth_id")
    private Long authId;

    @TableField("auth_name")
    private String authName;

    @TableField("auth_type")
    private Integer authType;

    @TableField("tenant_id")
    private String tenantId;

    @TableField("portal_id")
    private Long portalId;


}
