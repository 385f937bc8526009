/*
 * Carries one SendNoticeDTO in a Spring ApplicationEvent so that listeners can read the notice
 * details through the getter.
 */
package com.drarenor.athena.semc.event;

import com.drarenor.athena.semc.event.dto.SendNoticeDTO;

import org.springframework.context.ApplicationEvent;

/**
 * 发送消息、公告通知事件
 */
public class SendNoticeEvent extends ApplicationEvent {
    /**
     * 发送推送 详情
     */
    private final SendNoticeDTO sendNoticeDTO;

    public SendNoticeEvent(Object source, SendNoticeDTO sendNoticeDTO) {
        super(source);
        // Only the reference is final; the DTO's setters can still change its contents after the
        // event is published.
        this.sendNoticeDTO = sendNoticeDTO;
    }

    public SendNoticeDTO getSendNoticeDTO(){
        return sendNoticeDTO;
    }

}
