/*
 * Records the outcome of one bench import: the file it came from, how many rows succeeded and
 * failed, who ran it, and when. Unlike TemplateBenchCustom it does not extend BaseEntity and
 * declares its audit columns itself, keeping create and modify times as strings while the delete
 * time is a LocalDateTime. fileUrl is not a column, so MyBatis-Plus skips it and it has to be set
 * separately. Lombok supplies a builder as well as no-arg and all-args constructors.
 */
package com.drarenor.athena.semc.entity.temp;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * 指标导入数据
 */
@TableName("t_template_bench_import")
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TemplateBenchImport implements Serializable {

    /**
     * 主键
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    /**
     * 文件id
     */
    @TableField(value = "file_id")
    private String fileId;
    /**
     * 成功数量
     */
    @TableField(value = "success_count")
    private Integer successCount;
    /**
     * 失败数量
     */
    @TableField(value = "fail_count")
    private Integer failCount;

    /**
     * 创建用户名
     */
    @TableField(value = "create_user_name")
    private String createUserName;

    /**
     * Tenant of the import, kept as a string column like tenantId in TemplateBenchCustom.
     */
    @TableField(value = "tenant_id")
    private String tenantId;
    /**
     * 创建时间
     */
    @TableField(value = "create_time")
    protected String createTime;
    /**
     * 修改时间
     */
    @TableField(value = "modify_time")
    protected String modifyTime;

    /**
     * this is operate user lcid
     */
    @TableField(value = "create_user_id")
    protected String createUserId;

    /**
     * this is operate user lcid
     */
    @TableField(value = "modify_user_id")
    protected String modifyUserId;

    /**
     * 删除时间
     */
    @TableField(value = "del_time")
    protected LocalDateTime delTime;
    /**
     * 删除标识
     */
    @TableField(value = "del_flag")
    protected Integer delFlag;
    /**
     * 删除的UserId
     */
    @TableField(value = "del_user_id")
    protected String delUserId;
    /**
     * 文件url
     */
    @TableField(exist = false)
    private String fileUrl;
}
