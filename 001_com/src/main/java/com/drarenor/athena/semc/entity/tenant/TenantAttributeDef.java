/*
 * MyBatis-Plus entity for t_tenant_attribute_def defining an attribute by code and name, with an
 * integer dataType and a string default value.
 */
package com.drarenor.athena.semc.entity.tenant;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

@TableName("t_tenant_attribute_def")
@Data
public class TenantAttributeDef implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    private String attributeName;

    /**
     * required is a String, not a Boolean or Integer flag.
     */
    private String required;

    private Integer dataType;

    private String defaultValue;

    private String attributeCode;
}
