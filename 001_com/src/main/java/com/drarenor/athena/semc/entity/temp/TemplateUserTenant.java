/*
 * Maps one row of table t_template_user_tenant, naming a sub-tenant by id and name alongside a
 * mapping id and a tenant id. Lombok supplies accessors, and equals and hashCode use only the
 * fields declared here.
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

/**
 * template用户子账号与租户关系表
 */

@TableName(value = "t_template_user_tenant")
@Data
@EqualsAndHashCode(callSuper = false)
public class TemplateUserTenant extends BaseEntity<TemplateUserTenant> implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id ;

    @TableField("mapping_id")
    private Long mappingId ;

    @TableField("sub_tenant_id")
    private String subTenantId ;

    @TableField("sub_tenant_name")
    private String subTenantName ;

    @TableField("tenant_id")
    private String tenantId ;
    @TableField(value = "create_user_name")
    protected String createUserName;

    @TableField(value = "modify_user_name")
    protected String modifyUserName;

    /**
     * Marked exist = false, so MyBatis-Plus generated CRUD ignores it and it stays null on loaded
     * rows unless code sets it.
     */
    @TableField(exist = false)
    private String subUserId;

}
