/*
 * Maps one row of semc_import_template through MyBatis-Plus and holds a tenant id with the file
 * ids of three import templates: data import, custom indicator and benchmark enterprise. Lombok
 * supplies accessors, a builder and both constructors, and equality ignores fields inherited from
 * BaseEntity.
 */
package com.drarenor.athena.semc.entity.common;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * (ImportTemplate)实体类  
 */
@TableName("semc_import_template")
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
@EqualsAndHashCode(callSuper=false)
public class ImportTemplate extends BaseEntity<ImportTemplate> implements Serializable {

    /**
     * The database auto-increment column assigns this key, and MyBatis-Plus copies it back after
     * an insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    /**
     * 数据导入模板文件id
     */    
    @TableField("data_file_id")
    private String dataFileId;
    /**
     * 自定义指标模板文件id
     */    
    @TableField("custom_file_id")
    private String customFileId;
    /**
     * 标杆企业导入文件id
     */    
    @TableField("bench_file_id")
    private String benchFileId;
    /**
     * 租户id
     */    
    @TableField("tenant_id")
    private String tenantId;

}
