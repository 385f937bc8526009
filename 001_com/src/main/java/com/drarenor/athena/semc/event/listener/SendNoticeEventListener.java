/*
 * Sends news notices off the publishing thread: each SendNoticeEvent is handed to
 * NewsAnnouncementService.sendNewsNotice on the "semcAsyncExecutor" pool. Only the event's
 * SendNoticeDTO is logged, not the whole event.
 */
package com.drarenor.athena.semc.event.listener;

import com.drarenor.athena.semc.event.SendNoticeEvent;
import com.drarenor.athena.semc.service.news.NewsAnnouncementService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class SendNoticeEventListener implements ApplicationListener<SendNoticeEvent> {
    private final NewsAnnouncementService newsAnnouncementService;

    @Async("semcAsyncExecutor")
    @Override
    public void onApplicationEvent(SendNoticeEvent event) {
        log.info("SendNoticeEventListener param：{}", event.getSendNoticeDTO());
        // The full event, not just the logged DTO, goes to the service.
        newsAnnouncementService.sendNewsNotice(event);
    }
}
