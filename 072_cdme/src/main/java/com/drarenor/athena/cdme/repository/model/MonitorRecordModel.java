/*
 * Maps a row of sd_monitor_record, one detection record of a rule within an operating unit
 * (company plus site id). The database generates the id on insert.
 */
package com.drarenor.athena.cdme.repository.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 规则在一个运营单元下的侦测记录
 */
@Data
@TableName("sd_monitor_record")
public class MonitorRecordModel {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String ruleId;

    private String tenantId;

    private String eocCompanyId;

    private String eocSiteId;

    private LocalDateTime createTime;

    private LocalDateTime updateTime;
}
