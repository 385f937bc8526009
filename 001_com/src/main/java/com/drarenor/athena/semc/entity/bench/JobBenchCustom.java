/*
 * MyBatis-Plus entity for a row of t_job_bench_custom, which ties a bench to a system category
 * with a label index for one tenant. Audit and soft-delete fields come from BaseEntity, and the
 * last three fields exist only in memory and are never mapped to table columns.
 */
package com.drarenor.athena.semc.entity.bench;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;
import lombok.Data;

import java.io.Serializable;

/**
 * 通路分類列表
 */
@TableName(value = "t_job_bench_custom")
@Data
public class JobBenchCustom extends BaseEntity<JobBenchCustom> implements Serializable {

    /**
     * Generated by the database's auto-increment on insert, not by the caller.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 通路ID 分類別名 bench_id
     */
    @TableField(value = "bench_id")
    private Long benchId;

    /**
     * 系統類別ID
     */
    @TableField(value = "system_id")
    private Long systemId;

    /**
     * 分類類別
     */
    @TableField(value = "label_index")
    private Integer labelIndex;

    /**
     * 租戶
     */
    @TableField(value = "tenant_id")
    private String tenantId;

    /**
     * Not a column, like the two fields below, so MyBatis-Plus leaves it out of inserts, updates
     * and generated selects.
     */
    @TableField(exist = false)
    private String nameZh;

    @TableField(exist = false)
    private Boolean isPermission;

    /**
     * 系統分類 數據分類 ( 0:固定系統分類、 1:自定義系統分類 )
     */
    @TableField( exist = false)
    private Integer labelDataCategory;

}
