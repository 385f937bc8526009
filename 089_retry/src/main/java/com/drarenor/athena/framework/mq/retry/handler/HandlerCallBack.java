/*
 * A single callback taking no arguments and returning nothing.
 */
package com.drarenor.athena.framework.mq.retry.handler;

/**
 * 处理回调
 */
public interface HandlerCallBack {

    void callBack();
}
