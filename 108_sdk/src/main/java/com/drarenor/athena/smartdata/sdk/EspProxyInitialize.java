package com.drarenor.athena.smartdata.sdk;

import com.drarenor.athena.esp.sdk.init.EspSdkInitialize;
import com.drarenor.athena.smartdata.sdk.constant.Constant;

/**
 * 初始化ESP SDK
 */
public final class EspProxyInitialize {

    /**
     * 通过程序填入配置进行初始化
     * @param rabbitMqHost RabbitMQ IP地址
     * @param rabbitMqPort RabbitMQ 端口号
     * @param rabbitMqUsername RabbitMQ 用户名
     * @param rabbitMqPassword RabbitMQ 密码
     * @param rabbitMqVirtualHost RabbitMQ virtualhost
     * @param espDomain ESP服务的请求域名
     * @param mdcDomain APM服务的请求域名
     * @param tmDomain TM服务的请求域名
     * @param eocDomain EOC-Gateway服务的请求域名
     */
    public static void initConfig(String rabbitMqHost, int rabbitMqPort, String rabbitMqUsername,
                                  String rabbitMqPassword,
                                  String rabbitMqVirtualHost, String espDomain, String mdcDomain, String tmDomain, String eocDomain) {
        //rabbitMQ 连接配置
        synchronized (EspProxyInitialize.class) {
            // The lock keeps one caller from seeing host, port and credentials from two different
            // initConfig calls mixed together.
            Constant.RABBIT_MQ_HOST = rabbitMqHost;
            Constant.RABBIT_MQ_PORT = rabbitMqPort;
            Constant.RABBIT_MQ_USERNAME = rabbitMqUsername;
            Constant.RABBIT_MQ_PASSWORD = rabbitMqPassword;
            Constant.RABBIT_MQ_VIRTUALHOST = rabbitMqVirtualHost;
        }
        // The broker settings above must be stored before RabbitMqManager is first loaded, because
        // its static block reads Constant once at class load and never again. Calls made after
        // that point change nothing for the existing connection.
        EspSdkInitialize.initConfig(espDomain, mdcDomain, tmDomain, eocDomain);
    }
}
