/*
 * Persists one record per system-data labelling import in table t_label_system_data_import: the
 * source file id, how many rows succeeded and failed, who imported it, the tenant, and audit and
 * soft-delete columns. MyBatis-Plus maps the annotated fields to columns, with the id assigned by
 * the database's auto-increment. Lombok supplies getters, setters, a no-argument constructor, an
 * all-argument constructor and a builder. Creation and modification times are held as strings,
 * while the deletion time is a LocalDateTime.
 */
package com.drarenor.athena.semc.entity.portal;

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
 * <p>
 * 系统数据打标导入记录
 * </p>
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@TableName("t_label_system_data_import")
@Builder
public class LabelSystemDataImport implements Serializable {

    /**
     * 主键
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 文件id
     */
    @TableField("file_id")
    private String fileId;

    /**
     * 成功条数
     */
    @TableField("success_count")
    private Integer successCount;

    /**
     * 失败条数
     */
    @TableField("fail_count")
    private Integer failCount;

    /**
     * 导入人名称
     */
    @TableField("create_user_name")
    private String createUserName;

    /**
     * 租户ID
     */
    @TableField(value = "tenant_id")
    private String tenantId;

    /**
     * 创建时间
     */
    @TableField(value = "create_time")
    protected String createTime;

    /**
     * 更改时间
     */
    @TableField(value = "modify_time")
    protected String modifyTime;

    /**
     * 创建者
     */
    @TableField(value = "create_user_id")
    protected String createUserId;

    /**
     * 更改者
     */
    @TableField(value = "modify_user_id")
    protected String modifyUserId;

    /**
     * 删除时间
     */
    @TableField(value = "del_time")
    protected LocalDateTime delTime;

    /**
     * 删除标记
     */
    @TableField(value = "del_flag")
    protected Integer delFlag;

    /**
     * 删除者
     */
    @TableField(value = "del_user_id")
    protected String delUserId;

    /**
     * Marked exist = false, so MyBatis-Plus leaves it out of generated SQL. It is never saved or
     * loaded, and any value must be set in code after a query.
     */
    @TableField(exist = false)
    private String fileUrl;

}
