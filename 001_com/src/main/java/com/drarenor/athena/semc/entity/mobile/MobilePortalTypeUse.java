/*
 * Entity for table t_mobile_portal_type_use, holding the mobile portal type most recently chosen
 * along with a tenant id. mobilePortalId and portalName are marked exist = false, so MyBatis-Plus
 * never reads or writes them as columns and they only carry values set outside the database
 * mapping.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * callSuper = false makes equals and hashCode compare only the fields declared here, ignoring
 * anything inherited from BaseEntity.
 */
@TableName(value = "t_mobile_portal_type_use")
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode( callSuper = false )
@ToString
public class MobilePortalTypeUse extends BaseEntity<MobilePortalTypeUse> implements Serializable {

    /**
     * IdType.AUTO leaves the id to the database's auto-increment on insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    /**
     * 用户最新选择的移动门户类型（0：旧、1：新门户）
     */
    @NotNull( message = "[用户最新选择的移动门户类型（0：旧、1：新门户）]不能为空" )
    private Integer portalType;
    /**
     * 移动门户id
     */
    @TableField(exist = false)
    private Long mobilePortalId;
    /**
     * 租户id
     */
    private String tenantId;
    /**
     * 门户名称
     */
    @TableField(exist = false)
    private String portalName;

}
