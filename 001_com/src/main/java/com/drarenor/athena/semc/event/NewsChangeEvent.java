/*
 * Carries one NewsChangeEventDTO in a Spring ApplicationEvent; because the field is final, the
 * detail object cannot be swapped once the event is built.
 */
package com.drarenor.athena.semc.event;

import com.drarenor.athena.semc.event.dto.NewsChangeEventDTO;

import org.springframework.context.ApplicationEvent;

/**
 * 消息公告主文件 数据改变事件
 */
public class NewsChangeEvent extends ApplicationEvent {
    /**
     * 数据改变 事件 详情
     */
    private final NewsChangeEventDTO eventDTO;

    public NewsChangeEvent(Object source, NewsChangeEventDTO eventDTO) {
        // A null source makes the base EventObject throw IllegalArgumentException.
        super(source);
        this.eventDTO = eventDTO;
    }

    public NewsChangeEventDTO getEventDTO(){
        return eventDTO;
    }

}
