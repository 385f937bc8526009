/*
 * Passes each NewsChangeEvent to NewsAnnouncementTypeService.saveNewsCount on the
 * "semcAsyncExecutor" pool, after logging the whole event. The publisher does not wait for the
 * count update and does not receive its exceptions.
 */
package com.drarenor.athena.semc.event.listener;

import com.drarenor.athena.semc.event.NewsChangeEvent;
import com.drarenor.athena.semc.service.news.NewsAnnouncementTypeService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class NewsChangeEventListener implements ApplicationListener<NewsChangeEvent> {
    private final NewsAnnouncementTypeService newsAnnouncementTypeService;

    @Async("semcAsyncExecutor")
    @Override
    public void onApplicationEvent(NewsChangeEvent event) {
        // The log line is written before the service call, so an event still shows in the logs
        // even if saving the count throws.
        log.info("NewsChangeEventListener：{}", event);
        newsAnnouncementTypeService.saveNewsCount(event);
    }
}
