/*
 * MyBatis-Plus entity mapped to t_template_tenant_group_item; its single field is a Long id the
 * database generates.
 */
package com.drarenor.athena.semc.entity.temp;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

@TableName("t_template_tenant_group_item")
@Data
public class TemplateTenantGroupItem implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;
}
