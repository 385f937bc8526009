/*
 * MyBatis-Plus entity for t_job_bench_import that records one import run: the file identifier, the
 * counts of successful and failed records, who started it, and for which tenant. It does not
 * extend BaseEntity, so it declares its own audit and soft-delete columns. Lombok gives it a
 * builder plus no-arg and all-args constructors.
 */
package com.drarenor.athena.semc.entity.bench;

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
 * 导入的通路列表
 */
@TableName(value = "t_job_bench_import")
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
public class JobBenchImport implements Serializable {

    /**
     * Generated by the database's auto-increment on insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    /**
     * 导入文件兆讯文件唯一标识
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
     * Stores the creator's name in its own column, separate from createUserId below.
     */
    @TableField(value = "create_user_name")
    private String createUserName;
    /**
     * 租户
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
     * 创建者
     */
    @TableField(value = "create_user_id")
    protected String createUserId;

    /**
     * 修改者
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
     * 删除者
     */
    @TableField(value = "del_user_id")
    protected String delUserId;

    /**
     * Not a column: MyBatis-Plus leaves it out of SQL, so any value exists only on the in-memory
     * object.
     */
    @TableField(exist = false)
    private String fileUrl;

}
