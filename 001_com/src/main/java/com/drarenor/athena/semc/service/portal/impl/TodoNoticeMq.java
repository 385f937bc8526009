/*
 * Pushes to-do notifications to users over MQTT and looks up to-do rows for the caller.
 * sendMessageToMqtt builds one topic from the configured client id and server name. It then
 * publishes one JSON message per to-do row, carrying that row's user and the notice's app id and
 * name. selectToDoBy filters to-do rows by app id and to-do id.
 */
package com.drarenor.athena.semc.service.portal.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.configuration.mqtt.MqttGateway;
import com.drarenor.athena.semc.configuration.mqtt.MqttProperties;
import com.drarenor.athena.semc.dto.mq.MessageDO;
import com.drarenor.athena.semc.entity.portal.TodoList;
import com.drarenor.athena.semc.mapper.portal.TodoListMapper;
import com.drarenor.athena.semc.vo.portal.NoticeVO;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class TodoNoticeMq {
    
    private static final Logger log = LoggerFactory.getLogger(TodoNoticeMq.class);

    @Resource
    private MqttGateway mqttGateway;

    @Resource
    private MqttProperties mqttConfiguration;

    @Resource
    private TodoListMapper todoListMapper;

    public void sendMessageToMqtt(NoticeVO noticeVO , List<TodoList> todoList) {
         try {
            // 发送用户信息
            String topic  = new StringBuilder().append(mqttConfiguration.getClientId()).append("/").append(mqttConfiguration.getServerName()).append("/").append("SEMC_TODO_USER").toString();
            log.info("【sendMessageToMqtt-待办通知用户】topic:{}",topic);
            for (TodoList todo : todoList) {
                MessageDO payload = new MessageDO();
                payload.setUserId(todo.getToDoUser());
                payload.setAppId(noticeVO.getAppId());
                payload.setAppName(noticeVO.getAppName());
                payload.setType(Constants.VALID_STATUS_UNUSABLE);
                String message = JSON.toJSONString(payload);
                // QoS 2 asks MQTT for exactly-once delivery; all users share the one topic and are
                // told apart by the userId in the payload.
                mqttGateway.sendToMqtt(topic, 2 ,message );
                log.info("【sendMessageToMqtt-待办通知用户成功】topic:{}",topic);
            }
        } catch (Exception e) {
            log.info("【sendMessageMq-待办通知用户成功】e:{}",e);
        }
    }

    /**
     * Each non-empty argument adds an equality condition; the conditions are ANDed, and with both
     * empty every to-do row is returned.
     */
    public List<TodoList> selectToDoBy(String appId, String toDoId) {
        QueryWrapper queryWrapper = new QueryWrapper();
        if (StringUtils.isNotEmpty(appId)) {
            queryWrapper.eq("app_id", appId);
        }
        if (StringUtils.isNotEmpty(toDoId)) {
            queryWrapper.eq("to_do_id", toDoId);
        }
        return todoListMapper.selectList(queryWrapper);
    }



}
