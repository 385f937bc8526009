package com.drarenor.athena.framework.mq.retry.support;

/**
 * 重试方法
 */
public class RabbitRetryMethod {
}
