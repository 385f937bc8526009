/*
 * Holds one row of table t_template_bench_custom, which ties a bench id to a system id and a label
 * index within a tenant, with audit and soft-delete fields inherited from BaseEntity. @AutoMapper
 * links it to the converter that copies it into JobBenchCustom.
 */
package com.drarenor.athena.semc.entity.temp;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;
import com.drarenor.athena.semc.entity.bench.JobBenchCustom;

import io.github.linpeilie.annotations.AutoMapper;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;

/**
 * equals and hashCode skip the inherited BaseEntity fields, so two objects that differ only in
 * audit times or delete flag compare equal.
 */
@TableName("t_template_bench_custom")
@Data
@EqualsAndHashCode(callSuper = false)
@AutoMapper(target = JobBenchCustom.class)
public class TemplateBenchCustom extends BaseEntity<TemplateBenchCustom> implements Serializable {
    /**
     * 主键
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 指标id
     */
    @TableField("bench_id")
    private Long benchId;

    /**
     * 应用id
     */
    @TableField("system_id")
    private Long systemId;

    /**
     * 自定义指标标签组索引
     */
    @TableField("label_index")
    private Integer labelIndex;

    /**
     * 租户id
     */
    @TableField("tenant_id")
    private String tenantId;

    /**
     * Not a column: MyBatis-Plus leaves it out of its SQL, yet the converter still copies it to
     * JobBenchCustom.
     */
    @TableField(exist = false)
    private String nameZh;
}
