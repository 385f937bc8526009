// A stand-in for the platform's DAP framework: the base MQTT callback of DW clients; subclasses handle the arriving messages.
package com.drarenor.app.iot.mqtt.callback;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DWMqttCallback implements MqttCallback {

    private static final Logger LOGGER = LoggerFactory.getLogger(DWMqttCallback.class);

    @Override
    public void connectionLost(Throwable cause) {
        LOGGER.warn("MQTT connection lost", cause);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
