/*
 * Static RabbitMQ connection settings, overwritten by EspProxyInitialize.initConfig and read once
 * when RabbitMqManager builds its connection.
 */
package com.drarenor.athena.smartdata.sdk.constant;

/**
 * 常量类
 */
public final class Constant {

    public static String RABBIT_MQ_HOST = "";
    public static int RABBIT_MQ_PORT = 5672;
    public static String RABBIT_MQ_USERNAME = "";
    public static String RABBIT_MQ_PASSWORD = "";
    public static String RABBIT_MQ_VIRTUALHOST = "";

}
