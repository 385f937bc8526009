/*
 * Calls to the schedule service that return its JSON text unparsed. methodName selects the remote
 * operation, as TypeDict.getMethodName yields it for a call type.
 */
package com.drarenor.athena.schedulemanager.service.client;

import com.drarenor.athena.schedulemanager.pojo.request.CrossReq;

import java.util.List;
import java.util.Map;

/**
 * DAP排程服务; each call returns the raw DAP response ({"status":..., "response":...}).
 */
public interface IDwScheduleClient {

    String addQuartz(List<Map<String, Object>> scheduleParamList, String methodName);

    String executeQuartz(List<String> scheduleIdList, String methodName);

    String getQuartz(List<String> scheduleIdList);

    String deleteQuartzCross(CrossReq cross);
}
