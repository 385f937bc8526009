/*
 * POST /semc/event/saveTracking reads an EventTrackingReq from the JSON body, passes it unchanged
 * to EventTrackingService.saveTracking and wraps the result with
 * ResponseEntityWrapperUtil.wrapperOk.
 */
package com.drarenor.athena.semc.controller.event;

import com.drarenor.athena.semc.dto.event.EventTrackingReq;
import com.drarenor.athena.semc.service.event.EventTrackingService;
import com.drarenor.athena.semc.util.ResponseEntityWrapperUtil;

import io.swagger.v3.oas.annotations.Operation;

import javax.annotation.Resource;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/semc/event")
public class EventTrackingController {

    @Resource
    private EventTrackingService eventTrackingService;

    @Operation(method = "saveTracking", description = "行为任务事件回传记录")
    @PostMapping("/saveTracking")
    public ResponseEntity<?> saveTracking(@RequestBody EventTrackingReq req) {
        return ResponseEntityWrapperUtil.wrapperOk(eventTrackingService.saveTracking(req));
    }
}
