/*
 * Contract for publishing one event message to its MQTT topic.
 */
package com.drarenor.athena.ania.service.notice;

import com.drarenor.athena.ania.dto.mqtt.EventMessageData;

public interface MqttService {
    void pushEvent(EventMessageData<?> eventData);
}
