/*
 * Persistence record tying a resource, identified by id and type within a tenant, to a signAfter
 * value. Lombok supplies accessors, chainable setters, both constructors and a builder, and
 * equality also compares the BaseEntity fields.
 */
package com.drarenor.athena.atmc.infrastructure.pojo.po;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.base.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
@Builder
@TableName(autoResultMap = true)
public class SignInform extends BaseEntity<SignInform> {
    /**
     * MyBatis-Plus treats this field as the primary key in its by-id queries and updates.
     */
    @TableId
    private Long id;
    private Long resourceId;
    private String resourceType;
    private String tenantId;
    private String signAfter;
}
