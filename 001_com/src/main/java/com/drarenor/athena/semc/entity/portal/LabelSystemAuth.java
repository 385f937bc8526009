/*
 * Maps each row of t_label_system_auth onto a MyBatis-Plus entity that can be built through the
 * Lombok builder as well as filled field by field.
 */
package com.drarenor.athena.semc.entity.portal;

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

@TableName(value = "t_label_system_auth")
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class LabelSystemAuth extends BaseEntity<LabelSystemAuth> implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    @TableField(value = "auth_id")
    private Long authId;
    @TableField(value = "auth_name")
    private String authName;
    @TableField(value = "auth_type")
    private Integer authType;
    @TableField(value = "tenant_id")
    private String tenantId;
    @TableField(value = "label_id")
    private Long labelId;
    @TableField(value = "label_type")
    private Integer labelType;
}
