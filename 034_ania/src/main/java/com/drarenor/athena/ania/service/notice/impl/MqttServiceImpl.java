/*
 * Turns an event description into an MQTT message and publishes it. The public pushEvent checks
 * the category, builds the event type and the event id, then hands off to a private overload. That
 * overload stamps the time, serializes the message to JSON, derives the topic from tenant and
 * user, and publishes. Publishing failures are logged and never thrown to the caller.
 */
package com.drarenor.athena.ania.service.notice.impl;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.drarenor.athena.ania.configuration.mqtt.MqttProperties;
import com.drarenor.athena.ania.configuration.mqtt.MqttPublisher;
import com.drarenor.athena.ania.dto.mqtt.EventMessageData;
import com.drarenor.athena.ania.service.notice.MqttService;
import com.drarenor.athena.ania.service.notice.dto.EventMessage;
import com.drarenor.athena.ania.util.IdSnowflake;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MqttServiceImpl implements MqttService {

    private static final Logger log = LoggerFactory.getLogger(MqttServiceImpl.class);
    @Autowired
    private MqttPublisher mqttPublisher;
    @Autowired
    private MqttProperties mqttProperties;

    @Override
    public void pushEvent(EventMessageData<?> eventData) {

        // eventData itself must be non-null; a missing category drops the event with only an error
        // log.
        if (Objects.isNull(eventData.getMessageCategory())) {
            log.error("pushEvent is fail messageCategory is null");
            return;
        }

        // The event type is the category alone, or the category, a colon, then the action; for
        // example, category c with action a gives "c:a".
        String eventType = Objects.isNull(eventData.getActionEnum())
                ? eventData.getMessageCategory().getCategory()
                : eventData.getMessageCategory().getCategory() + ":" + eventData.getActionEnum().getAction();
        EventMessage message = new EventMessage();
        message.setUserId(eventData.getUserId());
        message.setTenantId(eventData.getTenantId());
        message.setEventType(eventType);
        message.setContent(eventData.getContent());

        // A non-blank id from the caller is kept; otherwise a fresh id string comes from
        // IdSnowflake.
        if (StrUtil.isNotBlank(eventData.getEventId())) {
            message.setEventId(eventData.getEventId());
        } else {
            message.setEventId(IdSnowflake.snowflakeIdStr());
        }

        // Resolves to the private EventMessage overload, so this is not a recursive call.
        pushEvent(message);
    }

    private void pushEvent(EventMessage message) {
        try {
            // Stamped here, just before serialization, so the JSON carries the send time in epoch
            // milliseconds.
            message.setEventTime(System.currentTimeMillis());
            String str = JSONUtil.toJsonStr(message);
            String topic = getTopic(message);
            //发送消息
            mqttPublisher.publish(topic, str);
            log.info("MqttService.pushEvent消息推送成功,topic:{},message:{}", topic, JSONUtil.toJsonStr(message));
        } catch (Exception e) {
            log.error("mqtt消息推送失败,message:{}", JSONUtil.toJsonStr(message), e);
        }
    }

    /**
     * topic: {serverName}/nnaAgent[/{tenantId}][/{userId}]
     */
    private String getTopic(EventMessage message) {
        // For example, server name s, tenant t and a blank user give "s/nnaAgent/t"; a blank
        // segment is skipped rather than left empty.
        String baseTopic = mqttProperties.getServerName() + "/nnaAgent";
        if (StringUtils.isNotBlank(message.getTenantId())) {
            baseTopic = baseTopic + "/" + message.getTenantId();
        }
        if (StringUtils.isNotBlank(message.getUserId())) {
            baseTopic = baseTopic + "/" + message.getUserId();
        }

        return baseTopic;
    }

}
