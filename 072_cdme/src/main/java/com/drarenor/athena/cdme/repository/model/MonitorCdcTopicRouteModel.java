/*
 * Maps a row of sd_monitor_cdc_topic_route that links a CDC topic and consumer group to a tenant;
 * MyBatis-Plus treats the id as a database auto-increment key.
 */
package com.drarenor.athena.cdme.repository.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * CDC 主题与消费组对应的租户 (私有化部署时消息不带租户)
 */
@Data
@TableName("sd_monitor_cdc_topic_route")
public class MonitorCdcTopicRouteModel {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String topicName;

    private String consumerGroup;

    private String tenantId;
}
