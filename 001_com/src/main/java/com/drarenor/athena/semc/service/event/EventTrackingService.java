/*
 * Declares saving a batch of tracking events from one request, returning an Integer count, on top
 * of MyBatis-Plus CRUD.
 */
package com.drarenor.athena.semc.service.event;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.dto.event.EventTrackingReq;
import com.drarenor.athena.semc.entity.event.EventTracking;

public interface EventTrackingService extends IService<EventTracking> {
    Integer saveTracking(EventTrackingReq req);
}
