/*
 * Maps a row of sd_monitor_trigger, a detection trigger with its schedule parameters as JSON and
 * its last detection time. The numeric kid is the database key, and the string id is the business
 * id generated when the object is built.
 */
package com.drarenor.athena.cdme.repository.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.cdme.core.util.SnowIdUtil;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 侦测触发器 (排程): id 为排程的 job id, triggerParam 为排程规则 JSON, lastMonitorTime 为上次侦测时间
 */
@Data
@NoArgsConstructor
@TableName("sd_monitor_trigger")
public class MonitorTriggerModel {

    @TableId(type = IdType.AUTO)
    private Long kid;

    private String id;

    private String ruleId;

    private String tenantId;

    private String triggerParam;

    private LocalDateTime lastMonitorTime;

    private LocalDateTime createTime;

    private LocalDateTime updateTime;

    public MonitorTriggerModel(String ruleId, String tenantId, String triggerParam) {
        // Each new trigger gets a fresh id from SnowIdUtil.uniqueLong written as decimal text,
        // separate from the kid the database assigns.
        this.id = String.valueOf(SnowIdUtil.uniqueLong());
        this.ruleId = ruleId;
        this.tenantId = tenantId;
        this.triggerParam = triggerParam;
        this.createTime = LocalDateTime.now();
    }
}
