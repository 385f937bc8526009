package com.drarenor.athena.bpm.common.event;

import com.drarenor.athena.bpm.common.security.UserProfile;

import java.io.Serializable;

/**
 * 事件
 * @see Serializable
 */
public interface IEvent<T> extends Serializable {
    /**
     * 事件流水号
     * @return 事件流水号
     */
    String getEventId();

    /**
     * 获取事件主体内容
     * @return 事件主体内容
     */
    T getContent();

    /**
     * 操作者
     * @return 操作者
     */
    UserProfile getPerformer();

}
