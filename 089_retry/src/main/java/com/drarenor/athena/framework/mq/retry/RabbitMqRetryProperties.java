package com.drarenor.athena.framework.mq.retry;

/**
 * 重试配置
 */
public class RabbitMqRetryProperties {
}
