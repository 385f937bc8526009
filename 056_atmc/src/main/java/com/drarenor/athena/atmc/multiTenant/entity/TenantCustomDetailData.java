/*
 * MyBatis-Plus entity for the table tenant_custom_detail. Lombok generates chainable setters, a
 * builder and both constructors. Equality and hashing ignore fields inherited from BaseEntity.
 */
package com.drarenor.athena.atmc.multiTenant.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * 定制化明细表
 */
@Data
@Accessors(chain = true)
@TableName(value = "tenant_custom_detail",autoResultMap = true)
@Builder
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class TenantCustomDetailData extends BaseEntity<TenantCustomDetailData> implements Serializable {
    @TableId
    private Long id;

    private Long fId;

    private String customId;

    /**
     * Because this is a primitive int, an unset value reads as 0 rather than null.
     */
    private int customType;
}
