/*
 * Evicts a user's cached permission data when an EventTrackingEvent is published. The work runs
 * asynchronously on the "semcAsyncExecutor" pool, so the publisher returns before the cache
 * entries are cleared. Both evictions are keyed by the event's user and tenant.
 */
package com.drarenor.athena.semc.event.listener;

import com.drarenor.athena.semc.event.EventTrackingEvent;
import com.drarenor.athena.semc.proxywrapper.IamUserService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * 事件追踪监听
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class EventTrackingEventListener implements ApplicationListener<EventTrackingEvent> {
    private final IamUserService iamUserService;

    @Async("semcAsyncExecutor")
    @Override
    public void onApplicationEvent(EventTrackingEvent event) {
        // 更新缓存中是否是超管标识和删除缓存中的用户权限信息
        iamUserService.removeUserAuthInfo(event.getUserId(), event.getTenantId());
        // The argument order differs from the call above (tenant first here, user first there), so
        // keep each call's order when editing.
        iamUserService.removeSuperAdminFlagCache(event.getTenantId(), event.getUserId());
    }
}
