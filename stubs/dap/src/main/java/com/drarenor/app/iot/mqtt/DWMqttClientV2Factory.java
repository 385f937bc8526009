// A stand-in for the platform's DAP framework: makes and connects MQTT clients from a DWMqttConfig.
package com.drarenor.app.iot.mqtt;

import com.drarenor.app.iot.mqtt.config.DWMqttConfig;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class DWMqttClientV2Factory {

    private final DWMqttConfig config;

    public DWMqttClientV2Factory(DWMqttConfig config) {
        this.config = config;
    }

    /** an MqttAsyncClient for ASYNC, else an MqttClient, connected with the config's options */
    public Object createAndConnectClient(String clientId, ClientType clientType, MqttCallback callback) throws MqttException {
        if (clientType == ClientType.ASYNC) {
            MqttAsyncClient client = new MqttAsyncClient(config.getServerURI(), clientId, new MemoryPersistence());
            client.setCallback(callback);
            client.connect(config.getConnectOptions()).waitForCompletion(config.getWaitForCompletion());
            return client;
        }
        MqttClient client = new MqttClient(config.getServerURI(), clientId, new MemoryPersistence());
        client.setCallback(callback);
        client.setTimeToWait(config.getWaitForCompletion());
        client.connect(config.getConnectOptions());
        return client;
    }
}
