/*
 * Declares deprecated monitor-rule and execute calls, each offered in several overloads keyed by
 * argument count and position.
 */
package com.drarenor.athena.cdme.provider;

import com.alibaba.fastjson.JSON;
import com.drarenor.app.service.DWService;

import java.util.Map;

@Deprecated
public interface IMonitorService extends DWService {

    @Deprecated
    String postMonitorRule(String serviceDomain, String path, String ruleId, Map<String, String> headers);

    /**
     * This variant and the next both take four strings and a headers map, and differ only in where
     * the map sits. Here it is fifth, after lastChangeId and ruleId. In the next it is fourth,
     * followed by changeObjectList. The argument order therefore decides which overload is bound.
     */
    @Deprecated
    String postMonitorRule(String serviceDomain, String path, String lastChangeId, String ruleId, Map<String, String> headers);

    @Deprecated
    String postMonitorRule(String serviceDomain, String path, String ruleId, Map<String, String> headers, String changeObjectList);

    @Deprecated
    String postMonitorRule(String serviceDomain, String path, String lastTimeStr, String changeId, Map<String, String> headers, String changeObjectList);

    /**
     * Returns fastjson JSON, which may be either an object or an array.
     */
    @Deprecated
    JSON postExecute(String serviceDomain, String path, Map<String, String> headers);

    @Deprecated
    JSON postExecute(String serviceDomain, String path, Map<String, String> headers, String requestBody);
}
