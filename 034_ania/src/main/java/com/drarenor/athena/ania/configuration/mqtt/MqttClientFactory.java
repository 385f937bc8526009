/*
 * Creates the MQTT client bean and connects it to the configured broker at startup, or registers a
 * null bean when no server name is configured.
 */
package com.drarenor.athena.ania.configuration.mqtt;

import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.ania.util.IdSnowflake;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MqttClientFactory {
    private static final Logger log = LoggerFactory.getLogger(MqttClientFactory.class);

    /**
     * Only the server name is tested for blank; the connection itself goes to the broker address.
     */
    @Bean
    public MqttClient mqttClient(MqttProperties mqttProperties) throws MqttException {
        if (StrUtil.isBlank(mqttProperties.getServerName())) {
            return null;
        }
        log.info("Mqtt broker is {}", mqttProperties.getBroker());
        // Appends a generated id string to the configured client id. MemoryPersistence keeps
        // in-flight message state in memory only, so that state does not survive a restart.
        MqttClient client = new MqttClient(mqttProperties.getBroker(), mqttProperties.getClientId() + IdSnowflake.snowflakeIdStr(), new MemoryPersistence()) ;
        MqttConnectOptions options = new MqttConnectOptions() ;

        options.setUserName(mqttProperties.getUsername());
        options.setPassword(mqttProperties.getPassword().toCharArray()) ;
        //自动重连
        options.setAutomaticReconnect(true) ;
        // Up to 300 unacknowledged QoS 1 or 2 messages may be in flight at once.
        options.setMaxInflight(300);

        // Connects synchronously; an MqttException thrown here fails creation of the bean, and
        // with it application startup.
        client.connect(options) ;
        return client ;
    }

}
