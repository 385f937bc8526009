/*
 * Maps a row of sd_mqtt_server_config: an MQTT server chosen by business source, zone and cluster
 * group, with its host, account, client id, the QoS value in ops and a deletion flag.
 */
package com.drarenor.athena.cdme.repository.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * MQTT 服务: 业务来源、区域、集群组、连接地址与账号、客户端 id、订阅的 QoS (ops)
 */
@Data
@TableName("sd_mqtt_server_config")
public class MqttServerConfigModel {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String businessSources;

    private String zone;

    private String clusterGroup;

    private String serverHost;

    private String username;

    private String pwd;

    private String clientId;

    private Integer ops;

    private Integer isDeleted;
}
