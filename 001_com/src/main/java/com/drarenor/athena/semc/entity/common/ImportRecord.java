/*
 * Maps one row of semc_import_record through MyBatis-Plus annotations and holds the outcome of one
 * file import. It stores the uploaded template file, the result file with its name and download
 * URL, the success and failure counts, the import type, the operator name and the tenant id.
 * Lombok generates accessors, a builder and both constructors. Because callSuper is false, equals
 * and hashCode compare only the fields declared here and ignore everything inherited from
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
 * (ImportRecord)实体类  
 */
@TableName("semc_import_record")
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
@EqualsAndHashCode(callSuper=false)
public class ImportRecord extends BaseEntity<ImportRecord> implements Serializable {

    /**
     * IdType.AUTO leaves key generation to the database's auto-increment column, and MyBatis-Plus
     * writes the generated value back into this field after an insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    /**
     * 模板文件id
     */    
    @TableField("file_id")
    private String fileId;
    /**
     * 模板文件名
     */    
    @TableField("file_name")
    private String fileName;
    /**
     * 结果文件id
     */    
    @TableField("fail_file_id")
    private String failFileId;
    /**
     * 结果文件名
     */    
    @TableField("fail_file_name")
    private String failFileName;
    /**
     * 结果文件下载地址
     */    
    @TableField("fail_file_url")
    private String failFileUrl;
    /**
     * 导入成功数
     */    
    @TableField("success_count")
    private Integer successCount;
    /**
     * 导入失败数
     */    
    @TableField("fail_count")
    private Integer failCount;
    /**
     * 导入类型
     */    
    @TableField("obj_type")
    private Integer objType;
    /**
     * 操作人
     */    
    @TableField("create_user_name")
    private String createUserName;
    /**
     * 租户id
     */    
    @TableField("tenant_id")
    private String tenantId;

}
