/*
 * Maps one row of the atmc_auxiliary_info table for MyBatis-Plus, holding a tenant-scoped
 * enterprise record with its name, unified number, type, source, status and the users who created
 * and last changed it, keyed by id.
 */
package com.drarenor.athena.atmc.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * Setters return the object itself, so calls chain; the no-argument constructor lets the mapper
 * create an empty row and fill it, while the all-argument one backs the builder.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
@TableName(value ="atmc_auxiliary_info", autoResultMap = true)
public class AuxiliaryNameData extends BaseEntity<AuxiliaryNameData> implements Serializable {
    /**
     * 主键ID
     */
    @TableId
    private Long id;

    /**
     * 租户ID
     */
    private String tenantId;

    /**
     * 辅助信息ID
     */
    private String enterpriseId;

    /**
     * 辅助信息名称
     */
    private String enterpriseName;

    /**
     * 辅助信息代码
     */
    private String unifiedNumber;

    /**
     * 辅助信息类型
     */
    private Integer enterpriseType;

    /**
     * 创建人ID
     */
    private String createUserId;

    /**
     * 创建人
     */
    private String createUserName;

    /**
     * 修改人ID
     */
    private String modifyUserId;

    /**
     * 修改人
     */
    private String modifyUserName;

    /**
     * 来源
     */
    private Integer source;

    /**
     * 状态
     */
    private Integer status;

}
