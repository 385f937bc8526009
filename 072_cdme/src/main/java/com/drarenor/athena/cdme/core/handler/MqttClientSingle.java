package com.drarenor.athena.cdme.core.handler;

import com.drarenor.athena.cdme.repository.model.MqttServerConfigModel;

import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;

/**
 * MqttClient单例类
 * 用于存储mqtt客户端实例
 * **/
public class MqttClientSingle {

    /**
     * Static and public, so every caller shares the same client map regardless of instance.
     */
    public static ConcurrentHashMap<String, IMqttAsyncClient> mqttClients = new ConcurrentHashMap<>();

    public static ConcurrentHashMap<String, MqttServerConfigModel> configMap = new ConcurrentHashMap<>();

    private MqttClientSingle() {

    }

    /**
     * 获取单例对象
     *
     * @return mqtt-client 单例对象
     */
    public static MqttClientSingle getInstance() {
        return MqttClientHolder.INSTANCE;
    }

    /**
     * 存入mqtt客户端实例
     *
     * @param key              mqtt客户端的key
     * @param imqttAsyncClient mqtt客户端实例
     **/
    public void push(String key, IMqttAsyncClient imqttAsyncClient) {
        mqttClients.put(key, imqttAsyncClient);
    }

    /**
     * 存入mqtt配置
     *
     * @param key                   mqtt客户端配置的key
     * @param mqttServerConfigModel mqtt配置对象
     **/
    public void pushConfig(String key, MqttServerConfigModel mqttServerConfigModel) {
        configMap.put(key, mqttServerConfigModel);
    }


    /**
     * 按key获取mqtt客户端实例
     *
     * @param key mqtt客户端的key
     * @return IMqttAsyncClient mqtt客户端实例
     */
    public IMqttAsyncClient pull(String key) {
        return mqttClients.get(key);
    }


    /**
     * 按key获取mqtt配置
     *
     * @param key mqtt配置的key
     * @return MqttServerConfigModel mqtt配置对象
     */
    public MqttServerConfigModel pullConfig(String key) {
        return configMap.get(key);
    }


    /**
     * Holder idiom: the instance is created lazily and thread-safely on first getInstance call.
     */
    private static class MqttClientHolder {
        private static final MqttClientSingle INSTANCE = new MqttClientSingle();
    }

}
