/*
 * Maps a row of sd_monitor_dead_letter holding the text of a failed message and its creation time;
 * MyBatis-Plus treats the id as a database auto-increment key.
 */
package com.drarenor.athena.cdme.repository.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 处理失败的消息
 */
@Data
@TableName("sd_monitor_dead_letter")
public class MonitorDeadLetterModel {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String message;

    private LocalDateTime createTime;
}
