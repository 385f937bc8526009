/*
 * MyBatis-Plus entity for table t_mobile_datasource_auth. Each row ties an authorized subject
 * (authId, authSid, authName, authType) to a datasource through datasourceId, scoped by tenantId.
 * The Lombok builder and all-args constructor cover only the fields declared here, not those
 * inherited from BaseEntity.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@TableName("t_mobile_datasource_auth")
public class MobileDataSourceAuth extends BaseEntity<MobileDataSourceAuth> implements Serializable {
    /**
     * Database-generated auto-increment key; leave it null on insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    private String authId;
    private Long authSid;
    private String authName;
    private Integer authType;

    private Long datasourceId;

    private String tenantId;

}
