/*
 * Lets callers choose the ExecutorService to use, built from the given RabbitMQ retry properties.
 */
package com.drarenor.athena.framework.mq.retry.support;

import com.drarenor.athena.framework.mq.retry.RabbitMqRetryProperties;

import java.util.concurrent.ExecutorService;

public interface ExecutorServiceProvider {

    ExecutorService provide(RabbitMqRetryProperties rabbitMqRetryProperties);
}
