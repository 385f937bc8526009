/*
 * Maps one row of table t_template_user_mapping through MyBatis-Plus, pairing an app code, a
 * sub-user and a tenant. Lombok generates accessors, and equals and hashCode compare only the
 * fields declared here, not those inherited from BaseEntity.
 */
package com.drarenor.athena.semc.entity.temp;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.List;

/**
 * template用户子账号与租户关系表
 */

@TableName(value = "t_template_user_mapping")
@Data
@EqualsAndHashCode(callSuper = false)
public class TemplateUserMapping extends BaseEntity<TemplateUserMapping> implements Serializable {

    /**
     * Assigned by the database's auto-increment on insert, so leave it null when building a new
     * row.
     */
    @TableId(type = IdType.AUTO)
    private Long id ;

    @TableField("app_code")
    private String appCode;

    @TableField("sub_user_id")
    private String subUserId ;

    @TableField("sub_user_name")
    private String subUserName ;

    @TableField("tenant_id")
    private String tenantId ;

    @TableField(value = "create_user_name")
    protected String createUserName;

    @TableField(value = "modify_user_name")
    protected String modifyUserName;


    /**
     * Not a column: generated SQL leaves it out, so this list is neither loaded nor saved with the
     * row.
     */
    @TableField(exist = false)
    List<TemplateUserTenant> subTenantList;
}
