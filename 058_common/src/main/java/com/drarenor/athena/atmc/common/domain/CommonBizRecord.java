/*
 * MyBatis-Plus entity for table common_biz_record that links a tenant to a business id and type;
 * the builder relies on the all-args constructor.
 */
package com.drarenor.athena.atmc.common.domain;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * CommonBizRecord
 */
@Data
@TableName("common_biz_record")
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CommonBizRecord {
    /**
     * Primitive, so an unset id is 0 rather than null.
     */
    private long id;
    private String tenantId;
    private String bizId;
    private String bizType;
}
