/*
 * Wraps a list of NewsAnnouncementAut records in a Spring ApplicationEvent so that listeners can
 * read them back through the getter.
 */
package com.drarenor.athena.semc.event;

import com.drarenor.athena.semc.entity.news.NewsAnnouncementAut;

import java.util.List;

import org.springframework.context.ApplicationEvent;

/**
 * 消息公告权限设置biz ID事件
 */
public class NewsAuthBizIdSetEvent extends ApplicationEvent {
    private List<NewsAnnouncementAut> announcementAutList;

    public NewsAuthBizIdSetEvent(Object source, List<NewsAnnouncementAut> announcementAutList) {
        super(source);
        // Stores the caller's list itself rather than a copy, so later changes to that list are
        // visible to listeners.
        this.announcementAutList = announcementAutList;
    }

    public List<NewsAnnouncementAut> getAnnouncementAutList() {
        return announcementAutList;
    }
}
