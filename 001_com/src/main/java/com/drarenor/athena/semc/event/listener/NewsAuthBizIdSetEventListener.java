/*
 * Hands each NewsAuthBizIdSetEvent to NewsAnnouncementAuthService.setNewsAuthBizId on the
 * "semcAsyncExecutor" pool. The event is logged first, so the log records every event received
 * even when the service call fails.
 */
package com.drarenor.athena.semc.event.listener;

import com.drarenor.athena.semc.event.NewsAuthBizIdSetEvent;
import com.drarenor.athena.semc.service.news.NewsAnnouncementAuthService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class NewsAuthBizIdSetEventListener implements ApplicationListener<NewsAuthBizIdSetEvent> {
    private final NewsAnnouncementAuthService newsAnnouncementAuthService;

    /**
     * Running asynchronously means the publisher neither waits for the business-id update nor sees
     * its errors.
     */
    @Async("semcAsyncExecutor")
    @Override
    public void onApplicationEvent(NewsAuthBizIdSetEvent event) {
        log.info("NewsAuthBizIdSetEventListener：{}", event);
        newsAnnouncementAuthService.setNewsAuthBizId(event);
    }
}
