/*
 * Maps one reading record in t_read_advertisement through MyBatis-Plus: which advertisement was
 * read, its title and importance flag, a read count, read date and time as strings, the first
 * platform, the reader's name and the tenant.
 */
package com.drarenor.athena.semc.entity.homepage;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;
import lombok.Data;

import java.io.Serializable;

/**
 * 我的阅读记录
 */
@Data
@TableName("t_read_advertisement")
public class ReadAdvertisement extends BaseEntity<ReadAdvertisement> implements Serializable {

    /**
     * A fixed serial version keeps serialized instances readable after the class is recompiled.
     */
    private static final long serialVersionUID = -8560745495935240832L;

    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * Column names are given explicitly, so renaming a field in Java does not change the column it
     * maps to.
     */
    @TableField("advertisement_id")
    private Long advertisementId;

    @TableField("advertisement_title")
    private String advertisementTitle;

    @TableField("importance_flag")
    private Integer importanceFlag;

    @TableField("read_count")
    private Integer readCount;

    @TableField("read_date")
    private String readDate;

    @TableField("read_time")
    private String readTime;

    @TableField("first_read_platform")
    private String firstReadPlatform;

    @TableField("create_user_name")
    private String createUserName;

    @TableField("tenant_id")
    private String tenantId;

}
