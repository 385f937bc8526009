// A stand-in for the platform's DAP framework: the settings of a DW MQTT client (server, client id, connect options, wait time).
package com.drarenor.app.iot.mqtt.config;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

public class DWMqttConfig implements Cloneable {

    private static final DWMqttConfig DEFAULT = new DWMqttConfig();

    private String serverURI;
    private String clientId;
    private MqttConnectOptions connectOptions = new MqttConnectOptions();
    private long waitForCompletion = 30_000L;

    public static DWMqttConfig getDefaultMqttConfig() {
        return DEFAULT;
    }

    @Override
    public DWMqttConfig clone() {
        try {
            DWMqttConfig copy = (DWMqttConfig) super.clone();
            MqttConnectOptions options = new MqttConnectOptions();
            options.setAutomaticReconnect(connectOptions.isAutomaticReconnect());
            options.setCleanSession(connectOptions.isCleanSession());
            options.setConnectionTimeout(connectOptions.getConnectionTimeout());
            options.setKeepAliveInterval(connectOptions.getKeepAliveInterval());
            copy.connectOptions = options;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getServerURI() {
        return serverURI;
    }

    public void setServerURI(String serverURI) {
        this.serverURI = serverURI;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public MqttConnectOptions getConnectOptions() {
        return connectOptions;
    }

    public void setConnectOptions(MqttConnectOptions connectOptions) {
        this.connectOptions = connectOptions;
    }

    /** milliseconds to wait for a token to complete */
    public long getWaitForCompletion() {
        return waitForCompletion;
    }
}
