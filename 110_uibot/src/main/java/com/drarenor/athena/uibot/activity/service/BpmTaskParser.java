/*
 * Contract for workflow task parsers: each maps an invoke type to a relative service path and
 * builds the request parameters from task and backlog data.
 */
package com.drarenor.athena.uibot.activity.service;

import com.drarenor.athena.uibot.support.atmc.domain.BacklogData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;

import java.util.Map;

public interface BpmTaskParser {
    String getRelativeUrl(BpmServiceInvokeType invokeType);

    Map<String, Object> getParameter(TaskWithBacklogData taskData, BacklogData backlogData, BpmServiceInvokeType invokeType);
}
