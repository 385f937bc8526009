package com.drarenor.athena.semc.service.news.impl;

import com.drarenor.athena.semc.event.NewsAuthBizIdSetEvent;
import com.drarenor.athena.semc.service.news.NewsAnnouncementAuthService;
import com.drarenor.athena.semc.service.news.NewsDataAssignService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

/**
 * 公告数据初始化: fills the business ids of the existing news permission rows (the full sweep of
 * NewsAnnouncementAuthService.setNewsAuthBizId), on semcAsyncExecutor or in the caller's thread.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class NewsDataAssignServiceImpl implements NewsDataAssignService {

    private final NewsAnnouncementAuthService newsAnnouncementAuthService;
    private final ApplicationEventPublisher applicationEventPublisher;

    @Override
    public String startAssign(Boolean isAsync) {
        // The same event drives both paths. With isAsync the method returns once the event is
        // published, so "started" says nothing about whether the sweep succeeded.
        NewsAuthBizIdSetEvent event = new NewsAuthBizIdSetEvent(this, null);
        if (Boolean.TRUE.equals(isAsync)) {
            applicationEventPublisher.publishEvent(event);
            return "started";
        }
        // With isAsync false or null, the sweep runs in the caller's thread before "done" is
        // returned.
        newsAnnouncementAuthService.setNewsAuthBizId(event);
        return "done";
    }
}
