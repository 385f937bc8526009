/*
 * Maps a row of sd_monitor_trigger_ins. For one trigger within one operating unit (company and
 * site), it holds the time of the last detection. The four-argument constructor sets these keys
 * and the time, and stamps createTime, leaving updateTime null.
 */
package com.drarenor.athena.cdme.repository.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 触发器在一个运营单元下的增量: 上次侦测时间
 */
@Data
@NoArgsConstructor
@TableName("sd_monitor_trigger_ins")
public class MonitorTriggerInsModel {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String triggerId;

    private String eocCompanyId;

    private String eocSiteId;

    private LocalDateTime lastMonitorTime;

    private LocalDateTime createTime;

    private LocalDateTime updateTime;

    public MonitorTriggerInsModel(String triggerId, String eocCompanyId, String eocSiteId, LocalDateTime lastMonitorTime) {
        this.triggerId = triggerId;
        this.eocCompanyId = eocCompanyId;
        this.eocSiteId = eocSiteId;
        this.lastMonitorTime = lastMonitorTime;
        this.createTime = LocalDateTime.now();
    }
}
