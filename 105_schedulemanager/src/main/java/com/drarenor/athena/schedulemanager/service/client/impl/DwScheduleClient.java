/*
 * Wraps each schedule operation's arguments in a small parameter map and posts it through
 * CustomHttpClient to DW_SCHEDULE_URL + "/" + a method name, returning the raw response body
 * unparsed. Every call reads the token from the current DWServiceContext, so a context holding a
 * token must exist on the calling thread first; the test sets one before creating schedules. Only
 * deleteQuartzCross sends a routerKey, which is the request's tenant id; the other calls pass
 * null, so the header is omitted.
 */
package com.drarenor.athena.schedulemanager.service.client.impl;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.schedulemanager.core.constant.StaticConfig;
import com.drarenor.athena.schedulemanager.pojo.request.CrossReq;
import com.drarenor.athena.schedulemanager.service.client.IDwScheduleClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Calls the DAP schedule service at schedule.dwScheduleUrl + "/" + method with the caller's token.
 */
@Service("scheduleDwScheduleClient")
public class DwScheduleClient implements IDwScheduleClient {

    private static final String SCHEDULE_ID_LIST = "scheduleIdList";

    private final CustomHttpClient httpClient;

    public DwScheduleClient(@Qualifier("scheduleCustomHttpClient") CustomHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public String addQuartz(List<Map<String, Object>> scheduleParamList, String methodName) {
        // Capacity 2 is enough for the single key without resizing; the same sizing is used by
        // each request below.
        Map<String, Object> param = new HashMap<>(2);
        param.put("paramMapList", scheduleParamList);
        return post(methodName, param, null);
    }

    @Override
    public String executeQuartz(List<String> scheduleIdList, String methodName) {
        Map<String, Object> param = new HashMap<>(2);
        param.put(SCHEDULE_ID_LIST, scheduleIdList);
        return post(methodName, param, null);
    }

    @Override
    public String getQuartz(List<String> scheduleIdList) {
        Map<String, Object> param = new HashMap<>(2);
        param.put(SCHEDULE_ID_LIST, scheduleIdList);
        // The remote method name is fixed here, whereas addQuartz and executeQuartz let the caller
        // choose it.
        return post("getSchedules", param, null);
    }

    @Override
    public String deleteQuartzCross(CrossReq cross) {
        Map<String, Object> param = new HashMap<>(2);
        param.put(SCHEDULE_ID_LIST, cross.getScheduleIdList());
        return post("removeSchedules", param, cross.getTenantId());
    }

    /**
     * tenantId becomes the routerKey header; null leaves it out.
     */
    private String post(String methodName, Map<String, Object> param, String tenantId) {
        return httpClient.doPost(StaticConfig.DW_SCHEDULE_URL + "/" + methodName, param, DWServiceContext.getContext().getToken(), tenantId);
    }
}
