/*
 * Records front-end tracking events. Each event in the request becomes an EventTracking row
 * stamped with the signed-in user's tenant and user identity and with the request's timestamp and
 * source. All rows are then written in one mapper batch insert. After the insert, a logout-confirm
 * or tenant-switch event triggers an EventTrackingEvent through Spring's publisher.
 */
package com.drarenor.athena.semc.service.event.impl;

import com.alibaba.fastjson2.JSON;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.dto.event.EventTrackingReq;
import com.drarenor.athena.semc.entity.event.EventTracking;
import com.drarenor.athena.semc.event.EventTrackingEvent;
import com.drarenor.athena.semc.mapper.event.EventTrackingMapper;
import com.drarenor.athena.semc.service.event.EventTrackingService;
import com.drarenor.athena.semc.util.DateUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class EventTrackingServiceImpl extends ServiceImpl<EventTrackingMapper, EventTracking> implements EventTrackingService {

    private final EventTrackingMapper eventTrackingMapper;
    private final ApplicationEventPublisher eventPublisher;

    /**
     * 保存埋点事件
     *
     * @param req
     * @return 成功写入的条数
     */
    @Override
    public Integer saveTracking(EventTrackingReq req) {
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        Map<String, Object> common = req.getCommon();
        // Returning 0 here skips both the insert and the publish, and CollectionUtils treats a
        // null list and an empty list the same way.
        if (CollectionUtils.isEmpty(req.getEvents())) {
            return 0;
        }
        List<EventTracking> eventTrackingList = req.getEvents().stream().map(eventDto -> {
            EventTracking event = new EventTracking();
            event.setTenantId(user.getTenantId());
            event.setUserId(user.getUserId());
            event.setTenantName(user.getTenantName());
            event.setUserName(user.getUserName());
            event.setEventTime(req.getTs());
            // The source must be an integer or its string form, so 2 and "2" both give 2. A
            // missing key becomes "null", and parseInt then throws NumberFormatException, which
            // aborts the batch before any insert.
            event.setSource(Integer.parseInt(String.valueOf(common.get("source"))));
            event.setEventId(eventDto.getEventCode());
            event.setCreateTime(DateUtils.getNowTime(""));
            // Every row stores the whole request as JSON, so a request with three events repeats
            // the full payload three times.
            event.setContent(JSON.toJSONString(req));
            return event;
        }).collect(Collectors.toList());

        int result = eventTrackingMapper.batchInsert(eventTrackingList);
        // 退出登录或切换租户时，发布埋点事件
        boolean isSendEvent = req.getEvents().stream().anyMatch(m -> "loginOutConfirmClick".equals(m.getEventCode())
                || "tenantSwitchButtonClick".equals(m.getEventCode()));
        // Publishing happens only after batchInsert returns, and at most once per request even
        // when both event codes appear.
        if (isSendEvent) {
            EventTrackingEvent eventTrackingEvent = new EventTrackingEvent(this, user.getTenantId(), user.getUserId());
            eventPublisher.publishEvent(eventTrackingEvent);
        }
        return result;
    }
}
