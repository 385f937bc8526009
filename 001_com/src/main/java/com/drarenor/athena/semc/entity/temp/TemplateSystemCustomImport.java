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
 * <p>
 * 自定义期望模板导入文档实体
 * </p>
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@TableName("t_template_system_custom_import")
public class TemplateSystemCustomImport implements Serializable {


    /**
     * 主键id
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 文件id
     */
    @TableField(value = "file_id")
    private String fileId;

    /**
     * 导入成功数
     */
    @TableField(value = "success_count")
    private Integer successCount;

    /**
     * 导入失败数
     */
    @TableField(value = "fail_count")
    private Integer failCount;

    /**
     * 创建人姓名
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
     * 创建人id
     */
    @TableField(value = "create_user_id")
    protected String createUserId;
    /**
     * 修改人id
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
     * 删除人用户id
     */
    @TableField(value = "del_user_id")
    protected String delUserId;

    /**
     * 文件地址
     */
    @TableField(exist = false)
    private String fileUrl;
}
