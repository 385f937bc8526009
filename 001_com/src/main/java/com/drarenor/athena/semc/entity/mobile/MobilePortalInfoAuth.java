/*
 * Entity for the t_mobile_portal_info_auth table, where each row pairs a mobile portal id with an
 * auth id, auth name and auth type, scoped by a tenant id. Lombok generates the accessors, builder
 * and constructors, and equals and hashCode leave out the BaseEntity fields.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * <p>
 * MobilePortal关系信息表(移动门户对象授权)
 * </p>
 *
 */
@TableName("t_mobile_portal_info_auth")
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
@ToString
@EqualsAndHashCode(callSuper = false)
public class MobilePortalInfoAuth extends BaseEntity<MobilePortalInfoAuth> implements Serializable {

    /**
     * The key is left to the database's auto-increment column rather than generated by
     * MyBatis-Plus on the client.
     */
    @TableId(type = IdType.AUTO )
    private Long id;

    private Long authId;

    private String authName;

    private Integer authType;

    private Long mobilePortalId;

    private String tenantId;


}
