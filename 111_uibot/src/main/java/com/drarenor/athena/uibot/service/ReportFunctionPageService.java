/*
 * Contract for building a parameter page as a map from an execution context, an activity code, a
 * page code, a category and an id.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;

import java.util.Map;

public interface ReportFunctionPageService {

    Map<String, Object> createParameterPage(ExecuteContext executeContext, String activityCode, String pageCode, String category, String id);
}
