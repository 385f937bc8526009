package com.drarenor.athena.framework.mq.retry.handler;

/**
 * Initialize data processing callback
 *
 */
@FunctionalInterface
public interface InitHandler extends HandlerCallBack {

}
