package com.drarenor.athena.cdme.core.thread;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.service.facade.detection.IMonitorFacadeService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 一条已转为统一格式的 MQTT 消息, 交给侦测投递处理
 */
public class MqttMsgThread implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(MqttMsgThread.class);

    private final IMonitorFacadeService monitorFacadeService;

    private final JSONObject message;

    private final String tenantId;

    private final String topicName;

    public MqttMsgThread(IMonitorFacadeService monitorFacadeService, JSONObject message, String tenantId, String topicName) {
        this.monitorFacadeService = monitorFacadeService;
        this.message = message;
        this.tenantId = tenantId;
        this.topicName = topicName;
    }

    @Override
    public void run() {
        try {
            monitorFacadeService.executeDeliver(message);
        } catch (Exception e) {
            LOGGER.error("MQTT消息侦测处理失败, tenantId={}, topic={}", tenantId, topicName, e);
        }
    }
}
