/*
 * Maps a row of sync_mdc_fail_data, which records an API version whose metadata sync failed, the
 * sync target, the user and the time it was recorded. Lombok @Data generates the accessors.
 */
package com.drarenor.athena.apimgmt.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * An API version whose metadata could not be sent to the MDC address syncFactory.
 */
@Data
@TableName("sync_mdc_fail_data")
public class SyncMdcFailData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * IdType.AUTO leaves the id to the database's auto-increment, so leave it null when inserting.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    @TableField("api_ver_id")
    private Long apiVerId;

    @TableField("sync_factory")
    private String syncFactory;

    @TableField("user_id")
    private String userId;

    @TableField("create_time")
    private LocalDateTime createTime;
}
