package com.drarenor.athena.atmc.common.handler.base;

import com.drarenor.athena.atmc.common.enums.EventTypeEnum;

/**
 * @desc 事件处理基类
 */
public interface AtmcBaseMessageHandler<T> {

    /**
     * @desc 是否支持的消息类型
     * @param eventTypeEnum 事件类型
     * @return {@code true} 支持
     * @return {@code false} 不支持
     */
    boolean support(final EventTypeEnum eventTypeEnum);

    /**
     * @desc 事件处理
     * @param eventKey 事件key
     */
    void process(T eventKey);
}
