package com.drarenor.athena.adt.domain.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * Row of agile_data: a snapshot of fetched data kept in DMC (dmcId); entry "1" is a realtime
 * snapshot that the clean-up job deletes after seven days. Column names are camel case.
 */
@Data
@TableName(value = "agile_data")
public class SnapData {

    /**
     * The database generates this id, so leave it null on insert.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * The explicit column names keep camel case. The default camel-to-underscore mapping would
     * look for snapshot_id instead.
     */
    @TableField("snapshotId")
    private String snapshotId;

    @TableField("dmcId")
    private String dmcId;

    @TableField("tenantId")
    private String tenantId;

    @TableField("performerId")
    private String performerId;

    @TableField("appId")
    private String appId;

    @TableField("title")
    private String title;

    /**
     * entry is text, so compare it with "1", not a number.
     */
    @TableField("entry")
    private String entry;

    @TableField("readCount")
    private Integer readCount;

    @TableField("status")
    private Integer status;

    /**
     * deleteFailed is boxed and may be null on rows never touched by the clean-up.
     */
    @TableField("deleteFailed")
    private Integer deleteFailed;

    @TableField("requestTime")
    private LocalDateTime requestTime;
}
