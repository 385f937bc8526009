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
 * 系统标签库-自定义模板导入记录 Entity
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@TableName("t_label_system_custom_import")
public class LabelSystemCustomImport implements Serializable {

    /**
     * 主键ID
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 导入文件ID
     */
    @TableField("file_id")
    private String fileId;

    /**
     * 成功数量
     */
    @TableField("success_count")
    private Integer successCount;

    /**
     * 失败数量
     */
    @TableField("fail_count")
    private Integer failCount;

    /**
     * 创建人名称
     */
    @TableField("create_user_name")
    private String createUserName;

    /**
     * 租户ID
     */
    @TableField("tenant_id")
    private String tenantId;

    /**
     * 创建时间
     */
    @TableField("create_time")
    protected String createTime;

    /**
     * 修改时间
     */
    @TableField("modify_time")
    protected String modifyTime;

    /**
     * 创建人ID
     */
    @TableField("create_user_id")
    protected String createUserId;

    /**
     * 修改人ID
     */
    @TableField("modify_user_id")
    protected String modifyUserId;

    /**
     * 删除时间
     */
    @TableField("del_time")
    protected LocalDateTime delTime;

    /**
     * 删除标记
     */
    @TableField("del_flag")
    protected Integer delFlag;

    /**
     * 删除人ID
     */
    @TableField("del_user_id")
    protected String delUserId;

    /**
     * 文件地址
     */
    @TableField(exist = false)
    private String fileUrl;

}
